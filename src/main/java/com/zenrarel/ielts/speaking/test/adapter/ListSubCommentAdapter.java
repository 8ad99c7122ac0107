/*
 * Fills the rows of a reply list from a list of CommentModel entries and wires three taps per row.
 * Each row shows the reply's author, avatar, time, text, rating and like count. A like tap logs
 * the action and calls likeComent, which posts to the like endpoint and, on a success status,
 * flips that comment's liked flag and count in place. A thank tap compares the signed-in user's
 * points with the thank cost from ShareUtils, then shows a confirm dialog that either calls
 * thankComment to spend the points or sends the user to the coin screen. Network results arrive
 * through OkHttp callbacks and are posted to the UI thread before views, dialogs or log records
 * are touched.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractCommentAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.CommentModel;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ListSubCommentAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<CommentModel> listData;
    HomeActivity mContext;
    /**
     * Signed-in user, read from shared storage once in the constructor; its id decides whether the
     * thank button shows, and its point total is checked before a thank and lowered after one
     * succeeds.
     */
    UserModel user;
    /**
     * Describes the item these replies belong to; only its user id is read here, to tell whether
     * the signed-in user owns that item.
     */
    SharingModel share;
    /**
     * Told which comment was being thanked when the user lacks points and picks the coin screen.
     */
    InteractCommentAdapter callback;
    /**
     * Log records of the latest like and thank requests, kept in fields so the asynchronous
     * callbacks can add status, message and response before writing them out.
     */
    LogApiModel	logApi30		= null,
            logApi64		= null;

    /**
     * Keeps the caller's list by reference, so getCount and getView always read its current
     * contents.
     */
    public ListSubCommentAdapter(final HomeActivity mContext, final List<CommentModel> listData, final InteractCommentAdapter callback, final SharingModel share) {
        user = new UserModel();
        this.mContext = mContext;
        this.listData = listData;
        this.callback = callback;
        this.share = share;
        user.getDataFromShare(mContext);
        inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Row count follows the list's current size, so an empty list shows no rows.
     */
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * A new row looks its views up once and stores them in a Holder tag, while a recycled rowView
     * reuses that Holder, so every view below must be set again for this position.
     */
    public View getView(final int position, View rowView, final ViewGroup parent) {
        Holder holder;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_sub_comment, parent, false);
            final Holder newHolder = new Holder();
            newHolder.tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
            newHolder.tvContent = (TextView) rowView.findViewById(R.id.tvContent);
            newHolder.tvTime = (TextView) rowView.findViewById(R.id.tvTime);
            newHolder.imgAvatar = (CircleImageView) rowView.findViewById(R.id.imgAvatar);
            newHolder.btnLike = (ButtonFlat2) rowView.findViewById(R.id.btnLike);
            newHolder.btnThank = (ButtonFlat2) rowView.findViewById(R.id.btnThank);
            newHolder.tvVote = (TextView) rowView.findViewById(R.id.tvVote);
            rowView.setTag(newHolder);
        }
        holder = (Holder) rowView.getTag();

        final CommentModel comment = listData.get(position);
        // Styles are reset first because a recycled row may still carry the liked style of the
        // comment it showed before.
        holder.btnThank.setStyle(0);
        holder.btnLike.setStyle(0);
        // A comment with 3 likes shows "3 like"; likeComent rebuilds the same text after a toggle.
        holder.btnLike.setText(comment.getNumOfLike() + " like");
        holder.tvTime.setText(Utils.converServetime(comment.getTime()));
        holder.tvContent.setText(comment.getMessage());
        holder.tvUserName.setText(comment.getUserName());
        Glide.with(mContext).load(comment.getUserAvatar()).into(holder.imgAvatar);

        // An empty rate, "0" or "0.0" means no vote and clears the label; a rate of "4.5" shows
        // the voted string followed by " 4.5".
        if (comment.getRate().equalsIgnoreCase("") || comment.getRate().equalsIgnoreCase("0") || comment.getRate().equalsIgnoreCase("0.0")) {
            holder.tvVote.setText("");
        } else {
            holder.tvVote.setText(mContext.getString(R.string.voted) + " " + comment.getRate());
        }

        // The thank button shows only when the signed-in user owns the shared item and the reply
        // was written by someone else; owner A sees it on B's reply but not on A's own reply, and
        // non-owners never see it.
        if (!share.getUserId().equalsIgnoreCase(user.getUserId())) {
            holder.btnThank.setVisibility(View.GONE);
        } else {
            if (user.getUserId().equalsIgnoreCase(comment.getUserId())) {
                holder.btnThank.setVisibility(View.GONE);
            } else {
                holder.btnThank.setVisibility(View.VISIBLE);
            }
        }

        if (comment.isLiked()) {
            holder.btnLike.setStyle(1);
        } else {
            holder.btnLike.setStyle(0);
        }

        // The listeners below are anonymous classes, so they capture this final copy of the
        // holder.
        final Holder finalHolder = holder;
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Offline taps return at once, with no log entry and no request.
                if(!Utils.isOnline(mContext)) return;
                LogApiModel logApi = new LogApiModel(LogActionName.dialog_sub_comment_click_like_comment);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("comment_id", comment.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(obj);
                // The tap is written to the log before the request starts, so it is recorded even
                // if the request later fails.
                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                likeComent(comment, finalHolder);
            }
        });

        holder.btnThank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isOnline(mContext)) return;
                LogApiModel logApi = new LogApiModel(LogActionName.dialog_sub_comment_thank_comment);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("comment_id", comment.getId());
                    obj.put("thank_id", comment.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(obj);
                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                // Points must exceed the cost strictly: with a thank cost of "10", a user holding
                // 10 points gets the not-enough dialog and one holding 11 gets the spend dialog.
                if (user.getTotalPoint() > Integer.parseInt(ShareUtils.getThankPoint(mContext))) {
                    InteractConfirmDialog confirm = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogApiModel logApi = new LogApiModel(LogActionName.confirm_thank_spend_gold_click_ok);
                            LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                            // Only OK on this dialog spends points; cancel just logs the choice.
                            thankComment("https://speaking-app.example/api/v1/ielts-test/thanks-comment", comment);
                        }

                        @Override
                        public void onCancelClick() {
                            LogApiModel logApi = new LogApiModel(LogActionName.confirm_thank_spend_gold_click_cancel);
                            LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                        }
                    };
                    // The prompt wraps the current thank cost between two string resources so the
                    // user sees how many points will be spent.
                    ConfirmDialog dialog = ConfirmDialog.NewInstanst(mContext.getString(R.string.confirmthank1) + " " + ShareUtils.getThankPoint(mContext) + " " + mContext.getString(R.string.confirmthank2), confirm);
                    dialog.setCancelable(true);
                    dialog.show(mContext.getSupportFragmentManager(), "confirm thank");
                    LogApiModel logApi1 = new LogApiModel(LogActionName.show_confirm_thank_spend_gold);
                    LogUtils.writeToFileLog(logApi1.convertToJson(), mContext);
                } else {
                    InteractConfirmDialog confirm = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogApiModel logApi = new LogApiModel(LogActionName.confirm_not_enough_gold_thank_click_to_free_gold);
                            LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                            // The callback hears about the comment before the screen changes to
                            // the coin fragment and then to free coins.
                            callback.onThankClick(comment);
                            mContext.changeFragmentAndClearBackTrack(new MycoinFragment());
                            mContext.clearAndGoFreecoin();
                        }

                        @Override
                        public void onCancelClick() {
                            LogApiModel logApi = new LogApiModel(LogActionName.confirm_not_enough_gold_thank_click_cancel);
                            LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                        }
                    };
                    ConfirmDialog dialog = ConfirmDialog.NewInstanst(mContext.getString(R.string.thankFail), confirm);
                    dialog.setCancelable(true);
                    dialog.show(mContext.getSupportFragmentManager(), "confirmgetcoin");
                    LogApiModel logApi1 = new LogApiModel(LogActionName.show_confirm_not_enough_gold_thank);
                    LogUtils.writeToFileLog(logApi1.convertToJson(), mContext);
                }
            }
        });

        // The avatar opens the author's profile dialog, keyed by the comment's user id, and only
        // when online.
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utils.isOnline(mContext)) return;
                OtherInfoDialog dialog = OtherInfoDialog.newInstance(comment.getUserId());
                dialog.setCancelable(true);
                dialog.show(mContext.getSupportFragmentManager(), "null");
            }
        });

        return rowView;
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups.
     */
    class Holder {
        CircleImageView imgAvatar;
        TextView tvUserName;
        TextView tvTime;
        TextView tvContent;
        ButtonFlat2 btnLike;
        ButtonFlat2 btnThank;
        TextView tvVote;
    }

    /**
     * Sends the like request for a comment and, on a success status, toggles the comment's liked
     * state and the passed holder's button to match.
     */
    void likeComent(final CommentModel comment, final Holder holder) {
        // The failure path and the response path both call hideLoading on the UI thread once the
        // request finishes.
        mContext.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("comment_id", "" + comment.getId());
        FormBody content = builder.build();
        logApi30 = new LogApiModel(LogActionName.CALL_API + LogActionName.Like_comment);
        logApi30.addData(LogActionName.URL,"https://speaking-app.example/api/v1/ielts-test/like-comment");
        logApi30.addData("comment_id",""+ comment.getId());
        // The authorization value from ShareUtils goes with the request alongside the form body
        // holding the comment id.
        ConnectUtils.connectApiWithHeader(content, "https://speaking-app.example/api/v1/ielts-test/like-comment", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        mContext.showErrorDialog();
                        logApi30.setStatus(LogActionName.FAIL);
                        logApi30.setMessage("fail "+ e.getMessage());
                        LogUtils.writeToFileLog(logApi30.convertToJson(), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, and only the resulting string is
                // passed into the posted runnable.
                final String dataString = response.body().string();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi30.addData(LogActionName.RESPONSE,dataString);
                        mContext.hideLoading();
                        Log.e("Success", "___Success " + dataString);
                        try {
                            JSONObject object = new JSONObject(dataString);
                            // Only a "success" status changes local state; any other status shows
                            // the server's "messages" text in an error dialog.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi30.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi30.convertToJson(), mContext);
                                // The server call is treated as a toggle: an unliked comment with
                                // 3 likes becomes liked with 4 and the filled style, while a liked
                                // one with 4 drops back to 3 and the plain style.
                                if (!comment.isLiked()) {
                                    comment.setNumOfLike(comment.getNumOfLike() + 1);
                                    holder.btnLike.setText(comment.getNumOfLike() + " like");
                                    holder.btnLike.setStyle(1);
                                    comment.setLiked(true);
                                } else {
                                    comment.setNumOfLike(comment.getNumOfLike() - 1);
                                    holder.btnLike.setText(comment.getNumOfLike() + " like");
                                    holder.btnLike.setStyle(0);
                                    comment.setLiked(false);
                                }
                            } else {
                                logApi30.setStatus(LogActionName.ERROR);
                                logApi30.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi30.convertToJson(), mContext);
                                mContext.showErrorDialog(object.getString("messages"));
                            }

                        } catch (Exception e) {
                            mContext.showErrorDialog();
                            logApi30.setStatus(LogActionName.EXCEPTION);
                            logApi30.setMessage("fail 2"+ e.getMessage());
                            logApi30.addException(e);
                            LogUtils.writeToFileLog(logApi30.convertToJson(), mContext);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));
    }

    /**
     * Posts a thank for the comment to the given url and, on success, charges the thank cost to
     * the signed-in user's stored points.
     */
    public void thankComment(final String url, final CommentModel model) {
        // The log record is filled before the request so the callbacks only add status, message
        // and response.
        logApi64 = new LogApiModel(LogActionName.CALL_API + LogActionName.Thank_comment);
        logApi64.addData(LogActionName.URL,url);
        logApi64.addData("comment_id",""+ model.getId());
        mContext.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("comment_id", "" + model.getId());
        Log.e("hao123", "" + model.getId());
        FormBody body = builder.build();
        ConnectUtils.connectApiWithHeader(body, url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        mContext.showErrorDialog();
                        logApi64.setStatus(LogActionName.FAIL);
                        logApi64.setMessage("fail "+ e.getMessage());
                        LogUtils.writeToFileLog(logApi64.convertToJson(), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread before switching to the UI thread for
                // dialogs and user updates.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        try {
                            logApi64.addData(LogActionName.RESPONSE,dataString);
                            JSONObject object = new JSONObject(dataString);
                            // A non-success status shows the server's "messages" text and leaves
                            // the user's points unchanged.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi64.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi64.convertToJson(), mContext);
                                Utils.showShortToast(mContext, mContext.getString(R.string.thank_success));
                                // The local total drops by the current thank cost, then is saved
                                // and pushed to the menu; with 50 points and a cost of "10" the
                                // user ends at 40.
                                user.setTotalPoint(user.getTotalPoint() - Integer.parseInt(ShareUtils.getThankPoint(mContext)));
                                user.saveDataToShare(mContext);
                                mContext.updateMenu(user);
                            } else {
                                logApi64.setStatus(LogActionName.ERROR);
                                logApi64.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi64.convertToJson(), mContext);
                                mContext.showErrorDialog(object.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mContext.showErrorDialog();
                            logApi64.setStatus(LogActionName.EXCEPTION);
                            logApi64.setMessage("fail 2 "+ e.getMessage());
                            logApi64.addException(e);
                            LogUtils.writeToFileLog(logApi64.convertToJson(), mContext);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));
    }
}

/*
 * Binds each comment on a shared item to an item_comment row and wires up that row's like, reply,
 * thank and avatar buttons. getView fills a recycled Holder from the CommentModel at that
 * position. It then attaches click listeners that check connectivity and write a log entry before
 * acting. Like and thank post the comment id through ConnectUtils with the stored authorization
 * header, then use the HomeActivity's runOnUiThread to update the row, the user's points and the
 * log. Reply and not-enough-points flows go to dialogs and to the InteractCommentAdapter callback,
 * and the UserModel read at construction decides who may thank.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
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
import com.zenrarel.ielts.speaking.test.dialog.DialogListSubComment;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractCommentAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractListSubComment;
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

public class ListCommentAdapter extends BaseAdapter {
    /**
     * Host activity, used for the inflater, loading indicator, dialogs, fragment changes and for
     * posting network results back to the UI thread.
     */
    HomeActivity mContext;
    /**
     * Backing list, read directly by getCount and getView, so the position passed to getView must
     * be within its size.
     */
    List<CommentModel> listData;
    LayoutInflater inflater;
    /**
     * Receives onThankClick when thanking cannot go ahead for lack of points, both from the thank
     * dialog here and from the reply dialog.
     */
    InteractCommentAdapter callback;
    /**
     * The shared item these comments belong to: its user id is compared with the current user's to
     * show the thank button, and it is handed on to the reply dialog.
     */
    SharingModel share;
    /**
     * Current user, loaded once in the constructor; its point total gates thanking and is lowered
     * and saved after a successful thank.
     */
    UserModel user = new UserModel();
    /**
     * Log entry for the latest like request; the network callbacks add the response and status to
     * this field, so each new likeComent call replaces it.
     */
    LogApiModel logApi30;
    /**
     * Log entry for the latest thank request, replaced by each thankComment call and completed in
     * whichever of its callbacks runs.
     */
    LogApiModel logAPi64;

    public ListCommentAdapter(HomeActivity mContext, SharingModel share, List<CommentModel> listData,
                              InteractCommentAdapter callback) {
        this.mContext = mContext;
        this.listData = listData;
        this.callback = callback;
        this.share = share;
        // Reads the current user from shared storage here, so that getView compares ids without
        // reloading for every row.
        user.getDataFromShare(mContext);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, so an empty list shows no rows.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not looked up through the adapter; getView reads listData by position itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a new row; a recycled convertView already
        // carries its Holder as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            Holder holder = new Holder();
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.imgAvatar = (CircleImageView) convertView.findViewById(R.id.imgAvatar);
            holder.btnLike = (ButtonFlat2) convertView.findViewById(R.id.btnLike);
            holder.btnReply = (ButtonFlat2) convertView.findViewById(R.id.btnReply);
            holder.btnThank = (ButtonFlat2) convertView.findViewById(R.id.btnThank);
            holder.tvVote = (TextView) convertView.findViewById(R.id.tvVote);
            convertView.setTag(holder);
        }
        final Holder holder = (Holder) convertView.getTag();
        final CommentModel comment = listData.get(position);
        // All three styles are reset first because a recycled row may still show the liked style
        // left by another comment.
        holder.btnThank.setStyle(0);
        holder.btnReply.setStyle(0);
        holder.btnLike.setStyle(0);
        // The count is written as a number followed by " like", e.g. 3 gives "3 like"; the like
        // callback writes the same format after toggling.
        holder.btnLike.setText("" + comment.getNumOfLike() + " like");
        holder.btnReply.setText(comment.getNumOfReply() + " reply");
        holder.tvContent.setText(comment.getMessage());
        holder.tvUserName.setText(comment.getUserName());
        holder.tvTime.setText(Utils.converServetime(comment.getTime()));
        Glide.with(mContext).load(comment.getUserAvatar()).into(holder.imgAvatar);
        // set rateing
        if (comment.getRate().equalsIgnoreCase("") || comment.getRate().equalsIgnoreCase("0") ||
                comment.getRate().equalsIgnoreCase("0.0")) {
            // A rating of "", "0" or "0.0" counts as no vote and clears the text, so a recycled
            // row does not keep an old rating. Otherwise, e.g. rate "4.5" shows the voted string,
            // a space, then "4.5".
            holder.tvVote.setText("");
        } else {
            holder.tvVote.setText(mContext.getString(R.string.voted) + " " + comment.getRate());
        }
        // set like
        if (comment.isLiked()) {
            // Style 1 marks a liked comment and style 0 an unliked one, matching the styles
            // likeComent sets after a successful toggle.
            holder.btnLike.setStyle(1);
        } else {
            holder.btnLike.setStyle(0);
        }
        // only the owner of the shared item can thank other users' comments
        if (share.getUserId().equalsIgnoreCase(user.getUserId())
                && !user.getUserId().equalsIgnoreCase(comment.getUserId())) {
            // Both id checks ignore case; the button is hidden (GONE) rather than disabled on the
            // owner's own comments and for every viewer who does not own the item.
            holder.btnThank.setVisibility(View.VISIBLE);
        } else {
            holder.btnThank.setVisibility(View.GONE);
        }
        // reply
        holder.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing at all: no log entry, no dialog and no request.
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                // The reply action is logged with the comment id; a JSONException only prints its
                // trace, and the entry is still written.
                LogApiModel log = new LogApiModel(LogActionName.dialog_main_comment_reply_comment);
                JSONObject data = new JSONObject();
                try {
                    data.put("comment_id",comment.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                log.setData(data);
                LogUtils.writeToFileLog(log.convertToJson(),mContext);

                // Opens the sub-comment dialog for this comment; the reply count is updated later
                // by the dialog's callback.
                replyComment(holder, comment);
            }
        });
        // like
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                LogApiModel log = new LogApiModel(LogActionName.dialog_main_comment_like_comment);
                JSONObject data = new JSONObject();
                try {
                    data.put("comment_id",comment.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                log.setData(data);
                // The same tap both likes and unlikes: likeComent flips the local liked flag and
                // count only after the server reports success.
                LogUtils.writeToFileLog(log.convertToJson(),mContext);

                // like comment
                likeComent(comment, holder);
            }
        });

        // thank
        holder.btnThank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                // The thank log records the comment id and, as thank_id, the id of the comment's
                // author.
                LogApiModel log = new LogApiModel(LogActionName.dialog_main_comment_thank_comment);
                JSONObject data = new JSONObject();
                try {
                    data.put("comment_id",comment.getId());
                    data.put("thank_id",comment.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                log.setData(data);
                LogUtils.writeToFileLog(log.convertToJson(),mContext);

                // The user needs strictly more points than the thank cost, which ShareUtils
                // returns as a string. With a cost of 10, a total of 10 goes to the not-enough
                // dialog and 11 goes to the confirm dialog.
                if (user.getTotalPoint() > Integer.parseInt(ShareUtils.getThankPoint(mContext))) {
                    InteractConfirmDialog interact = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogApiModel log = new LogApiModel(LogActionName.confirm_thank_spend_gold_click_ok);
                            LogUtils.writeToFileLog(log.convertToJson(),mContext);

                            // Points are spent only through this call after the user confirms;
                            // cancel only writes a log entry.
                            thankComment("https://service.example/api/v1/ielts-test/thanks-comment", comment);
                        }

                        @Override
                        public void onCancelClick() {
                            LogApiModel log = new LogApiModel(LogActionName.confirm_thank_spend_gold_click_cancel);
                            LogUtils.writeToFileLog(log.convertToJson(),mContext);

                        }
                    };
                    // The confirm message joins confirmthank1, the thank cost and confirmthank2
                    // with single spaces.
                    ConfirmDialog dialog = ConfirmDialog
                            .NewInstanst(mContext.getString(R.string.confirmthank1) + " " +
                                    ShareUtils.getThankPoint(mContext) + " " +
                                    mContext.getString(R.string.confirmthank2), interact);
                    dialog.setCancelable(true);
                    dialog.show(mContext.getSupportFragmentManager(), "confirm thank");
                    LogApiModel logApiModel = new LogApiModel(LogActionName.show_confirm_thank_spend_gold);
                    LogUtils.writeToFileLog(logApiModel.convertToJson(),mContext);

                } else {
                    // Not enough points: OK first notifies callback with the comment, then
                    // replaces the fragment stack with MycoinFragment and calls
                    // clearAndGoFreecoin.
                    InteractConfirmDialog interact = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogApiModel logApiModel = new LogApiModel(LogActionName.confirm_not_enough_gold_thank_click_to_free_gold);
                            LogUtils.writeToFileLog(logApiModel.convertToJson(),mContext);
                            callback.onThankClick(comment);
                            mContext.changeFragmentAndClearBackTrack(new MycoinFragment());
                            mContext.clearAndGoFreecoin();
                        }

                        @Override
                        public void onCancelClick() {
                            LogApiModel logApiModel = new LogApiModel(LogActionName.confirm_not_enough_gold_thank_click_cancel);
                            LogUtils.writeToFileLog(logApiModel.convertToJson(),mContext);
                        }
                    };
                    ConfirmDialog dialog = ConfirmDialog
                            .NewInstanst(mContext.getString(R.string.thankFail), interact);
                    dialog.setCancelable(true);
                    dialog.show(mContext.getSupportFragmentManager(), "confirmgetcoin");
                    LogApiModel logApiModel = new LogApiModel(LogActionName.show_confirm_not_enough_gold_thank);
                    LogUtils.writeToFileLog(logApiModel.convertToJson(),mContext);

                }
            }
        });
        // click show info user
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens OtherInfoDialog for the comment's author, only while
                // online.
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                OtherInfoDialog dialog = OtherInfoDialog.newInstance(comment.getUserId());
                dialog.setCancelable(true);
                dialog.show(mContext.getSupportFragmentManager(), "null");
            }
        });

        return convertView;
    }

    // ReplyComment
    void replyComment(final Holder holder, final CommentModel comment) {
        InteractListSubComment interact = new InteractListSubComment() {
            @Override
            public void onSentReplySucess() {
                comment.setNumOfReply(comment.getNumOfReply() + 1);
                holder.btnReply.setText("" + comment.getNumOfReply() + " reply");
            }

            @Override
            public void onNotEnoughPointThank() {
                // A thank attempt inside the reply dialog that lacks points is forwarded to the
                // same callback used by the thank button.
                callback.onThankClick(comment);
            }
        };
        DialogListSubComment dialog = DialogListSubComment
                .newInstant(comment.getId(), interact, share);
        // The dialog is shown with an empty tag.
        dialog.show(mContext.getSupportFragmentManager(), "");
    }

    /**
     * View references for one row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    class Holder {
        CircleImageView imgAvatar;
        TextView tvUserName, tvTime, tvContent, tvVote;
        ButtonFlat2 btnLike, btnReply, btnThank;
    }


    // like comment
    void likeComent(final CommentModel comment, final Holder holder) {
        // Loading is shown before the request and hidden in both onFailure and onResponse,
        // including when parsing fails.
        mContext.showLoading();
        FormBody.Builder build = new FormBody.Builder();
        build.add("comment_id", "" + comment.getId());
        FormBody body = build.build();
        // A fresh log entry is built per call with the URL and comment id, and the callbacks
        // complete it with the response, status and any message.
        logApi30 = new LogApiModel(LogActionName.CALL_API+LogActionName.Like_comment);
        String url = "https://service.example/api/v1/ielts-test/like-comment";
        logApi30.addData(LogActionName.URL,url);
        logApi30.addData("comment_id", "" + comment.getId());
        // The request posts only comment_id with the stored authorization header; each callback
        // posts its view, toast and log work through runOnUiThread.
        ConnectUtils.connectApiWithHeader(body, url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        Utils.showShortToast(mContext, mContext.getString(R.string.errorMessage));

                        logApi30.setStatus(LogActionName.FAIL);
                        logApi30.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi30.convertToJson(),mContext);

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string on the callback thread, and the UI runnable
                // parses that string.
                final String dataString = response.body().string();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi30.addData(LogActionName.RESPONSE,dataString);
                        mContext.hideLoading();
                        Log.e("Sucess", "___Sucess " + dataString);
                        try {
                            JSONObject json = new JSONObject(dataString);
                            String status = json.getString("status");
                            // Only a status of "success", in any case, changes the like state; any
                            // other status logs the server's messages text and shows it as a
                            // toast.
                            if (status.equalsIgnoreCase("success")) {
                                logApi30.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi30.convertToJson(),mContext);

                                // Toggle example: an unliked comment with 4 likes becomes liked
                                // with 5 and style 1; a liked one with 5 goes back to 4 and style
                                // 0.
                                if (!comment.isLiked()) {
                                    comment.setNumOfLike(comment.getNumOfLike() + 1);
                                    holder.btnLike.setText("" + comment.getNumOfLike() + " like");
                                    holder.btnLike.setStyle(1);
                                    comment.setLiked(true);
                                } else {
                                    comment.setNumOfLike(comment.getNumOfLike() - 1);
                                    holder.btnLike.setText("" + comment.getNumOfLike() + " like");
                                    holder.btnLike.setStyle(0);
                                    comment.setLiked(false);
                                }
                            } else {
                                logApi30.setStatus(LogActionName.ERROR);
                                logApi30.setMessage(json.getString("messages"));
                                LogUtils.writeToFileLog(logApi30.convertToJson(),mContext);
                                Utils.showShortToast(mContext, json.getString("messages"));
                            }

                        } catch (final Exception e) {
                            // Any parse failure, including a missing status or messages key, shows
                            // the generic error toast and logs the exception with a "fail 2"
                            // message.
                            e.printStackTrace();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showShortToast(mContext, mContext.getString(R.string.errorMessage));

                                    logApi30.setStatus(LogActionName.EXCEPTION);
                                    logApi30.setMessage("fail 2 " + e.getMessage());
                                    logApi30.addException(e);
                                    LogUtils.writeToFileLog(logApi30.convertToJson(),mContext);
                                }
                            });
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));
    }

    // thank comment
    public void thankComment(String url, final CommentModel comment) {
        // Posts comment_id to the given URL. The log entry is built before the request and
        // completed in whichever callback runs.
        logAPi64 = new LogApiModel(LogActionName.CALL_API+LogActionName.Thank_comment);
        logAPi64.addData(LogActionName.URL,url);
        logAPi64.addData("comment_id", "" + comment.getId());

        // Loading is hidden in every outcome: on failure and before parsing in onResponse.
        mContext.showLoading();
        FormBody.Builder build = new FormBody.Builder();
        build.add("comment_id", "" + comment.getId());
        FormBody body = build.build();
        ConnectUtils.connectApiWithHeader(body, url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        // A network failure shows the activity's generic error dialog rather than
                        // a toast.
                        mContext.showErrorDialog();
                        logAPi64.setStatus(LogActionName.FAIL);
                        logAPi64.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logAPi64.convertToJson(),mContext);

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logAPi64.addData(LogActionName.RESPONSE,dataString);
                        mContext.hideLoading();
                        try {
                            JSONObject json = new JSONObject(dataString);
                            // On success it shows a toast, lowers the local point total by the
                            // thank cost, saves the user and refreshes the menu; e.g. 50 points
                            // with a cost of 10 leaves 40.
                            if (json.getString("status").equalsIgnoreCase("success")) {
                                logAPi64.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logAPi64.convertToJson(),mContext);

                                Utils.showShortToast(mContext, mContext
                                        .getString(R.string.thank_success));
                                // The new total is computed locally from the stored thank cost,
                                // not read from the response.
                                user.setTotalPoint(user.getTotalPoint() - Integer
                                        .parseInt(ShareUtils.getThankPoint(mContext)));
                                user.saveDataToShare(mContext);
                                mContext.updateMenu(user);
                            } else {
                                logAPi64.setStatus(LogActionName.ERROR);
                                logAPi64.setMessage(json.getString("messages"));
                                LogUtils.writeToFileLog(logAPi64.convertToJson(),mContext);

                                // On any other status the log records the messages field, while
                                // the dialog shows the data field.
                                mContext.showErrorDialog(json.getString("data"));
                            }

                        } catch (JSONException e) {
                            // Only JSONException is caught here; the handler shows the generic
                            // error dialog and logs the exception.
                            e.printStackTrace();
                            mContext.showErrorDialog();
                            logAPi64.setStatus(LogActionName.EXCEPTION);
                            logAPi64.setMessage("fail 2" + e.getMessage());
                            logAPi64.addException(e);
                            LogUtils.writeToFileLog(logAPi64.convertToJson(),mContext);

                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));

    }


}

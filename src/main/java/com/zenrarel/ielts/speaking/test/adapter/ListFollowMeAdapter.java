/*
 * Lists the users who follow the signed-in account, with each row showing a name, an avatar and a
 * button labelled "Unfollow" or "Follow". The label depends on whether the row's user id appears,
 * ignoring case, in the activity's follower list. Tapping the button either confirms an unfollow
 * and hands it to the InteractUnfollow callback, or posts a follow request over HTTP, which can
 * cost Gold once the follow limit is reached. Each row builds an InteractFollowMeAdapter whose
 * callbacks change the button label when a follow or unfollow finishes, and tapping the row opens
 * an OtherInfoDialog for that user. The meUser snapshot, read from shared storage at construction,
 * supplies the Gold balance and is saved again after a paid follow.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowMeAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractUnfollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFollowMeAdapter extends BaseAdapter {

    HomeActivity mContext;
    LayoutInflater inflater;
    List<UserModel> listUser;
    InteractUnfollow interactUnfollow;
    /**
     * Snapshot of the signed-in user; its total points gate paid follows and are reduced after a
     * paid follow succeeds.
     */
    UserModel meUser = new UserModel();
    LogApiModel logApi;

    public ListFollowMeAdapter(HomeActivity mContext, List<UserModel> listUser, InteractUnfollow interactUnfollow) {
        this.mContext = mContext;
        this.listUser = listUser;
        this.interactUnfollow = interactUnfollow;
        inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Loaded once here, so the Gold checks in getView and followUser see the balance as it was
        // stored when the adapter was built, plus local deductions.
        meUser.getDataFromShare(mContext);
    }

    @Override
    public int getCount() {
        return listUser.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position into listUser; this adapter exposes no item objects
        // or stable ids.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When a recycled view arrives, this fresh holder is replaced by the one stored in the
        // view's tag.
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_follower_v2, parent, false);
            holder.imgAvatar = convertView.findViewById(R.id.imgAvatar);
            holder.tvUserName = convertView.findViewById(R.id.tvUserName);
            holder.btnUnfollow = convertView.findViewById(R.id.btnUnfollow);
            holder.lnContainer = convertView.findViewById(R.id.lnContainer);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final UserModel currentUser = listUser.get(position);
        // Records which user the recycled row now shows, so the asynchronous onFollow callback can
        // tell whether the row still belongs to the same user.
        holder.user = currentUser;

        holder.tvUserName.setText(currentUser.getDisplayName());

        // getAvatar must be non-null here; an avatar equal (ignoring case) to the fixed
        // placeholder URL shows the bundled default image instead of loading through Glide.
        if (!currentUser.getAvatar().equalsIgnoreCase("http://api.tutor-service.example/file?filename=null")) {
            Glide.with(mContext).load(currentUser.getAvatar()).into(holder.imgAvatar);
        } else {
            holder.imgAvatar.setImageResource(R.drawable.default_avatar);
        }

        boolean isFollow = false;
        // Linear scan of the follower list on every bind; for example, ids "abc" in the list and
        // "ABC" on the row count as a match, giving the label "Unfollow".
        for (int i =0; i< mContext.getListFollower().size(); i++) {
            if (currentUser.getUserId().equalsIgnoreCase(mContext.getListFollower().get(i).getUserId())) {
                isFollow = true;
                break;
            }
        }
        if(isFollow) {
            holder.btnUnfollow.setText("Unfollow");
        } else {
            holder.btnUnfollow.setText("Follow");
        }
        // The listeners capture the view's holder rather than the user, so by the time a callback
        // runs, the row may already show someone else.
        final Holder finalHolder = holder;
        InteractFollowMeAdapter interactFollowMeAdapter = new InteractFollowMeAdapter() {
            @Override
            public void onFollow() {
                // Reference comparison: a row recycled for a different user before the follow
                // response arrives keeps its own label.
                if (finalHolder.user == currentUser) {
                    finalHolder.btnUnfollow.setText("Unfollow");
                }
            }

            @Override
            public void onUnfollow() {
                finalHolder.btnUnfollow.setText("Follow");
            }
        };
        holder.btnUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                // The action is chosen from the button's current text, so the label set during
                // binding or by a finished callback decides between unfollow and follow.
                if (finalHolder.btnUnfollow.getText().equalsIgnoreCase("Unfollow")) {

                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_user_follow_click_unfollow).convertToJson(), mContext);

                    InteractConfirmDialog interactConfirm = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_unfollow_click_ok).convertToJson(), mContext);
                            // The position captured at bind time is passed on; the callback owner
                            // carries out the unfollow itself.
                            interactUnfollow.onUnfollow(position);
                            // The row label turns to "Follow" as soon as
                            // interactUnfollow.onUnfollow returns.
                            interactFollowMeAdapter.onUnfollow();
                        }

                        @Override
                        public void onCancelClick() {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_unfollow_click_cancel).convertToJson(), mContext);
                        }
                    };
                    ConfirmDialog dialog = ConfirmDialog.NewInstanst(mContext.getString(R.string.confirmUnfollow), interactConfirm);
                    dialog.setCancelable(true);
                    dialog.show(mContext.getSupportFragmentManager(), "null");
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_unfollow).convertToJson(), mContext);
                } else {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_user_follow_click_follow).convertToJson(), mContext);
                    // Once the follower list has reached the stored limit, following may cost
                    // Gold. With a limit of 10 and 10 entries, a cost of 0 follows for free and a
                    // cost of 5 opens the payment dialog.
                    if(mContext.getListFollower().size() >= ShareUtils.getLimitFollow(mContext)) {
                        if (ShareUtils.getGoldEachFollow(mContext) == 0) {
                            followUser(0, currentUser, interactFollowMeAdapter);
                        } else {
                            ConfirmDialog dialog = ConfirmDialog.NewInstanst("", new InteractConfirmDialog() {
                                @Override
                                public void onOkClick() {
                                    // The balance is checked again when OK is pressed. If it is
                                    // short, OK opens the free-coin screen, matching the
                                    // relabelled buttons set below.
                                    if (meUser.getTotalPoint() >= ShareUtils.getGoldEachFollow(mContext)) {
                                        followUser(ShareUtils.getGoldEachFollow(mContext), currentUser, interactFollowMeAdapter);
                                    } else {
                                        mContext.moveToFreCoin();
                                    }
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            dialog.setCancelable(true);
                            String msg = mContext.getString(R.string.limitFollow);
                            // The text and buttons are chosen from the balance at show time. With
                            // a balance of 3 and a cost of 5, the message asks the user to earn
                            // more Gold and the buttons are relabelled.
                            if (meUser.getTotalPoint() >= ShareUtils.getGoldEachFollow(mContext)) {
                                msg = msg + " Do you want to pay " + ShareUtils.getGoldEachFollow(mContext) + " Golds to follow this person?";
                            } else {
                                msg = msg + " You need to pay " + ShareUtils.getGoldEachFollow(mContext) + " Golds to follow this person! Please access Free Golds to earn more Gold";
                                dialog.setDataText(mContext.getString(R.string.freeCoin), mContext.getString(R.string.later), mContext.getString(R.string.notification));
                            }
                            dialog.setMessage(msg);
                            dialog.show(mContext.getSupportFragmentManager(), "null");
                        }
                    } else {
                        followUser(0, currentUser, interactFollowMeAdapter);
                    }
                }
            }
        });
        holder.lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                LogApiModel logApi = new LogApiModel(LogActionName.list_user_follow_click_item);
                JSONObject jsData = new JSONObject();
                try {
                    jsData.put("follow_id", currentUser.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(jsData);
                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                OtherInfoDialog dialog = OtherInfoDialog.newInstanceWithInterface(currentUser.getUserId(), interactUnfollow, position, interactFollowMeAdapter);
                dialog.setCancelable(true);
                dialog.show(mContext.getSupportFragmentManager(), "null");
            }
        });

        return convertView;
    }

    /**
     * Posts follow_id as a form body with the stored authorization value. Pass 0 as spendGold for
     * a free follow; any Gold is deducted locally only after the server reports success.
     */
    public void followUser( final int spendGold, final UserModel currentUser, final InteractFollowMeAdapter interactFollowMeAdapter) {
        // Kept per request so the async callbacks can fill in status, message and response before
        // writing the log.
        final LogApiModel logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.follow);
        logApi.addData(LogActionName.URL, "https://tutor-service.example/me/follow");
        logApi.addData("follow_id", currentUser.getUserId());
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("follow_id", currentUser.getUserId());
        ConnectUtils.connectApiWithHeader(formBuilder.build(), "https://tutor-service.example/me/follow", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // The callback's log update and toast are posted to the UI thread because they
                // touch the activity.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                        Utils.showShortToast(mContext, "Follow fail, please try again later!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once, on the callback thread, before posting; the posted
                // runnable works only with the resulting string.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.addData(LogActionName.RESPONSE, dataString);
                        try {
                            JSONObject jsData = new JSONObject(dataString);
                            // Success means a top-level "status" equal to "success", ignoring
                            // case; any other value logs the "messages" field as an error. A
                            // missing key throws and lands in the catch.
                            if (jsData.getString("status").equalsIgnoreCase("success")) {
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                                Utils.showShortToast(mContext, "Follow successfully!");
                                // Order of effects: the row label flips first, then the owner
                                // receives the followed user, then Gold is deducted if this follow
                                // was paid.
                                interactFollowMeAdapter.onFollow();
                                interactUnfollow.onFollow(currentUser);
                                if(spendGold > 0) {
                                    // For example, a balance of 20 with spendGold 5 becomes 15,
                                    // which is saved to shared storage and pushed to the activity
                                    // menu.
                                    meUser.setTotalPoint(meUser.getTotalPoint() - spendGold);
                                    meUser.saveDataToShare(mContext);
                                    mContext.updateMenu(meUser);
                                }
                            } else {
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(jsData.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                                Utils.showShortToast(mContext, "Follow fail, please try again later!");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showShortToast(mContext, "Follow fail, please try again later!");
                                }
                            });
                            // A response that is not valid JSON, or lacks the expected keys, is
                            // logged with status EXCEPTION and the exception attached.
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2" + e1.getMessage());
                            logApi.addException(e1);
                            LogUtils.writeToFileLog(logApi.convertToJson(), mContext);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));
    }

    /**
     * Caches a row's child views in the view's tag; user tracks which model is currently bound to
     * the row.
     */
    class Holder {
        CircleImageView imgAvatar;
        TextView tvUserName;
        ButtonFlat btnUnfollow;
        RelativeLayout lnContainer;
        UserModel user;
    }
}

/*
 * Shows another user's profile in a full-screen dialog fragment and lets the current user follow
 * or unfollow that user. On view creation it loads the stored current-user record, binds views,
 * posts the target user id to a profile endpoint, and on success fills the screen through
 * initData. initData also scans the host activity's follower list to decide whether the button
 * starts as Follow or Unfollow. A follow goes through a limit and gold-price check before
 * followUser, and an unfollow either hands off to an InteractUnfollow callback or calls
 * unFollowUser. Every network callback switches back to the UI thread through the host activity
 * before touching views, and each API call is written to a file log.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowMeAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractUnfollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfoDialog extends DialogFragment {
    ImageView imgLeftAction, imgRightAction, imgCountry, imgMale, imgFemale, imgUnknow;
    RelativeLayout lnContainer, rlLoading, lnParent;
    CircleImageView imgAvatar;
    EditText edDisplayName;
    View rootView;
    Button btnFollow;
    /**
     * Id of the user being shown. The factory methods set it directly on the instance rather than
     * through fragment arguments.
     */
    String userId;
    TextView tvTitle, tvUsername, tvNumFollow, tvNumThank, tvCountry, tvBirthDay;
    /**
     * Host activity, cast in onAttach. It supplies the shared follower list, error dialogs, the
     * gold menu and the UI-thread hop used by every callback.
     */
    HomeActivity rootActivity;
    /**
     * Profile of the shown user, filled from the profile response. It is later mutated by
     * follow-count changes and may itself be appended to the host's follower list after a follow.
     */
    UserModel userInfo = new UserModel();
    /**
     * Set to true only in initData and never reset. The click handler reads the button text
     * instead, so that text is the live follow state.
     */
    boolean isFollow = false;
    InteractUnfollow interactUnfollow;
    /**
     * Row index handed back to interactUnfollow.onUnfollow, so the caller's list can drop the
     * right row.
     */
    int positionInList;
    /**
     * Position of the shown user in the host's follower list. initData sets it on a match and
     * followUser sets it on a local append; unFollowUser removes the entry at this index.
     */
    int indexFollow = 0;
    InteractFollowMeAdapter interactFollowMeAdapter;
    /**
     * Current user, loaded from shared storage in onCreateView. Its total point is the gold
     * balance checked before a paid follow and reduced after one succeeds.
     */
    UserModel meUser = new UserModel();
    /**
     * One log record per request type. Each call replaces the field, and its callbacks read the
     * field to add the response and status before writing the log.
     */
    LogApiModel logUserInfo, logFollow, logUnfollow;

    /**
     * Creates the dialog without callbacks. Follow and unfollow then both hit the network from
     * here and update the host's follower list directly.
     */
    public static OtherInfoDialog newInstance(String userId) {
        OtherInfoDialog dialog = new OtherInfoDialog();
        dialog.userId = userId;
        return dialog;
    }


    /**
     * Creates the dialog with callbacks. An unfollow is then delegated to interactUnfollow instead
     * of calling unFollowUser, and a successful follow is reported through
     * interactUnfollow.onFollow instead of being appended to the host list.
     */
    public static OtherInfoDialog newInstanceWithInterface(String userId, InteractUnfollow interactUnfollow, int position, InteractFollowMeAdapter interactFollowMeAdapter) {
        OtherInfoDialog dialog = new OtherInfoDialog();
        dialog.userId = userId;
        dialog.interactUnfollow = interactUnfollow;
        dialog.positionInList = position;
        dialog.interactFollowMeAdapter = interactFollowMeAdapter;
        return dialog;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a light no-title theme lets the dialog's own layout fill the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible behind the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_other_info, container, false);
        // The gold balance must be loaded before any follow click, because the paid-follow branch
        // compares against it.
        meUser.getDataFromShare(rootActivity);
        // The order matters: views must be bound before getOtherUserInfo shows the loader, and
        // initData later writes into the same views once the response arrives.
        initView();
        getOtherUserInfo();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_other_user_info).convertToJson(), rootActivity);
        return rootView;
    }


    /**
     * Looks up every view once. The follow button is bound to the btnUpdateProfile id and the
     * counters to the tvWallet and tvPoint ids, so the click switch matches on those ids.
     */
    public void initView() {
        tvTitle = rootView.findViewById(R.id.tvTitle);
        imgRightAction = rootView.findViewById(R.id.imgRightAction);
        imgAvatar = rootView.findViewById(R.id.imgAvatar);
        tvUsername = rootView.findViewById(R.id.tvUserName);
        tvNumFollow = rootView.findViewById(R.id.tvWallet);
        tvNumThank = rootView.findViewById(R.id.tvPoint);
        edDisplayName = rootView.findViewById(R.id.edDisplayName);
        tvBirthDay = rootView.findViewById(R.id.tvBirthday);
        imgMale = rootView.findViewById(R.id.imgMale);
        imgFemale = rootView.findViewById(R.id.imgFemale);
        imgUnknow = rootView.findViewById(R.id.imgUnknow);
        tvCountry = rootView.findViewById(R.id.tvCountry);
        imgCountry = rootView.findViewById(R.id.imgCountry);
        btnFollow = rootView.findViewById(R.id.btnUpdateProfile);
        rlLoading = rootView.findViewById(R.id.rlLoading);
        lnParent = rootView.findViewById(R.id.activity_main);
        lnContainer = rootView.findViewById(R.id.lnContainer);
    }


    /**
     * Runs only after a successful profile response. It fills the texts and images, then scans the
     * host follower list case-insensitively for userId and stops at the first match. For example,
     * with followers [a, b, c] and userId "B", isFollow becomes true and indexFollow 1; with an
     * empty list the button stays Follow.
     */
    public void initData() {
        tvTitle.setText(userInfo.getDisplayName());
        tvUsername.setText(userInfo.getDisplayName());
        edDisplayName.setText(userInfo.getDisplayName());
        tvCountry.setText(userInfo.getCountryName());
        Glide.with(rootActivity).load(userInfo.getCountryFlag()).into(imgCountry);
        Glide.with(rootActivity).load(userInfo.getAvatar()).into(imgAvatar);
        tvNumFollow.setText("Number of follow : " + userInfo.getNumOfFollow());
        tvNumThank.setText("Number of like : " + userInfo.getNumOfLike());
        for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
            if (userId.equalsIgnoreCase(rootActivity.getListFollower().get(i).getUserId())) {
                isFollow = true;
                indexFollow = i;
                break;
            }
        }
        if (isFollow) {
            btnFollow.setText("Unfollow");
            btnFollow.setTextColor(ContextCompat.getColor(rootActivity, R.color.white));
            btnFollow.setBackgroundResource(R.drawable.background_button_unfollow);
        } else {
            btnFollow.setText("Follow");
            btnFollow.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
            btnFollow.setBackgroundResource(R.drawable.small_round_purple_boder);
        }
        // The container is made visible here, so the profile content appears only after the data
        // has been bound.
        lnContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Checks one of three radio images and stores the matching gender code. Any value other than
     * 1, 2 or 3 is treated as 3, so a gender of 0 checks the third image and stores 3.
     */
    void updateGendal(int gender) {
        switch (gender) {
            case 1:
                imgMale.setImageResource(R.drawable.ic_radio_checked);
                imgFemale.setImageResource(R.drawable.ic_radio_un_check);
                imgUnknow.setImageResource(R.drawable.ic_radio_un_check);
                userInfo.setGender(1);
                break;
            case 2:
                imgMale.setImageResource(R.drawable.ic_radio_un_check);
                imgFemale.setImageResource(R.drawable.ic_radio_checked);
                imgUnknow.setImageResource(R.drawable.ic_radio_un_check);
                userInfo.setGender(2);
                break;
            case 3:
                imgMale.setImageResource(R.drawable.ic_radio_un_check);
                imgFemale.setImageResource(R.drawable.ic_radio_un_check);
                imgUnknow.setImageResource(R.drawable.ic_radio_checked);
                userInfo.setGender(3);
                break;
            default:
                imgMale.setImageResource(R.drawable.ic_radio_un_check);
                imgFemale.setImageResource(R.drawable.ic_radio_un_check);
                imgUnknow.setImageResource(R.drawable.ic_radio_checked);
                userInfo.setGender(3);
                break;
        }
    }


    /**
     * Attaches one listener to three views and dispatches on the clicked view's id.
     */
    public void initEvent() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Tapping the outer layout closes the dialog, as the close icon does but
                    // without the close log entry.
                    case R.id.activity_main:
                        dismiss();
                        break;
                    case R.id.btnUpdateProfile:
                        // When offline, the click does nothing and shows no message.
                        if (Utils.isOnline(rootActivity)) {
                            // The current state is read from the button label, which each
                            // successful follow or unfollow rewrites.
                            if (btnFollow.getText().toString().equalsIgnoreCase("Follow")) {
                                LogApiModel logFollow = new LogApiModel(LogActionName.other_user_info_click_follow);
                                JSONObject dataFollow = new JSONObject();
                                try {
                                    dataFollow.put("follow_id", userId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                logFollow.setData(dataFollow);
                                LogUtils.writeToFileLog(logFollow.convertToJson(), rootActivity);

                                // Past the free follow limit, following may cost gold
                                if (rootActivity.getListFollower().size() >= ShareUtils.getLimitFollow(rootActivity)) {
                                    // At or past the limit, a price of zero still follows for
                                    // free, with no confirmation. For example, with a limit of 10
                                    // and 10 followers, a price of 0 calls followUser(0), while a
                                    // price of 20 shows the confirm dialog.
                                    if (ShareUtils.getGoldEachFollow(rootActivity) == 0) {
                                        followUser(0);
                                        return;
                                    }
                                    InteractConfirmDialog followConfirm = new InteractConfirmDialog() {
                                        @Override
                                        public void onOkClick() {
                                            // The balance is checked again when OK is pressed. If
                                            // it is short (a balance of 30 against a price of 50,
                                            // say), the user is sent to the free coin screen
                                            // instead of following.
                                            if (meUser.getTotalPoint() >= ShareUtils.getGoldEachFollow(rootActivity)) {
                                                followUser(ShareUtils.getGoldEachFollow(rootActivity));
                                            } else {
                                                rootActivity.moveToFreCoin();
                                            }
                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }
                                    };
                                    // The message is built after the dialog is created and set
                                    // before it is shown, so both texts below reach the dialog.
                                    ConfirmDialog dialog = ConfirmDialog.NewInstanst("", followConfirm);
                                    String message = "";
                                    dialog.setCancelable(true);
                                    String str = rootActivity.getString(R.string.limitFollow);
                                    // With a balance of 50 and a price of 20, the prompt asks
                                    // whether to pay 20 Golds. A short balance switches the labels
                                    // to the free coin, later and notification strings.
                                    if (meUser.getTotalPoint() >= ShareUtils.getGoldEachFollow(rootActivity)) {
                                        message = str + " Do you want to pay " + ShareUtils.getGoldEachFollow(rootActivity) + " Golds to follow this person?";
                                    } else {
                                        message = str + " You need to pay " + ShareUtils.getGoldEachFollow(rootActivity) + " Golds to follow this person! Please access Free Golds to earn more Gold";
                                        dialog.setDataText(rootActivity.getString(R.string.freeCoin), rootActivity.getString(R.string.later), rootActivity.getString(R.string.notification));
                                    }

                                    dialog.setMessage(message);
                                    dialog.show(rootActivity.getSupportFragmentManager(), "null");
                                } else {
                                    // Below the limit, following costs nothing.
                                    followUser(0);
                                }
                            } else {
                                // Unfollow path: the click is logged and an unfollow confirmation
                                // is shown before anything changes.
                                LogApiModel logFollow = new LogApiModel(LogActionName.other_user_info_click_unfollow);
                                JSONObject dataFollow = new JSONObject();
                                try {
                                    dataFollow.put("follow_id", userId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                logFollow.setData(dataFollow);
                                LogUtils.writeToFileLog(logFollow.convertToJson(), rootActivity);


                                InteractConfirmDialog unfollowConfirm = new InteractConfirmDialog() {
                                    @Override
                                    public void onOkClick() {
                                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_unfollow_click_ok).convertToJson(), rootActivity);

                                        // With a callback, the caller handles the unfollow and no
                                        // request is made here. The button and follow count change
                                        // immediately, without waiting for any server result.
                                        if (interactUnfollow != null) {
                                            interactUnfollow.onUnfollow(positionInList);
                                            btnFollow.setText("Follow");
                                            btnFollow.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
                                            btnFollow.setBackgroundResource(R.drawable.small_round_purple_boder);
                                            userInfo.setNumOfFollow((userInfo.getNumOfFollow() - 1));
                                            tvNumFollow.setText("Number of follow : " + userInfo.getNumOfFollow());
                                            if (interactFollowMeAdapter != null) {
                                                interactFollowMeAdapter.onUnfollow();
                                            }
                                        } else {
                                            // Without a callback, unFollowUser sends the request
                                            // and updates the UI on success. The adapter callback
                                            // still fires at once, before the response arrives.
                                            unFollowUser();
                                            if (interactFollowMeAdapter != null) {
                                                interactFollowMeAdapter.onUnfollow();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_unfollow_click_cancel).convertToJson(), rootActivity);
                                    }
                                };
                                ConfirmDialog dialog = ConfirmDialog.NewInstanst(rootActivity.getString(R.string.confirmUnfollow), unfollowConfirm);
                                dialog.setCancelable(true);
                                dialog.show(rootActivity.getSupportFragmentManager(), "unfollow");
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_unfollow).convertToJson(), rootActivity);

                            }
                        }
                        break;

                    // The close icon logs its own event before dismissing.
                    case R.id.imgRightAction:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.other_user_info_click_close).convertToJson(), rootActivity);
                        dismiss();
                        break;
                }
            }
        };
        imgRightAction.setOnClickListener(clickListener);
        lnParent.setOnClickListener(clickListener);
        btnFollow.setOnClickListener(clickListener);
    }

    /**
     * Posts user_id as a form body with the stored authorization header through ConnectUtils. The
     * log record is prepared first, and the callbacks complete it with the response or the
     * failure.
     */
    public void getOtherUserInfo() {
        logUserInfo = new LogApiModel(LogActionName.CALL_API + LogActionName.user_info_other);
        logUserInfo.addData(LogActionName.URL, "https://speaking-app.example/api/v1/ielts-test/user");
        logUserInfo.addData("user_id", userId);

        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder body = new FormBody.Builder();
        body.add("user_id", userId);
        ConnectUtils.connectApiWithHeader(body.build(), "https://speaking-app.example/api/v1/ielts-test/user", new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logUserInfo.setStatus(LogActionName.FAIL);
                        logUserInfo.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logUserInfo.convertToJson(), rootActivity);
                        dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, since string() does blocking I/O; only
                // the resulting string is passed to the UI thread.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logUserInfo.addData(LogActionName.RESPONSE, dataString);

                            rlLoading.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(dataString);
                            String status = jsonObject.getString("status");
                            // Only a case-insensitive "success" status loads data. Any other
                            // status shows the server's messages field and closes the dialog.
                            if (status.equalsIgnoreCase("success")) {
                                logUserInfo.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logUserInfo.convertToJson(), rootActivity);
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The data object is parsed into userInfo before initData reads it
                                // for display.
                                userInfo.initDataFromJsonOtherUser(rootActivity, data);
                                initData();
                            } else {
                                logUserInfo.setStatus(LogActionName.ERROR);
                                logUserInfo.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logUserInfo.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            logUserInfo.setStatus(LogActionName.EXCEPTION);
                            logUserInfo.setMessage("fail 2 " + e.getMessage());
                            logUserInfo.addException(e);
                            LogUtils.writeToFileLog(logUserInfo.convertToJson(), rootActivity);
                            // This block already runs on the UI thread, so runOnUiThread executes
                            // the runnable immediately.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rootActivity.showErrorDialog();
                                    dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }


    /**
     * spendGold is the number of golds to deduct after a successful follow; 0 means a free follow.
     */
    public void followUser(final int spendGold) {
        logFollow = new LogApiModel(LogActionName.CALL_API + LogActionName.follow);
        logFollow.addData(LogActionName.URL, "https://speaking-app.example/me/follow");
        logFollow.addData("follow_id", userId);

        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder body = new FormBody.Builder();
        body.add("follow_id", userId);
        ConnectUtils.connectApiWithHeader(body.build(), "https://speaking-app.example/me/follow", new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logFollow.setStatus(LogActionName.FAIL);
                        logFollow.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logFollow.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logFollow.addData(LogActionName.RESPONSE, dataString);

                        rlLoading.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            String status = jsonObject.getString("status");
                            // A success flips the button to Unfollow and increments the displayed
                            // follow count by one.
                            if (status.equalsIgnoreCase("success")) {
                                logFollow.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logFollow.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, "Follow successfully");
                                btnFollow.setText("Unfollow");
                                btnFollow.setTextColor(ContextCompat.getColor(rootActivity, R.color.white));
                                btnFollow.setBackgroundResource(R.drawable.background_button_unfollow);
                                userInfo.setNumOfFollow((userInfo.getNumOfFollow() + 1));
                                tvNumFollow.setText("Number of follow : " + userInfo.getNumOfFollow());
                                // With a callback, the caller records the new follow. Otherwise
                                // userInfo is appended to the host list and indexFollow points at
                                // the new last element, for example index 4 when the list grows to
                                // 5.
                                if (interactUnfollow != null) {
                                    interactUnfollow.onFollow(userInfo);
                                } else {
                                    rootActivity.getListFollower().add(userInfo);
                                    indexFollow = rootActivity.getListFollower().size() - 1;
                                }
                                if (interactFollowMeAdapter != null) {
                                    interactFollowMeAdapter.onFollow();
                                }

                                // Gold is deducted only after the server confirms the follow, then
                                // saved to shared storage and pushed to the menu. For example, a
                                // balance of 100 with a spend of 20 becomes 80.
                                if (spendGold > 0) {
                                    meUser.setTotalPoint(meUser.getTotalPoint() - spendGold);
                                    meUser.saveDataToShare(rootActivity);
                                    rootActivity.updateMenu(meUser);
                                }

                            } else {
                                // A non-success status leaves the button and count unchanged and
                                // only shows a toast.
                                logFollow.setStatus(LogActionName.ERROR);
                                logFollow.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logFollow.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, "Follow fail");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            logFollow.setStatus(LogActionName.EXCEPTION);
                            logFollow.setMessage("fail 2" + e.getMessage());
                            logFollow.addException(e);
                            LogUtils.writeToFileLog(logFollow.convertToJson(), rootActivity);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlLoading.setVisibility(View.GONE);
                                    rootActivity.showErrorDialog();
                                }
                            });
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }


    /**
     * Posts follow_id to the unfollow endpoint. This is reached only from the confirmation when no
     * InteractUnfollow callback was supplied.
     */
    public void unFollowUser() {
        logUnfollow = new LogApiModel(LogActionName.CALL_API + LogActionName.unfollow);
        logUnfollow.addData(LogActionName.URL, "https://speaking-app.example/me/un-follow");
        logUnfollow.addData("follow_id", userId);


        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder body = new FormBody.Builder();
        body.add("follow_id", userId);
        ConnectUtils.connectApiWithHeader(body.build(), "https://speaking-app.example/me/un-follow", new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logUnfollow.setStatus(LogActionName.FAIL);
                        logUnfollow.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logUnfollow.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        try {
                            logUnfollow.addData(LogActionName.RESPONSE, dataString);
                            JSONObject jsonObject = new JSONObject(dataString);
                            String status = jsonObject.getString("status");
                            // A success flips the button back to Follow, decrements the count and
                            // removes the host list entry at indexFollow.
                            if (status.equalsIgnoreCase("success")) {
                                logUnfollow.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logUnfollow.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, "Unfollow successfully");
                                btnFollow.setText("Follow");
                                btnFollow.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
                                btnFollow.setBackgroundResource(R.drawable.small_round_purple_boder);
                                userInfo.setNumOfFollow((userInfo.getNumOfFollow() - 1));
                                tvNumFollow.setText("Number of follow : " + userInfo.getNumOfFollow());
                                // The index comes from initData's scan or from a follow made
                                // earlier in this dialog.
                                rootActivity.getListFollower().remove(indexFollow);
                            } else {
                                // A non-success status keeps the current state and asks the user
                                // to try again.
                                logUnfollow.setStatus(LogActionName.ERROR);
                                logUnfollow.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logUnfollow.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, "Unfollow fail. Please try again later!");
                            }

                        } catch (JSONException e) {
                            // A malformed response is logged and reported with the same retry
                            // toast, and the button keeps its state.
                            e.printStackTrace();
                            logUnfollow.setStatus(LogActionName.EXCEPTION);
                            logUnfollow.setMessage("fail 2" + e.getMessage());
                            logUnfollow.addException(e);
                            LogUtils.writeToFileLog(logUnfollow.convertToJson(), rootActivity);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlLoading.setVisibility(View.GONE);
                                    Utils.showShortToast(rootActivity, "Unfollow fail. Please try again later!");
                                }
                            });
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_other_info_dialog).convertToJson(), rootActivity);
    }
}

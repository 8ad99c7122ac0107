/*
 * Shows the invite-a-friend screen: the reward rules, how many friends the user has invited, and
 * an invite link the user can copy or share. The link comes from shared storage if one was saved
 * before. If none was saved, it is built as a Firebase short dynamic link from the user's invite
 * code. If the user has no code either, the backend is asked to create one first. So the chain is
 * createIntroduceCode, then sendLinkInvitation, then a save and a second initView that finds the
 * stored link. The isGetFreeDay flag only picks the title and rule text; both variants share one
 * stored link.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class GetFreeDayPremiumFragment extends Fragment {

    /**
     * Set in onAttach by casting the context, so the host must be a HomeActivity or attaching
     * throws ClassCastException.
     */
    HomeActivity rootActivity;
    TextView tvRule, tvNumberFriend, tvLink, tvSpace;
    Button btnCreateLink, btnCopyLink, btnShareLink;
    ImageView imgBack;

    View view;
    UserModel user = new UserModel();

    boolean isGetFreeDay = true;

    public static GetFreeDayPremiumFragment newInstance(boolean isGetFreeDay) {
        GetFreeDayPremiumFragment fragment = new GetFreeDayPremiumFragment();
        // The flag is assigned here and also kept in the arguments, so a recreated fragment
        // restores it. If it is not set, the screen defaults to the free-day variant.
        fragment.isGetFreeDay = isGetFreeDay;
        Bundle args = new Bundle();
        args.putBoolean("isGetFreeDay", isGetFreeDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_get_free_day, container, false);
        if (getArguments() != null) {
            // Arguments take priority over the field set in newInstance; if the key is missing,
            // the default true selects the free-day variant.
            isGetFreeDay = getArguments().getBoolean("isGetFreeDay", true);
        }
        // Must run before initView, which reads the invited count and invite code from this model.
        user.getDataFromShare(rootActivity);
        initView();
        initEvent();
        return view;
    }

    /**
     * Also called again after a link is created, to redraw the screen. It only looks views up and
     * sets text, and listeners from initEvent stay on the same view objects.
     */
    private void initView() {
        tvRule = view.findViewById(R.id.tvRule);
        imgBack = view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        if (isGetFreeDay) {
            tvTitle.setText(rootActivity.getString(R.string.title_get_free_day));
            tvRule.setText(Html.fromHtml(ShareUtils.getRuleLinkGetFreeDay(rootActivity)));
        } else {
            tvTitle.setText(rootActivity.getString(R.string.title_get_free_diamond));
            tvRule.setText(Html.fromHtml(ShareUtils.getRuleLinkGetFreeDiamond(rootActivity)));
        }

        tvNumberFriend = view.findViewById(R.id.tvNumberFriends);
        // The count loaded from shared storage is shown as plain text, e.g. 3 becomes "3 invited
        // friends".
        tvNumberFriend.setText(user.getNumberInvited() + " invited friends");
        tvLink = view.findViewById(R.id.tvInviteCodeLink);
        tvSpace = view.findViewById(R.id.tvCenterActionSpace);
        btnCreateLink = view.findViewById(R.id.btnCreateLink);
        btnCopyLink = view.findViewById(R.id.btnCopyLink);
        btnShareLink = view.findViewById(R.id.btnShareLinkNow);
        // The create button is always hidden and copy and share are always shown, even while the
        // link is still being fetched.
        btnCreateLink.setVisibility(View.GONE);
        btnCopyLink.setVisibility(View.VISIBLE);
        tvSpace.setVisibility(View.VISIBLE);
        btnShareLink.setVisibility(View.VISIBLE);
        // No saved link yet: build one from the invite code, or create the code first
        if (ShareUtils.getLinkGetFreeDay(rootActivity).trim().length() == 0) {
            if (user.getInviteCode().trim().length() > 0) {
                // A code already exists, so the Firebase link request can be made straight away.
                sendLinkInvitation();
            } else {
                createIntroduceCode();
            }
        } else {
            tvLink.setText(ShareUtils.getLinkGetFreeDay(rootActivity).trim());
        }
    }

    private void initEvent() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // shareLink shows the loading indicator and only launches the chooser, so it is hidden
        // again right after.
        btnShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink();
                rootActivity.hideLoading();
            }
        });
        btnCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever tvLink currently shows, not the stored link.
                ClipboardManager clipboard = (ClipboardManager) rootActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tvLink.getText().toString());
                Toast.makeText(rootActivity, "Copied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs a non-blank invite code in the user model. The code is appended to the store URL as
     * the invite_code query value without encoding. Firebase then turns that long link into a
     * short one under the given domain prefix.
     */
    public void sendLinkInvitation() {
        rootActivity.showLoading();
        String refCode = user.getInviteCode();
        String inviteLink = "http://play.google.com/store/apps/details?id=com.zenrarel.ielts.speaking.test&invite_code=" + refCode;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(inviteLink))
                .setDomainUriPrefix("https://invite.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.zenrarel.ielts.speaking.test").setMinimumVersion(50).build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("correct.ielts.speaking").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("1.3").build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        // On success the short link is shown, saved, and the screen is redrawn.
                        // initView now finds a non-blank stored link, so it takes the display
                        // branch and does not request again.
                        String shortLink = shortDynamicLink.getShortLink().toString();
                        Log.e("INVITATION", shortLink);
                        rootActivity.hideLoading();
                        tvLink.setText(shortLink);
                        ShareUtils.saveLinkGetFreeDay(rootActivity, shortLink);
                        initView();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Nothing is saved on failure, so the next time the view is created the
                        // request is tried again.
                        Log.e("FALSE", e.getMessage());
                        rootActivity.hideLoading();
                        Toast.makeText(rootActivity, "False", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void shareLink() {
        rootActivity.showLoading();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The text uses the saved link read from storage rather than the text in tvLink.
        String shareBody = "Hi, please use this link to install app :\n" + ShareUtils.getLinkGetFreeDay(rootActivity);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser is started from the host activity, so its result goes to HomeActivity under
        // request code REQUEST_SHARING.
        rootActivity.startActivityForResult(Intent.createChooser(sharingIntent, "Apps"), UrlHelper.REQUEST_SHARING);
    }

    /**
     * Asks the backend for a new referral code. On success it stores the code and goes on to build
     * the link.
     */
    void createIntroduceCode() {
        rootActivity.showLoading();
        // The request is started from a new thread. The callback also runs off the main thread, so
        // every UI change is posted through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody formBody = new FormBody.Builder()
                        .build();
                String login_url = "https://backend.example/me/create-code-referrer";
                ConnectUtils.connectApiWithHeader(formBody, login_url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                // On a network failure the user sees a generic error dialog, and
                                // the failure is logged with the fixed reason "error".
                                HomeActivity.sendFirebaseLog("WALLET_CREATE_CODE_FAIL", "error");
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        // The body is read here on the callback thread, since it can be read only
                        // once and must not be read on the UI thread.
                        final String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(dataString);
                                    // A case-insensitive "success" status means the new code is in
                                    // "data". Any other status shows and logs the server's
                                    // "messages" text.
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.createCodeSucessFull));
                                        // The code is saved to shared storage before
                                        // sendLinkInvitation, which reads it back from the same
                                        // user model.
                                        user.setInviteCode(object.getString("data"));
                                        user.saveDataToShare(rootActivity);
                                        sendLinkInvitation();
                                        rootActivity.hideLoading();

                                    } else {
                                        rootActivity.hideLoading();
                                        rootActivity.showErrorDialog(object.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_CREATE_CODE_FAIL", object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    // Invalid JSON or a missing key lands here and shows the
                                    // generic error dialog.
                                    e.printStackTrace();
                                    rootActivity.hideLoading();
                                    rootActivity.showErrorDialog();
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }
}

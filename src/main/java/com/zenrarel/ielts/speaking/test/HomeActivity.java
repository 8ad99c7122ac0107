/*
 * Runs the app's main screen after sign-in. It pairs a drawer menu with one content container that
 * every screen is swapped into, and it holds the sign-in, billing, logout, app-config and
 * notification routing that those screens call back into. onCreate sets up the socket, Smart Lock,
 * Google and Facebook sign-in and billing, then shows only the sign-in screen with the drawer
 * locked. onSignInSucess then goes through a permission check to initHomeFragment, which prepares
 * the user, the local database and the first screen. Fragments reach back through setter-held
 * listener fields and the indexFragment value, which the menu and back key read. Each network call
 * records its outcome in a LogApiModel entry.
 */
package com.zenrarel.ielts.speaking.test;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.chat.ConversationHomeFragment;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.database.DataBaseHelper;
import com.zenrarel.ielts.speaking.test.database.DataBaseHelperV2;
import com.zenrarel.ielts.speaking.test.dialog.ChangeFolderToInternalDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogHideKeyboard;
import com.zenrarel.ielts.speaking.test.dialog.DialogListMainComment;
import com.zenrarel.ielts.speaking.test.dialog.DialogListSubComment;
import com.zenrarel.ielts.speaking.test.dialog.DialogOldVersion;
import com.zenrarel.ielts.speaking.test.dialog.DialogPremiumVersion;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.GuideUserDialog;
import com.zenrarel.ielts.speaking.test.dialog.PermissionExplainDialog;
import com.zenrarel.ielts.speaking.test.dialog.SurveyPaymentDialog;
import com.zenrarel.ielts.speaking.test.dialog.SyncDataSubmitTestDialog;
import com.zenrarel.ielts.speaking.test.fragment.FollowingHomeFragment;
import com.zenrarel.ielts.speaking.test.fragment.FreeTrailFragment;
import com.zenrarel.ielts.speaking.test.fragment.GiftCodeFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListLocalTestFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListNotifyFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListTestSubmit;
import com.zenrarel.ielts.speaking.test.fragment.ListUserOrderFragment;
import com.zenrarel.ielts.speaking.test.fragment.MyWalletHomeFragment;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.fragment.OrderDetailFragmentFragment;
import com.zenrarel.ielts.speaking.test.fragment.PermissionRequireFragment;
import com.zenrarel.ielts.speaking.test.fragment.SharingDetailFragment;
import com.zenrarel.ielts.speaking.test.fragment.SignInFragment;
import com.zenrarel.ielts.speaking.test.fragment.SocialSharingHomeFragment;
import com.zenrarel.ielts.speaking.test.fragment.TestOptionFragment;
import com.zenrarel.ielts.speaking.test.fragment.UserInfoFragment;
import com.zenrarel.ielts.speaking.test.homework.InteractHomeworkDetail;
import com.zenrarel.ielts.speaking.test.homework.fragment.DailyTestHomeFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkHomeFragment;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractDailySpeaking;
import com.zenrarel.ielts.speaking.test.interact.BillingCallBack;
import com.zenrarel.ielts.speaking.test.interact.InteractBuyGiftCode;
import com.zenrarel.ielts.speaking.test.interact.InteractChangeFolderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractChooseTopic;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingHome;
import com.zenrarel.ielts.speaking.test.interact.InteractFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractRefreshListData;
import com.zenrarel.ielts.speaking.test.interact.InteractSearchCountry;
import com.zenrarel.ielts.speaking.test.interact.InteractShowingChat;
import com.zenrarel.ielts.speaking.test.interact.InteractSimulatorFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractSocialSharing;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFollow;
import com.zenrarel.ielts.speaking.test.interact.InteractUnlockFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractUpdateNumTopicVip;
import com.zenrarel.ielts.speaking.test.interact.InteractViewAdFreeCoin;
import com.zenrarel.ielts.speaking.test.interact.InteractWallet;
import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.EventsModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.presenter.GoogleBillingPresenter;
import com.zenrarel.ielts.speaking.test.presenter.PaymentPresenter;
import com.zenrarel.ielts.speaking.test.presenter.SocketPresenter;
import com.zenrarel.ielts.speaking.test.service.MyFirebaseMessagingService;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity so the support FragmentManager handles every screen swap; every screen
 * goes into the single container R.id.lnHomeContainer.
 */
public class HomeActivity extends FragmentActivity {

    DrawerLayout drawerLayout;
    /**
     * Only initHomeFragment sets this to true; while it is false, onResume and
     * onRequestPermissionsResult re-check permissions and can still open the home screen.
     */
    Boolean isGrantedPermission = false;
    /**
     * Lets onResume skip its permission check on the resume that directly follows onCreate.
     */
    boolean isFirstResume = true;
    /**
     * Set by onSignInSucess; onResume checks permissions only after this is true.
     */
    boolean isSignedIn = false;
    /**
     * The drawer guards and onKeyDown compare it against fixed values; for 0, 1 and 14 the back
     * key asks before leaving the app.
     */
    int indexFragment = 0; // index of the fragment currently shown, set by the fragments

    /**
     * Last fragment handed to addFragment or a change method; changeFragment and
     * changeFragmentWithOutBackTrack set it before posting, changeFragmentAndClearBackTrack only
     * once its posted runnable runs.
     */
    Fragment currentFragment ;
    /**
     * Read only by onKeyDown: while indexFragment is 6, this is true and a back listener exists,
     * the back key goes to that listener instead of the home screen.
     */
    boolean checkCropVisible = false;
    /**
     * Same role as checkCropVisible, for indexFragment 10.
     */
    boolean checkShowTrial = true;
    /**
     * Static so sendFirebaseLog can be called without an activity reference; null until
     * initFirebase runs in onCreate.
     */
    static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled page by page by getListFollowerFromApi and emptied by signOut.
     */
    List<UserModel> listFollower = new ArrayList<>();
    List<EventsModel> listDailyMission = new ArrayList<>();
    /**
     * The activity's own copy of the signed-in user, reloaded from shared storage by
     * initHomeFragment and showMenu; several methods load a fresh UserModel instead, so the two
     * copies can differ between reloads.
     */
    UserModel user = new UserModel();
    LinearLayout lnHome, lnFreeTrail, lnSocialSharing, lnMyOrder, lnMyTest, lnProfile, lnNotify, lnWallet, lnFreeCoin, lnGiftCode, lnLogout, lnOnNewMessage, lnRemoveAds,lnHomeWork,lnMyFriend;
    LinearLayout lnGuide, lnSpeakingFormula;
    TextView tvDisplayName, tvWallet, tvCoin, tvNotify, tvDividerWallet, tvDividerTrial, tvDividerRemoveAd;
    ScrollView scrollView;
    RelativeLayout rlLoading;
    ImageView imgAvatar;
    /**
     * Unread count last passed to setNotify.
     */
    int notify;
    /**
     * Sign-in screen that receives Google sign-in and Smart Lock results; signOut replaces it with
     * a new instance.
     */
    SignInFragment signInFragment;
    /**
     * True once no locally stored test is waiting for submission; it decides whether the My Test
     * row opens the submitted list or the local list.
     */
    public boolean syncDataSuccess = false;
    public boolean isFirstInitHome = true;
    /**
     * Static Smart Lock client and request built by initSmartLock; confirming logout uses the
     * client to turn off auto sign-in.
     */
    static CredentialsClient mCredentialsClient;
    static CredentialRequest mCredentialRequest;
    Boolean isBannerLoaded = false;
    Boolean isHideBanner = false;

    /**
     * Does nothing extra on the resume after onCreate or before sign-in. After that, while
     * permissions are still not granted, each return to the activity re-checks them and opens home
     * once both are granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("home", "__onresume ");
        if (!isGrantedPermission && !isFirstResume && isSignedIn) {
            Log.e("home", "__check permission ");
            checkPermissionResult();
        }
        // Cleared only after the check, so the very first resume never runs it.
        isFirstResume = false;
    }

    /**
     * Premium users (vip level 2 or above with monthly days left) return early; everyone else
     * clears isHideBanner. Example: vip 2 with 0 monthly days still clears the flag, because both
     * conditions must hold to return.
     */
    public void showBanner() {
        UserModel userModel = new UserModel();
        userModel.getDataFromShare(this);
        if (userModel.getVip() >= 2 && userModel.getMonthlyVip() > 0) {
            return;
        }
        isHideBanner = false;
    }

    public void hideBanner() {
        isHideBanner = true;
    }

    /**
     * Uses the same premium test as showBanner; for other users it runs showAds, which pays any
     * pending rewarded listener.
     */
    public void showFullAds() {
        UserModel userModel = new UserModel();
        userModel.getDataFromShare(this);
        if (userModel.getVip() >= 2 && userModel.getMonthlyVip() > 0) {
            return;
        }
        showAds();
    }

    public void showAds() {
        // No ad service: the ad closes at once, and a rewarded view (free gold) is paid.
        if (interactViewAdFreeCoin != null) {
            interactViewAdFreeCoin.onReward();
            // One-shot: once paid, the listener is cleared, so a second showAds pays nothing until
            // setInteractViewAdFreeCoin registers another.
            interactViewAdFreeCoin = null;
        }
    }

    /**
     * The order of steps matters. ConnectUtils gets its context before the first network calls
     * (log upload, app config). The billing presenter is initialised before initBillingResult adds
     * its callback. initView must fill the view fields before initEvent attaches listeners. The
     * drawer stays locked until sign-in completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Connects the chat socket before sign-in; handlerSocketWhenSigningSuccess logs it in
        // later.
        initSocket();

        ConnectUtils.setContext(this);
        checkUploadLog();
        // Installs CrashApp as the default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashApp(this));
        Intent extras = getIntent();
        // These extras use the same names that linkToFormulaApp sends, so a launch from that app
        // arrives with its session. They are stored only when the token extra is present; the type
        // is saved alongside it even if it is null.
        String tokenFormula = extras.getStringExtra("access_token");
        String tokenType = extras.getStringExtra("token_type");
        Log.e("dev", "accessToken tu formula " + (tokenFormula != null));
        if (tokenFormula != null) {
            ShareUtils.saveAccesToken(this, tokenFormula);
            ShareUtils.saveTokenType(this, tokenType);
        }
        initSmartLock();
        Utils.getKeyhash(this);
        loadAppConFig();
        initFirebase();
        billingPresenter.initBilling(this);
        initBillingResult();
        initSignIn();
        initFacebookLogIn();
        initView();
        initEvent();
        // Any exception from styling the status bar is printed and ignored, so startup continues.
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBar));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added rather than replaced into the still-empty container; initHomeFragment later
        // replaces it through clearReplaceFragment.
        signInFragment = SignInFragment.newInstant(true);
        addFragment(signInFragment);
        // The drawer stays locked closed until initHomeFragment or clearReplaceFragment unlocks
        // it.
        lockSwipeMenu();
    }

    /**
     * Connected by initSocket only when Utils.isActiveSocketChat is set.
     */
    public SocketPresenter socketPresenter = new SocketPresenter();

    public SocketPresenter getSocketPresenter() {
        return socketPresenter;
    }

    void initSocket() {
        if (Utils.isActiveSocketChat) {
            socketPresenter.setmContext(this);
            socketPresenter.connectAndInitEvent();
            // Registers onStatusChange so that online and offline events become toasts.
            socketPresenter.addOnOffChangeEvent(onStatusChange);
        }
    }

    /**
     * Does nothing when socket chat is off. Otherwise it marks the socket as admin for one fixed
     * support account, drops event handlers it no longer needs, then logs the socket in as this
     * user, in that order.
     */
    void handlerSocketWhenSigningSuccess(UserModel userModel) {
        if (Utils.isActiveSocketChat) {
            if (userModel.getEmail().equals("support01@example.com")) {
                socketPresenter.setIsAdmin(true);
            }
            socketPresenter.offUnusedEvent();
            socketPresenter.login(userModel);
        }
    }

    /**
     * Each socket event is posted to the UI thread before its toast is shown. A false isAdmin
     * shows the admin label and a true one shows the user label, each followed by args[0].
     */
    SocketPresenter.OnStatusChange onStatusChange = new SocketPresenter.OnStatusChange() {
        @Override
        public void userOnline(boolean isAdmin, Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isAdmin) {

                        Toast.makeText(getBaseContext(), "Admin online ! " + args[0].toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "User online ! " + args[0].toString(), Toast.LENGTH_SHORT).show();

                    }

                }
            });

        }

        @Override
        public void userOffline(boolean isAdmin, Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdmin) {
                        Toast.makeText(getBaseContext(), "Admin offline ! " + args[0].toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "User offline ! " + args[0].toString(), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
    };

    void initFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Logs action as the event name, with description under the key data. Any exception, including
     * a null instance before initFirebase has run, is printed and dropped.
     */
    public static void sendFirebaseLog(String action, String description) {
        try {
            Bundle params = new Bundle();
            params.putString("data", description);
            mFirebaseAnalytics.logEvent(action, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the combined record-and-storage request reaches checkPermissionResult, and only while
     * home has not been opened yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UrlHelper.PERMISION_RECORD_AND_STOTARE && !isGrantedPermission) {
            checkPermissionResult();
        }
    }

    /**
     * Every result goes first to each registered fragment callback, and a callback that throws
     * does not stop the rest. It then goes to the Facebook callback manager. Finally, for
     * RC_SIGN_IN, it becomes a Google sign-in task handed to the sign-in screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listFragmentCallBack.size() > 0) {
            for (int i = 0; i < listFragmentCallBack.size(); i++) {
                try {
                    listFragmentCallBack.get(i).onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        callBackManage.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Skipped when no sign-in screen exists.
            if (signInFragment != null) {
                signInFragment.loginGoogleCallBack(task);
            }
        }
    }

    /**
     * Request code that signInGoogle uses and that onActivityResult matches.
     */
    int RC_SIGN_IN = 101;
    /**
     * Filled by addFragmentCallBack; a fragment keeps receiving activity results until
     * removeFragmentCallBack takes it out.
     */
    List<InteractFragment> listFragmentCallBack = new ArrayList<>();

    /**
     * Handles only the back key and returns false for every key, without calling super. Back is
     * handled in this order: the onBackPress listener (or a plain pop) when the back stack has
     * entries; an exit confirmation for indexFragment 0, 1 or 14; the listener for 6 with crop
     * visible or 10 with trial showing; otherwise clickHome. Example: indexFragment 4, empty back
     * stack → home screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            try {
                // A listener set by the current fragment takes priority over popping, so that
                // fragment decides what back does.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (onBackPress != null) {
                        onBackPress.onBackPress();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                    return false;

                } else if ((indexFragment == 0 || indexFragment == 1 || indexFragment == 14)) {
                    InteractConfirmDialog confirmDialog = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_out_app_click_ok).convertToJson(), HomeActivity.this);
                            finish();
                        }

                        @Override
                        public void onCancelClick() {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_out_app_click_cancel).convertToJson(), HomeActivity.this);
                        }
                    };
                    ConfirmDialog.NewInstanst(getString(R.string.exitMessage), confirmDialog).show(getSupportFragmentManager(), "");
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_out_app).convertToJson(), this);
                } else if (indexFragment == 6 && checkCropVisible && onBackPress != null) {
                    // Runs only when indexFragment is 6, crop is visible and a listener exists; if
                    // any of these fails, the chain moves on to the remaining checks and finally
                    // to clickHome.
                    onBackPress.onBackPress();
                } else if (indexFragment == 10 && checkShowTrial && onBackPress != null) {
                    onBackPress.onBackPress();
                } else {
                    clickHome();
                }
            } catch (Exception e) {
                // Any exception is printed and the key is still reported as unhandled.
                e.printStackTrace();
            }
            return false;

        }
        return false;
    }

    /**
     * Set by fragments through setOnBackPress and never cleared here, so it stays until a fragment
     * replaces it or sets it to null.
     */
    OnBackPressInterface onBackPress;

    public OnBackPressInterface getOnBackPress() {
        return onBackPress;
    }

    public void setOnBackPress(OnBackPressInterface onBackPress) {
        this.onBackPress = onBackPress;
    }


    /**
     * Set once a Smart Lock resolution screen has been started.
     */
    boolean mIsResolving = false;

    /**
     * Writes a destroy entry, uploads the log and closes the log file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.writeFileLogOnDestroy(new LogApiModel(LogActionName.on_destroy).convertToJson(), this);
        LogUtils.uploadLogUser(this, true);

        LogUtils.closeFileLog();
        // Cleared only if the messaging service still points here, so a newer instance keeps its
        // own registration.
        if (MyFirebaseMessagingService.homeActivity == this) {
            MyFirebaseMessagingService.homeActivity = null;
        }
        // The socket is disconnected only when socket chat is on, matching initSocket.
        if (Utils.isActiveSocketChat) {
            socketPresenter.disconnectSocket();
        }
    }

    /**
     * Held so fragments can share it; this class sets and reads it only through the accessors.
     */
    DataBaseHelper myDbHelper;

    public DataBaseHelper getMyDbHelper() {
        return myDbHelper;
    }

    public void setMyDbHelper(DataBaseHelper myDbHelper) {
        this.myDbHelper = myDbHelper;
    }

    /**
     * Replaced by a fresh helper each time the folder-change callback runs.
     */
    DataBaseHelperV2 myDbHelperV2;

    public DataBaseHelperV2 getMyDbHelperV2() {
        return myDbHelperV2;
    }

    public void setMyDbHelperV2(DataBaseHelperV2 myDbHelperV2) {
        this.myDbHelperV2 = myDbHelperV2;
    }

    /**
     * Runs once the data files are in internal storage, either directly from initDataBase or from
     * ChangeFolderToInternalDialog. It posts to the UI thread because the direct path comes from a
     * worker thread.
     */
    InteractChangeFolderDialog interactChangeFolderDialog = new InteractChangeFolderDialog() {
        @Override
        public void onChangeFolderSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The helper is built, the bundled assets are copied and the database is
                    // opened, in that order, before it is queried.
                    myDbHelperV2 = new DataBaseHelperV2(HomeActivity.this);
                    myDbHelperV2.copyAssets();
                    myDbHelperV2.openDataBase();
                    // Tests of the current user that are stored locally but not yet submitted.
                    List listTestNotSubmit = myDbHelperV2.getTestHelperV2().getListOfTestNotSubmit(user.getUserId());
                    // Any pending test turns the flag off and shows the sync dialog, which can't
                    // be cancelled. No pending test marks sync finished both here and in shared
                    // storage. Example: 3 pending tests leave syncDataSuccess false, so My Test
                    // opens the local list.
                    if (listTestNotSubmit.size() != 0) {
                        syncDataSuccess = false;
                        Log.e("syncdata", "listTestNotSubmit size " + listTestNotSubmit.size());
                        SyncDataSubmitTestDialog syncData = new SyncDataSubmitTestDialog();
                        syncData.setCancelable(false);
                        syncData.show(getSupportFragmentManager(), "null");
                    } else {
                        syncDataSuccess = true;
                        ShareUtils.saveFinishSynData(HomeActivity.this, true);
                    }
                }
            });

        }
    };

    void initDataBase() {
        new Thread(() -> {
            // Counting runs on a new thread because it walks the old data folder on external
            // storage; the result is compared against the app's internal files directory.
            int numFile = ChangeFolderToInternalDialog.checkNeedToCoppyNew(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + UrlHelper.dataFolder), getFilesDir().getAbsolutePath());

            // A positive count means files still need copying, which the dialog does before it
            // calls back. Zero marks the folder change as done and calls the success callback
            // straight away.
            if (numFile > 0) {
                runOnUiThread(() -> {
                    Log.e("changeFolder", "thuc hien change folder");
                    ChangeFolderToInternalDialog.newInstance(interactChangeFolderDialog, numFile).show(getSupportFragmentManager(), "");

                });
            } else {
                ShareUtils.saveChangeFolderData(HomeActivity.this, true);
                interactChangeFolderDialog.onChangeFolderSuccess();
            }
        }).start();
    }

    /**
     * Looks up each menu view once. It must run after setContentView and before initEvent,
     * initMenu, updateMenu or clearBackground use these fields.
     */
    void initView() {
        lnHome = (LinearLayout) findViewById(R.id.lnHome);
        lnHomeWork = (LinearLayout) findViewById(R.id.lnHomeWork);
        lnSpeakingFormula = (LinearLayout) findViewById(R.id.lnSpeakingFormula);
        lnSocialSharing = (LinearLayout) findViewById(R.id.lnSocialSharing);
        lnRemoveAds = (LinearLayout) findViewById(R.id.lnRemoveAds);
        lnOnNewMessage = (LinearLayout) findViewById(R.id.lnNewMessage);
        lnMyOrder = (LinearLayout) findViewById(R.id.lnMyOrder);
        lnMyTest = (LinearLayout) findViewById(R.id.lnMyTest);
        lnWallet = (LinearLayout) findViewById(R.id.lnWallet);
        lnFreeCoin = (LinearLayout) findViewById(R.id.lnFreeCoin);
        lnGiftCode = (LinearLayout) findViewById(R.id.lnGiftCode);
        lnNotify = (LinearLayout) findViewById(R.id.lnNotify);
        lnLogout = (LinearLayout) findViewById(R.id.lnLogout);
        lnProfile = (LinearLayout) findViewById(R.id.lnProfile);
        lnWallet = (LinearLayout) findViewById(R.id.lnWallet);
        lnFreeTrail = (LinearLayout) findViewById(R.id.lnFreeTrail);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        tvDisplayName = (TextView) findViewById(R.id.tvDisplayName);
        tvWallet = (TextView) findViewById(R.id.tvWallet);
        tvCoin = (TextView) findViewById(R.id.tvCoint);
        tvNotify = (TextView) findViewById(R.id.tvNotify);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tvDividerWallet = (TextView) findViewById(R.id.tvDividerWallet);
        tvDividerTrial = (TextView) findViewById(R.id.tvDividerTrial);
        tvDividerRemoveAd = (TextView) findViewById(R.id.tvDividerRemoveAds);
        lnGuide = (LinearLayout) findViewById(R.id.lnGuide);
        lnMyFriend = (LinearLayout) findViewById(R.id.lnMyFollow);
    }

    /**
     * Posted to the UI thread. It shows or hides three rows from stored values: wallet by
     * Utils.checkShowCorrectingService, free trial hidden when the stored hide flag is 1, speaking
     * formula hidden when the stored show value is 0. loadAppConFig writes these values, so before
     * its response arrives the rows follow what storage already holds.
     */
    void initMenu(UserModel userModel){
        runOnUiThread(() -> {
            if (Utils.checkShowCorrectingService(getBaseContext(), userModel)) {
                lnWallet.setVisibility(View.VISIBLE);
                tvDividerWallet.setVisibility(View.VISIBLE);
            } else {
                lnWallet.setVisibility(View.GONE);
                tvDividerWallet.setVisibility(View.GONE);
            }
            if (ShareUtils.getHideTrialService(getBaseContext()).equalsIgnoreCase("1")) {
                lnFreeTrail.setVisibility(View.GONE);
                tvDividerTrial.setVisibility(View.GONE);
            } else {
                lnFreeTrail.setVisibility(View.VISIBLE);
                tvDividerTrial.setVisibility(View.VISIBLE);
            }
            if (ShareUtils.getShowFormula(getBaseContext()) == 0) {
                lnSpeakingFormula.setVisibility(View.GONE);
            } else {
                lnSpeakingFormula.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Entered after sign-in once permissions are granted. It registers this activity with the
     * messaging service, reloads the user and starts database preparation. It then unlocks the
     * drawer, refreshes the menu and fetches followers when needed. Finally it replaces the
     * sign-in screen with the first screen and clears the back stack.
     */
    void initHomeFragment() {
        MyFirebaseMessagingService.homeActivity = this;
        // Set early so that a resume during setup does not run the permission check again.
        isGrantedPermission = true;
        user.getDataFromShare(this);
        initDataBase();
        unlockSwipeMenu();
        updateMenu(user);
        // Guarded by emptiness, so a second pass through here does not append the followers again;
        // signOut empties the list for the next account.
        if (listFollower.size() == 0) {
            getListFollowerFromApi("https://backend.example/me/follow/index");
        }
        initMenu(user);
        lnHomeWork.setBackgroundResource(R.drawable.bg_item_menu_pressed);
        lnHomeWork.setVisibility(View.VISIBLE);
        // A fixed support account gets the conversation list when socket chat is on. Otherwise the
        // distribute code and the function codes pick the first screen. Example: a code containing
        // CPN opens homework; an experiment user with function code 2 but not 1 opens the daily
        // test; everyone else gets the test options.
        if (user.getEmail().equals("support01@example.com") && Utils.isActiveSocketChat) {
            clearReplaceFragment(new ConversationHomeFragment());
        } else {
            if (!user.getDistributeCode().equalsIgnoreCase("") && (user.getDistributeCode().contains("CPN"))) {
                clearReplaceFragment(new HomeworkHomeFragment());

            } else if (user.checkExeperimentUser()) {
                if (user.checkFuntionCode("1")) {
                    clearReplaceFragment(new HomeworkHomeFragment());

                } else if (user.checkFuntionCode("2")) {
                    clearReplaceFragment(new DailyTestHomeFragment());

                } else {
                    clearReplaceFragment(new TestOptionFragment());

                }
            } else {
                clearReplaceFragment(new TestOptionFragment());
            }
        }
        // After the home screen, so that the target opens on top of it.
        String content = getIntent().getStringExtra("data");
        redirect(content);
    }

    /**
     * Parses a notification payload and opens the matching target. Order notices open the order
     * detail; comment, like and rate notices open the shared test; reply, comment-like and thank
     * notices open the sub-comment dialog; target, deposit and profit notices open the wallet.
     * Returns true once the JSON parses and any handler finishes, even for an unmatched type.
     * Returns false for null, empty or unparsable input, or when a handler throws.
     */
    public boolean redirect(String content) {
        if (content != null && !content.equalsIgnoreCase("")) {

            try {
                JSONObject jsonObject = new JSONObject(content);
                switch (jsonObject.getInt("type")) {
                    case UrlHelper.NOTICE_ACCEPT_ORDER:
                    case UrlHelper.NOTICE_REPONDED_ORDER:
                    case UrlHelper.NOTICE_ANSWER:
                    case UrlHelper.NOTICE_EXPIRED_ORDER:
                    case UrlHelper.NOTICE_COMPLETED_ORDER:
                    case UrlHelper.NOTICE_FREE_ORDER:
                        moveToOrderDetail(jsonObject);
                        break;
                    case UrlHelper.NOTICE_COMMENT:
                    case UrlHelper.NOTICE_LIKE_TEST:
                    case UrlHelper.NOTICE_RATE_TEST:
                        moveToShareDetail(jsonObject);
                        break;
                    case UrlHelper.NOTICE_REPLY_COMMENT:
                    case UrlHelper.NOTICE_LIKE_COMMENT:
                    case UrlHelper.NOTICE_THANK_COMMENT:
                        moveToSubComment(jsonObject);
                        break;
                    case UrlHelper.NOTICE_ORDER_REACH_TARGET:
                    case UrlHelper.NOTICE_DEPOSIT:
                    case UrlHelper.NOTICE_SHARE_PROFIT:
                        moveToWallet();
                        break;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Same routing as redirect for an in-app notification. The type is read from the outer object,
     * while most handlers get its data child when one exists. Free-order notices receive the outer
     * object, so their order_id must sit at top level. Example: a NOTICE_DEPOSIT payload opens the
     * wallet and returns true whatever data holds.
     */
    public boolean redirectInApp(String content) {
        if (content != null && !content.equalsIgnoreCase("")) {
            try {
                JSONObject notification = new JSONObject(content);
                JSONObject jsonObject = notification;
                if (notification.has("data")) {
                    jsonObject = notification.getJSONObject("data");
                }
                switch (notification.getInt("type")) {
                    case UrlHelper.NOTICE_ACCEPT_ORDER:
                    case UrlHelper.NOTICE_REPONDED_ORDER:
                    case UrlHelper.NOTICE_ANSWER:
                    case UrlHelper.NOTICE_EXPIRED_ORDER:
                    case UrlHelper.NOTICE_COMPLETED_ORDER:
                        moveToOrderDetail(jsonObject);
                        break;
                    case UrlHelper.NOTICE_FREE_ORDER:
                        moveToOrderDetail(notification);
                        break;
                    case UrlHelper.NOTICE_COMMENT:
                    case UrlHelper.NOTICE_LIKE_TEST:
                    case UrlHelper.NOTICE_RATE_TEST:
                        moveToShareDetail(jsonObject);
                        break;
                    case UrlHelper.NOTICE_REPLY_COMMENT:
                    case UrlHelper.NOTICE_LIKE_COMMENT:
                    case UrlHelper.NOTICE_THANK_COMMENT:
                        moveToSubComment(jsonObject);
                        break;
                    case UrlHelper.NOTICE_ORDER_REACH_TARGET:
                    case UrlHelper.NOTICE_DEPOSIT:
                    case UrlHelper.NOTICE_SHARE_PROFIT:
                        moveToWallet();
                        break;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Opens the wallet with setShowTransaction(true), clearing the other screens.
     */
    void moveToWallet() throws Exception {
        MyWalletHomeFragment myWalletHomeFragment = new MyWalletHomeFragment();
        myWalletHomeFragment.setShowTransaction(true);
        changeFragmentAndClearBackTrack(myWalletHomeFragment);
    }

    /**
     * Unwraps a data child if present, then opens the main-comment dialog for its
     * public_message_id; a missing id throws to the caller.
     */
    void moveToMainComment(JSONObject jsonObject) throws Exception {
        DialogListMainComment dialogListMainComment;
        if (jsonObject.has("data")) {
            jsonObject = jsonObject.getJSONObject("data");
        }
        dialogListMainComment = DialogListMainComment.newInstant(jsonObject.getInt("public_message_id"));
        dialogListMainComment.show(getSupportFragmentManager(), "");
    }

    /**
     * A non-zero parent_id is used as the thread to open ahead of comment_id. Example: parent_id 0
     * with comment_id 42 opens thread 42. share_id is required in either case.
     */
    void moveToSubComment(JSONObject jsonData) throws Exception {
        int mainCommentId;
        if (jsonData.has("parent_id") && jsonData.getInt("parent_id") != 0) {
            mainCommentId = jsonData.getInt("parent_id");
        } else {
            mainCommentId = jsonData.getInt("comment_id");
        }
        DialogListSubComment dialogListSubComment = DialogListSubComment.newInstant(mainCommentId, jsonData.getInt("share_id"));
        dialogListSubComment.show(getSupportFragmentManager(), "");
    }

    /**
     * Pushed onto the back stack, so the back key returns to the screen underneath.
     */
    void moveToOrderDetail(JSONObject jsonObject) throws Exception {
        changeFragment(OrderDetailFragmentFragment.newInstant(jsonObject.getInt("order_id")));
    }

    /**
     * Prefers share_id and falls back to public_message_id; if neither exists, getInt throws and
     * the redirect methods catch it.
     */
    void moveToShareDetail(JSONObject jsonObject) throws Exception {
        if (jsonObject.has("data")) {
            jsonObject = jsonObject.getJSONObject("data");
        }
        int shareId = 0;
        if (jsonObject.has("share_id")) {
            shareId = jsonObject.getInt("share_id");
        } else {
            shareId = jsonObject.getInt("public_message_id");
        }
        changeFragment(SharingDetailFragment.newInstant(shareId));
    }
    //Menu

    public void updateMenu(UserModel user) {
        // Sets views directly, so callers must be on the main thread; the payment paths call it
        // from runOnUiThread. The coin and wallet labels are a string resource, a space, then the
        // value.
        tvDisplayName.setText(user.getDisplayName());
        tvCoin.setText(getString(R.string.coin) + " " + user.getTotalPoint());
        tvWallet.setText(getString(R.string.wallet) + " " + user.getUsd() + " ");
        Glide.with(this).load(user.getAvatar()).into(imgAvatar);
    }

    /**
     * The count is stored at once and the badge is updated on the UI thread, so any thread may
     * call this. Example: 3 shows the badge with the text 3; 0 or a negative number hides it.
     */
    public void setNotify(int number) {
        notify = number;
        runOnUiThread(() -> {
            Log.e("set notify", "___notice " + number);
            if (number > 0) {
                tvNotify.setVisibility(View.VISIBLE);
                tvNotify.setText("" + number);
            } else {
                tvNotify.setVisibility(View.GONE);
            }
        });
    }

    public int getNotify() {
        Log.e("get notify", "___notice get " + notify);
        return notify;
    }

    /**
     * The keep-screen-on window flag stays until offKeepScreenOn clears it.
     */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void offKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unlike the drawer row, this does not check indexFragment or connectivity.
     */
    public void moveToOrderList(){
        changeFragmentAndClearBackTrack(new ListUserOrderFragment());
        clearBackground();
        lnMyOrder.setBackgroundResource(R.drawable.bg_item_menu_pressed);
    }

    /**
     * One listener serves every menu row, switching on the clicked view id. Most rows close the
     * drawer and do nothing when indexFragment already equals that row's value or the device is
     * offline. Otherwise they replace the content while clearing other screens, then move the
     * highlight to the row. Home and homework check only the index; the formula row checks
     * neither.
     */
    void initEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    // The avatar opens the same profile screen as the profile row and highlights
                    // that row.
                    case R.id.imgAvatar:
                        hideMenu();
                        if (indexFragment != 6 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new UserInfoFragment());
                            clearBackground();
                            lnProfile.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    case R.id.lnFreeCoin:
                        hideMenu();
                        if (indexFragment != 7 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new MycoinFragment());
                            clearBackground();
                            lnFreeCoin.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    case R.id.lnFreeTrail:
                        hideMenu();
                        if (indexFragment != 10 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new FreeTrailFragment());
                            clearBackground();
                            lnFreeTrail.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    case R.id.lnHome:
                        hideMenu();
                        if (indexFragment != 1) {
                            clickHome();
                        }
                        break;
                    case R.id.lnHomeWork:
                        hideMenu();
                        if (indexFragment != 14) {
                            clickHomeWork();
                        }
                        break;
                    case R.id.lnGiftCode:
                        hideMenu();
                        if (indexFragment != 8 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new GiftCodeFragment());
                            clearBackground();
                            lnGiftCode.setBackgroundResource(R.drawable.bg_item_menu_pressed);

                        }
                        break;
                    // Guide opens a dialog that can't be cancelled over the current screen instead
                    // of swapping screens.
                    case R.id.lnGuide:
                        hideMenu();
                        if (indexFragment != 12 && Utils.isOnline(HomeActivity.this)) {
                            GuideUserDialog guideUserDialog = new GuideUserDialog();
                            guideUserDialog.setCancelable(false);
                            guideUserDialog.show(getSupportFragmentManager(), "hello");
                        }
                        break;
                    // When offline, a logout click does nothing, not even closing the drawer.
                    // Otherwise the drawer is locked while the confirmation is open. Cancelling
                    // unlocks it; confirming calls the logout API and turns off Smart Lock auto
                    // sign-in.
                    case R.id.lnLogout:
                        if (Utils.isOnline(HomeActivity.this)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.click_logout).convertToJson(), HomeActivity.this);
                            hideMenu();
                            clearBackground();
                            lnHome.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                            lockSwipeMenu();


                            InteractConfirmDialog confirmDialog = new InteractConfirmDialog() {
                                @Override
                                public void onOkClick() {
                                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_logout).convertToJson(), HomeActivity.this);
                                    callLogoutApi();
                                    if (mCredentialsClient != null) {
                                        mCredentialsClient.disableAutoSignIn();
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.cancel_logout).convertToJson(), HomeActivity.this);
                                    unlockSwipeMenu();
                                }
                            };
                            String message = getString(R.string.logoutMessage);
                            ConfirmDialog.NewInstanst(message, confirmDialog).show(getSupportFragmentManager(), "");
                        }
                        break;
                    case R.id.lnMyFollow:
                        hideMenu();
                        if (indexFragment != 13 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new FollowingHomeFragment());
                            clearBackground();
                            lnMyFriend.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    case R.id.lnMyOrder:
                        hideMenu();
                        if (indexFragment != 3 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new ListUserOrderFragment());
                            clearBackground();
                            lnMyOrder.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    // The screen depends on sync state: after sync the submitted list opens,
                    // otherwise the locally stored tests.
                    case R.id.lnMyTest:
                        hideMenu();
                        if (indexFragment != 4 && Utils.isOnline(HomeActivity.this)) {
                            if (syncDataSuccess) {
                                Log.e("syncDataSuccess", "true");
                                changeFragmentAndClearBackTrack(new ListTestSubmit());
                            } else {
                                Log.e("syncDataSuccess", "false");
                                changeFragmentAndClearBackTrack(new ListLocalTestFragment());
                            }
                            clearBackground();
                            lnMyTest.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    case R.id.lnNotify:
                        hideMenu();

                        if (Utils.isOnline(HomeActivity.this)) {
                            moveToNotify();
                        }
                        break;

                    case R.id.lnProfile:
                        hideMenu();
                        if (indexFragment != 6 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new UserInfoFragment());
                            clearBackground();
                            lnProfile.setBackgroundResource(R.drawable.bg_item_menu_pressed);
                        }
                        break;
                    // Forces the premium dialog, so it shows even for users with more than 7
                    // monthly days.
                    case R.id.lnRemoveAds:
                        hideMenu();
                        if (indexFragment != 11 && Utils.isOnline(HomeActivity.this)) {
                            showWarningPremiumVersion(true);

                        }
                        break;
                    case R.id.lnSocialSharing:
                        hideMenu();
                        if (indexFragment != 2 && Utils.isOnline(HomeActivity.this)) {
                            clickSocialSharing();
                        }
                        break;
                    // No connectivity or index check; linkToFormulaApp handles the case where the
                    // app is not installed.
                    case R.id.lnSpeakingFormula:
                        hideMenu();
                        linkToFormulaApp();
                        break;
                    case R.id.lnWallet:
                        hideMenu();
                        if (indexFragment != 5 && Utils.isOnline(HomeActivity.this)) {
                            changeFragmentAndClearBackTrack(new MyWalletHomeFragment());
                            clearBackground();
                            lnWallet.setBackgroundResource(R.drawable.bg_item_menu_pressed);

                        }
                        break;
                }
            }
        };
        // A row handled by the switch but not registered here never reaches it.
        lnSocialSharing.setOnClickListener(onClickListener);
        lnLogout.setOnClickListener(onClickListener);
        lnMyTest.setOnClickListener(onClickListener);
        lnHome.setOnClickListener(onClickListener);
        lnSpeakingFormula.setOnClickListener(onClickListener);
        lnMyOrder.setOnClickListener(onClickListener);
        lnProfile.setOnClickListener(onClickListener);
        lnNotify.setOnClickListener(onClickListener);
        lnWallet.setOnClickListener(onClickListener);
        lnFreeCoin.setOnClickListener(onClickListener);
        lnFreeTrail.setOnClickListener(onClickListener);
        lnGiftCode.setOnClickListener(onClickListener);
        lnRemoveAds.setOnClickListener(onClickListener);
        imgAvatar.setOnClickListener(onClickListener);
        lnGuide.setOnClickListener(onClickListener);
        lnMyFriend.setOnClickListener(onClickListener);
        lnHomeWork.setOnClickListener(onClickListener);
    }

    /**
     * Has no connectivity check of its own; the drawer row checks before calling it.
     */
    public void moveToNotify() {
        if (indexFragment != 9) {
            changeFragmentAndClearBackTrack(new ListNotifyFragment());
            clearBackground();
            lnNotify.setBackgroundResource(R.drawable.bg_item_menu_pressed);
        }
    }

    public void moveToFreCoin(){
        if (indexFragment != 7) {
            changeFragmentAndClearBackTrack(new MycoinFragment());
            clearBackground();
            lnFreeCoin.setBackgroundResource(R.drawable.bg_item_menu_pressed);
        }
    }

    /**
     * Compares the stored gold against the removal price from app config. Example: 150 gold with a
     * price of 100 asks for confirmation and then calls updateVip. 80 gold shows the shortfall
     * with a button that opens the free-gold screen instead. Each choice in either dialog is
     * logged.
     */
    void onRemoveAdClick() {
        UserModel userModel = new UserModel();
        userModel.getDataFromShare(this);
        if (userModel.getTotalPoint() >= ShareUtils.getRemoveAdGold(this)) {
            ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst(getString(R.string.goldRequire) + " " + ShareUtils.getRemoveAdGold(this) + " " + getString(R.string.removeAdsConfirm), new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.remove_ad_dialog_click_ok).convertToJson(), HomeActivity.this);

                    updateVip();
                }

                @Override
                public void onCancelClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.remove_ad_dialog_click_later).convertToJson(), HomeActivity.this);
                }
            });
            confirmDialog.setDataText(getString(R.string.continueAction), getString(R.string.later), getString(R.string.removeAds));
            confirmDialog.show(getSupportFragmentManager(), "");
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_remove_ad_dialog).convertToJson(), HomeActivity.this);
        } else {
            ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst(getString(R.string.goldRequire) + " " + ShareUtils.getRemoveAdGold(this) + " " + getString(R.string.removeAdsFail), new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.remove_ad_dialog_click_freegold).convertToJson(), HomeActivity.this);

                    moveToFreCoin();
                }

                @Override
                public void onCancelClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.remove_ad_dialog_click_later).convertToJson(), HomeActivity.this);

                }
            });
            confirmDialog.setDataText(getString(R.string.freeCoin), getString(R.string.later), getString(R.string.removeAds));
            confirmDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Log entry for the current updateVip call; each call replaces it and the callbacks fill in
     * the outcome.
     */
    LogApiModel logApi72;

    /**
     * Posts an empty form with the stored authorization. showLoading sets the view directly, so
     * this must start on the main thread.
     */
    void updateVip() {
        logApi72 = new LogApiModel(LogActionName.CALL_API + LogActionName.update_vip1);
        logApi72.addData(LogActionName.URL, "https://backend.example/me/update-vip-1");
        showLoading();
        RequestBody requestBody = new FormBody.Builder()
                .build();
        String url = "https://backend.example/me/update-vip-1";
        ConnectUtils.connectApiWithHeader(requestBody, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showErrorDialog();
                        logApi72.setStatus(LogActionName.FAIL);
                        logApi72.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi72.convertToJson(), HomeActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread; parsing and view work then move to the
                // UI thread.
                String data = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi72.addData(LogActionName.RESPONSE, data);
                            Log.e("Success", "___" + data);
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi72.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi72.convertToJson(), HomeActivity.this);

                                // Applies the change locally: vip becomes 1, the price is
                                // subtracted from the stored gold, and the menu is refreshed.
                                // Example: 150 gold with a price of 100 leaves 50.
                                UserModel userModel = new UserModel();
                                userModel.getDataFromShare(HomeActivity.this);
                                userModel.setVip(1);
                                userModel.setTotalPoint(userModel.getTotalPoint() - ShareUtils.getRemoveAdGold(HomeActivity.this));
                                userModel.saveDataToShare(HomeActivity.this);
                                updateMenu(userModel);
                                hideBanner();
                                Utils.showShortToast(HomeActivity.this, getString(R.string.removeAdSucess));
                            } else {
                                logApi72.setStatus(LogActionName.ERROR);
                                logApi72.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi72.convertToJson(), HomeActivity.this);

                                showErrorDialog(jsonObject.getString("messages"));
                            }
                            // Hides the spinner after either status branch.
                            hideLoading();
                        } catch (Exception e) {

                            showErrorDialog();
                            logApi72.setStatus(LogActionName.EXCEPTION);
                            logApi72.setMessage("fail 2" + e.getMessage());
                            logApi72.addException(e);
                            LogUtils.writeToFileLog(logApi72.convertToJson(), HomeActivity.this);

                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(this));
    }

    /**
     * Billing client initialised in onCreate; initBillingResult adds the callback that routes
     * completed purchases.
     */
    GoogleBillingPresenter billingPresenter = new GoogleBillingPresenter();

    public GoogleBillingPresenter getBillingPresenter() {
        return billingPresenter;
    }

    public void setBillingPresenter(GoogleBillingPresenter billingPresenter) {
        this.billingPresenter = billingPresenter;
    }

    /**
     * Routes each successful purchase by SKU: the two VIP subscription SKUs compared below go to
     * verifyPaymentMonthVip, every other SKU to verifyPayment. Local state therefore changes only
     * after the server confirms. A failed purchase, or an exception while registering, is logged
     * and shows the payment survey dialog.
     */
    private void initBillingResult() {
        try {
            billingPresenter.addCallBack(new BillingCallBack() {
                @Override
                public void onPaySuccess(String sku, String purchaseToken, String payload) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.pay_iap_success).convertToJson(), getBaseContext());
                    sendFirebaseLog("WALLET_IAP_CREATE_ORDER_SUCCESS", purchaseToken);
                    if (sku.equalsIgnoreCase("com.icorrect.vip_month") || sku.equalsIgnoreCase("com.icorrect.vip_year")) {
                        sendFirebaseLog("ACTION_IAP_PAY_VIP", purchaseToken);
                        verifyPaymentMonthVip(purchaseToken, payload, sku);
                    } else {
                        sendFirebaseLog("ACTION_IAP_PAY_DIAMOND", purchaseToken);
                        verifyPayment(purchaseToken, payload, sku);
                    }
                }

                @Override
                public void onPayFail() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.pay_iap_fail).convertToJson(), getBaseContext());
                    sendFirebaseLog("WALLET_IAP_CREATE_ORDER_FAIL", "");
                    SurveyPaymentDialog.NewInstanst().show(getSupportFragmentManager(), "");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogApiModel log = new LogApiModel(LogActionName.pay_iap_exception);
            log.addException(e);
            LogUtils.writeToFileLog(log.convertToJson(), getBaseContext());
            SurveyPaymentDialog.NewInstanst().show(getSupportFragmentManager(), "");

        }
    }

    /**
     * Listeners added through setDepositCallBack; each one receives the new dollar balance after a
     * verified deposit.
     */
    List<InteractWallet> listDepositCallBack = new ArrayList<>();
    /**
     * Shared by verifyPayment and verifyPaymentMonthVip; each call replaces it with its own entry.
     */
    LogApiModel logApi60;

    /**
     * Sends the purchase token, SKU, payload, platform and installed version name to the server
     * from a new thread; the spinner is shown first, on the caller's thread. If the package lookup
     * fails, the version sent is unknow.
     */
    void verifyPayment(String purchaseToken, String payload, String sku) {
        logApi60 = new LogApiModel(LogActionName.CALL_API + LogActionName.check_pay_iap);
        logApi60.addData(LogActionName.URL, "https://backend.example/api/v1/google-iap/check-with-google-v3");
        logApi60.addData("iap_token", purchaseToken);
        logApi60.addData("package", sku);
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String infor = "unknow";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    infor = version;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RequestBody requestBody = new FormBody.Builder()
                        .add("iap_token", purchaseToken)
                        .add("package", sku)
                        .add("payload", payload)
                        .add("os", "android")
                        .add("app_version", infor)
                        .build();
                String url = "https://backend.example/api/v1/google-iap/check-with-google-v3";
                ConnectUtils.connectApiWithHeader(requestBody, url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("data", "___Succes " + e.getMessage());
                                sendFirebaseLog("WALLET_IAP_DEPOSIT_FAIL", e.getMessage());
                                hideLoading();
                                logApi60.setStatus(LogActionName.FAIL);
                                logApi60.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);
                                showErrorDialog(getResources().getString(R.string.payIapFail));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread; all view work is posted
                        // below.
                        String data = response.body().string();
                        Log.e("data", "___Succes " + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi60.addData(LogActionName.RESPONSE, data);
                                hideLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        // On success, the deposit flag is saved, the server's
                                        // dollar balance replaces the stored one, the menu is
                                        // refreshed and each registered deposit listener gets the
                                        // balance. Example: user_usd 12.5 shows 12.5 in the wallet
                                        // label.
                                        ShareUtils.saveIsDepositSuccess(HomeActivity.this, true);
                                        logApi60.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);

                                        // From here on, data names the response's data object; on
                                        // the line above, data was still the response text.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        UserModel userModel = new UserModel();
                                        userModel.getDataFromShare(HomeActivity.this);
                                        userModel.setUsd(data.getDouble("user_usd"));
                                        userModel.saveDataToShare(getBaseContext());
                                        Utils.showShortToast(getBaseContext(), data.getString("messages"));
                                        updateMenu(userModel);

                                        sendFirebaseLog("WALLET_IAP_DEPOSIT_SUCCESS", data.getDouble("user_usd") + "");

                                        if (listDepositCallBack.size() > 0) {
                                            for (int i = 0; i < listDepositCallBack.size(); i++) {
                                                listDepositCallBack.get(i).onPaySucess(userModel.getUsd());
                                            }

                                        }
                                    } else {
                                        logApi60.setStatus(LogActionName.ERROR);
                                        logApi60.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);
                                        showErrorDialog(jsonObject.getString("messages"));
                                        sendFirebaseLog("WALLET_IAP_DEPOSIT_FAIL", jsonObject.getString("messages"));

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    logApi60.setStatus(LogActionName.EXCEPTION);
                                    logApi60.setMessage("fail 2" + e.getMessage());
                                    logApi60.addException(e);
                                    LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);

                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(HomeActivity.this));
            }
        }).start();
    }

    /**
     * Same flow as verifyPayment, sent to the subscription endpoint. On success, vip becomes 2 and
     * the monthly days become the server's total, so showBanner and showFullAds start returning
     * early.
     */
    void verifyPaymentMonthVip(String purchaseToken, String payload, String sku) {
        logApi60 = new LogApiModel(LogActionName.CALL_API + LogActionName.check_pay_vip_month);
        logApi60.addData(LogActionName.URL, "https://backend.example/api/v1/google-iap/update-monthly-vip-v3");
        logApi60.addData("iap_token", purchaseToken);
        logApi60.addData("package", sku);
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String infor = "unknow";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    infor = version;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = new FormBody.Builder()
                        .add("iap_token", purchaseToken)
                        .add("package", sku)
                        .add("payload", payload)
                        .add("os", "android")
                        .add("app_version", infor)

                        .build();
                String url = "https://backend.example/api/v1/google-iap/update-monthly-vip-v3";
                ConnectUtils.connectApiWithHeader(requestBody, url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("data", "___Succes " + e.getMessage());
                                sendFirebaseLog("ACTION_BUY_MONTH_VIP_FAIL", e.getMessage());

                                hideLoading();
                                logApi60.setStatus(LogActionName.FAIL);
                                logApi60.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);

                                showErrorDialog(getResources().getString(R.string.payIapFail));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();

                        Log.e("data", "___Success " + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi60.addData(LogActionName.RESPONSE, data);

                                hideLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        logApi60.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);

                                        JSONObject dataVip = jsonObject.getJSONObject("data");
                                        UserModel userModel = new UserModel();
                                        userModel.getDataFromShare(HomeActivity.this);
                                        // Example: a total of 30 stores 30 monthly days with vip
                                        // 2, so getVip() >= 2 and getMonthlyVip() > 0 both hold
                                        // and ads are skipped.
                                        userModel.setMonthlyVip(dataVip.getInt("total"));
                                        userModel.setVip(2);
                                        userModel.saveDataToShare(getBaseContext());
                                        Utils.showShortToast(getBaseContext(), dataVip.getString("messages"));
                                        updateMenu(userModel);
                                        sendFirebaseLog("WALLET_IAP_DEPOSIT_SUCCESS", dataVip.getDouble("user_usd") + "");
                                        // Calls onUnlockSuccess on the registered screen, if any
                                        // screen has registered one.
                                        if (interactUnlockFragment != null) {
                                            interactUnlockFragment.onUnlockSuccess();
                                        }

                                    } else {
                                        logApi60.setStatus(LogActionName.ERROR);
                                        logApi60.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);

                                        showErrorDialog(jsonObject.getString("messages"));
                                        sendFirebaseLog("ACTION_BUY_MONTH_VIP_FAIL", jsonObject.getString("messages"));

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    logApi60.setStatus(LogActionName.EXCEPTION);
                                    logApi60.setMessage("fail 2" + e.getMessage());
                                    logApi60.addException(e);
                                    LogUtils.writeToFileLog(logApi60.convertToJson(), HomeActivity.this);

                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(HomeActivity.this));
            }
        }).start();
    }

    //Login facebook
    CallbackManager callBackManage;

    public CallbackManager getFacebookCallBackManager() {
        return callBackManage;
    }

    /**
     * The callback manager must exist before any Facebook login starts, because onActivityResult
     * passes every result to it.
     */
    void initFacebookLogIn() {
        FacebookSdk.sdkInitialize(this);
        callBackManage = CallbackManager.Factory.create();
    }

    //Login google
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Requests an ID token, the email and the Drive app-data scope on top of the default sign-in
     * options.
     */
    void initSignIn() {
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build());
    }

    /**
     * The result comes back through onActivityResult under RC_SIGN_IN.
     */
    public void signInGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
    }

    /**
     * Sets visibility directly, so call it on the main thread; hideLoading posts itself and can be
     * called from any thread.
     */
    public void showLoading() {
        rlLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pops one entry, and only when the back stack is not empty.
     */
    public void popBackStrack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Pops the whole back stack, replaces the container content and unlocks the drawer, all on the
     * UI thread; sign-in, sign-out and home setup use it to restart the flow. Any exception, such
     * as committing after state has been saved, is printed and ignored.
     */
    public void clearReplaceFragment(Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHideKeyboard hideKeyboard = new DialogHideKeyboard(HomeActivity.this);
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the
                    // replacement as the only screen.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.lnHomeContainer, fragment);
                    fragmentTransaction.commit();
                    unlockSwipeMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds without replacing and commits on the caller's thread; onCreate uses it for the first
     * screen while the container is empty.
     */
    public void addFragment(Fragment fragment) {
        currentFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.lnHomeContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * On the UI thread, it removes every fragment the manager holds, each in its own transaction,
     * then replaces the container with the new fragment. It removes fragments rather than popping
     * the back stack.
     */
    public void changeFragmentAndClearBackTrack(Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHideKeyboard hideKeyboard = new DialogHideKeyboard(HomeActivity.this);

                currentFragment = fragment;
                FragmentManager fragmentManager = getSupportFragmentManager();

                List<Fragment> listFragment = fragmentManager.getFragments();

                if (listFragment.size() > 0) {
                    for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                        if (listFragment.get(i) != null) {
                            fragmentManager.beginTransaction().remove(listFragment.get(i)).commit();
                        }
                    }
                }
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.lnHomeContainer, fragment);

                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Replaces without adding to the back stack, so back does not return to the old screen.
     */
    public void changeFragmentWithOutBackTrack(Fragment fragment) {
        currentFragment = fragment;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogHideKeyboard hideKeyboard = new DialogHideKeyboard(HomeActivity.this);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.lnHomeContainer, fragment);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Adds the replacement to the back stack, so the first branch of onKeyDown can pop back to the
     * previous screen.
     */
    public void changeFragment(Fragment fragment) {
        currentFragment = fragment;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHideKeyboard hideKeyboard = new DialogHideKeyboard(HomeActivity.this);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.lnHomeContainer, fragment);
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Reloads the user from storage before opening; the menu labels change only through
     * updateMenu.
     */
    public void showMenu() {
        user.getDataFromShare(this);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_menu).convertToJson(), this);

        drawerLayout.openDrawer(Gravity.START);
    }

    public void hideMenu() {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.hide_menu).convertToJson(), this);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes; posted to the UI thread.
     */
    public void lockSwipeMenu() {
        runOnUiThread(() -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
    }

    public void unlockSwipeMenu() {
        runOnUiThread(() -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED));
    }

    /**
     * Generic error dialog, posted so network callbacks can call it from any thread.
     */
    public void showErrorDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorDialog errorDialog = new ErrorDialog();
                    errorDialog.show(getSupportFragmentManager(), "");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as above, showing the given message text.
     */
    public void showErrorDialog(String message) {
        runOnUiThread(() -> {
            try {
                ErrorDialog errorDialog = ErrorDialog.NewInstanst(message);
                errorDialog.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Clears the stored user and signs out of Google and Facebook, ignoring any failure. It then
     * resets to a fresh sign-in screen with an empty back stack and empties the follower list, so
     * the next sign-in fetches it again.
     */
    public void signOut() {
        UserModel.clearData(this);

        try {
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
            }
        } catch (Exception e) {

        }
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {

        }
        signInFragment = SignInFragment.newInstant();
        clearReplaceFragment(signInFragment);
        listFollower.clear();
    }


    /**
     * Log entry for the current app-config request.
     */
    LogApiModel logApi19;

    /**
     * Fetches app config without authorization and copies each field into shared storage for other
     * screens to read. The data object is read before the status is checked, and every field uses
     * a getter that throws when its key is missing. Earlier values stay saved; later ones and the
     * version check are skipped, and the exception is logged.
     */
    void loadAppConFig() {
        logApi19 = new LogApiModel(LogActionName.CALL_API + LogActionName.App_config);
        logApi19.addData(LogActionName.URL, "https://backend.example/api/v1/ielts-test/app-config");
        ConnectUtils.connectGetApi("https://backend.example/api/v1/ielts-test/app-config", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    logApi19.setStatus(LogActionName.FAIL);

                    Log.e("", "___app_config fail  " + e.getMessage());
                    logApi19.setMessage("fail " + e.getMessage());
                    LogUtils.writeToFileLog(logApi19.convertToJson(), HomeActivity.this);

                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String data = response.body().string();
                    logApi19.addData(LogActionName.RESPONSE, data);

                    Log.e("appCOnfig", "___appconfig " + data);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // The status only sets the log outcome; the storage below runs for an error
                    // status too, as long as data parses.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        logApi19.setStatus(LogActionName.SUCCESS);
                    } else {
                        logApi19.setStatus(LogActionName.ERROR);
                        logApi19.setMessage(jsonObject.getString("messages"));

                    }
                    LogUtils.writeToFileLog(logApi19.convertToJson(), HomeActivity.this);

                    ShareUtils.saveIntroducePart2(HomeActivity.this, dataObject.getString("introduce_part_2"));
                    ShareUtils.saveEndOfTakeNote(HomeActivity.this, dataObject.getString("end_of_take_note"));
                    ShareUtils.saveEndOfTest(HomeActivity.this, dataObject.getString("end_of_test"));
                    ShareUtils.saveCountryLink(HomeActivity.this, dataObject.getString("country_flag_link"));
                    ShareUtils.saveCountryList(HomeActivity.this, dataObject.getString("country"));
                    ShareUtils.saveFileDomain(HomeActivity.this, dataObject.getString("file_domain"));
                    JSONArray jsonArrayTestOption = dataObject.getJSONArray("test_option");
                    ShareUtils.saveTestOption(HomeActivity.this, jsonArrayTestOption.toString());
                    ShareUtils.saveShareLink(HomeActivity.this, dataObject.getString("sharing_link"));
                    ShareUtils.saveThankPoint(HomeActivity.this, dataObject.getString("thank_point"));
                    ShareUtils.saveTermOfUse(HomeActivity.this, dataObject.getString("term_of_use"));
                    ShareUtils.saveShowBank(HomeActivity.this, dataObject.getInt("show_bank"));
                    ShareUtils.saveSharePolicy(HomeActivity.this, dataObject.getString("sharing_policy"));
                    ShareUtils.saveTrialServiceExplain(HomeActivity.this, dataObject.getString("trial_service_explain"));
                    ShareUtils.saveTrialServiceCoin(HomeActivity.this, dataObject.getString("trial_service_coin"));
                    ShareUtils.saveHideService(HomeActivity.this, dataObject.getString("is_hide_service"));
                    ShareUtils.saveRemoveAdGold(HomeActivity.this, dataObject.getInt("remove_ads_gold"));
                    ShareUtils.saveHideTrialService(HomeActivity.this, dataObject.getString("hide_trial_service"));
                    ShareUtils.saveViewCorrectionGold(HomeActivity.this, dataObject.getInt("view_correction_gold"));
                    ShareUtils.saveDefaultVideoUrl(HomeActivity.this, dataObject.getString("default_video"));
                    ShareUtils.saveCurrentVersion(HomeActivity.this, dataObject.getString("current_version"));
                    ShareUtils.saveRequireUpdateVersion(HomeActivity.this, dataObject.getString("require_update_version"));
                    ShareUtils.saveGoldEachFollow(HomeActivity.this, dataObject.getInt("gold_of_each_follower"));
                    ShareUtils.saveLimitFollow(HomeActivity.this, dataObject.getInt("limit_of_follow"));
                    ShareUtils.saveLogUrl(HomeActivity.this, dataObject.getString("log_url"));
                    ShareUtils.saveSecretKey(HomeActivity.this, dataObject.getString("secretkey"));
                    ShareUtils.saveShowSurveyFinishTest(HomeActivity.this, dataObject.getInt("show_survey_not_finished_test"));
                    ShareUtils.saveGoldSurveyFinishTest(HomeActivity.this, dataObject.getInt("survey_not_finished_test_gold"));
                    ShareUtils.saveTargetExplain(HomeActivity.this, dataObject.getString("target_explain"));
                    ShareUtils.saveAchievement(HomeActivity.this, dataObject.getString("achievement_empty"));
                    ShareUtils.saveAutoShowSigninGG(HomeActivity.this, dataObject.getInt("is_auto_show_gg_signin"));
                    ShareUtils.saveConfirmOrderMessage(HomeActivity.this, dataObject.getString("create_order_message"));
                    ShareUtils.savePaymentFailSurvey(HomeActivity.this, dataObject.getString("pay_fail_survey"));
                    ShareUtils.saveDiamondDefautPack(HomeActivity.this, dataObject.getString("diamond_default_pack"));
                    ShareUtils.saveRuleGetFreeDay(HomeActivity.this, dataObject.getString("free_vip_day"));
                    ShareUtils.saveRuleGetFreeDiamond(HomeActivity.this, dataObject.getString("free_diamond"));
                    ShareUtils.saveShowInviteForVip(HomeActivity.this, dataObject.getString("is_show_invite_for_vip"));
                    ShareUtils.saveShowInviteForDiamond(HomeActivity.this, dataObject.getString("is_show_invite_for_diamond"));
                    ShareUtils.saveIsCallExp(HomeActivity.this, dataObject.getInt("is_call_exp"));
                    ShareUtils.saveMailToCallExp(HomeActivity.this, dataObject.getString("mail_to_call_exp"));
                    ShareUtils.saveShowFormula(HomeActivity.this, dataObject.getInt("is_show_formula"));
                    ShareUtils.saveShowDiamondDefautPack(HomeActivity.this, dataObject.getInt("show_diamond_default") == 1);
                    ShareUtils.savePremiumContent(HomeActivity.this, dataObject.getString("premium_version_content"));
                    ShareUtils.saveIsShowLoginFacebook(HomeActivity.this, dataObject.getInt("is_show_facebook_login") != 0);
                    // The reminder time is written only while the stored value is -1, so any other
                    // stored value is kept.
                    if (ShareUtils.getReminderTime(getBaseContext()) == -1) {
                        ShareUtils.saveReminderTime(HomeActivity.this, dataObject.getInt("reminder_time"));
                    }
                    ShareUtils.saveShortAnswerMessage(HomeActivity.this, dataObject.getString("short_answer_message"));
                    ShareUtils.saveShortAnswerGuild(HomeActivity.this, dataObject.getString("short_answer_guide"));
                    ShareUtils.saveMinAnswerTime(HomeActivity.this, dataObject.getInt("min_answer_time"));
                    // The version check runs last, after current_version and
                    // require_update_version have been stored.
                    updateNewVersion();
                } catch (Exception e) {
                    e.printStackTrace();

                    logApi19.setStatus(LogActionName.EXCEPTION);
                    logApi19.setMessage("fail 2" + e.getMessage());
                    logApi19.addException(e);
                    LogUtils.writeToFileLog(logApi19.convertToJson(), HomeActivity.this);

                }
            }
        });
    }

    LogApiModel logApi3;

    /**
     * Posts an empty authorized form to log out on the server. Local sign-out happens only when
     * the server reports success. Every other path unlocks the drawer that the logout click locked
     * and shows an error.
     */
    void callLogoutApi() {
        logApi3 = new LogApiModel(LogActionName.CALL_API + LogActionName.logout);
        logApi3.addData(LogActionName.URL, "https://backend.example/auth/logout");
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody requestBody = new FormBody.Builder().build();
                String url = "https://backend.example/auth/logout";
                ConnectUtils.connectApiWithHeader(requestBody, url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // These helpers post to the UI thread themselves, which is why they can be
                        // called straight from the callback thread.
                        hideLoading();
                        unlockSwipeMenu();
                        showErrorDialog();
                        logApi3.setStatus(LogActionName.FAIL);
                        logApi3.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi3.convertToJson(), HomeActivity.this);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String data = response.body().string();
                            logApi3.addData(LogActionName.RESPONSE, data);

                            JSONObject jsonObject = new JSONObject(data);
                            hideLoading();
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi3.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi3.convertToJson(), HomeActivity.this);

                                // signOut changes fragments and views, so it is posted to the UI
                                // thread.
                                runOnUiThread(() -> signOut());
                            } else {
                                unlockSwipeMenu();
                                showErrorDialog(jsonObject.getString("messages"));
                                logApi3.setStatus(LogActionName.ERROR);
                                logApi3.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi3.convertToJson(), HomeActivity.this);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            unlockSwipeMenu();
                            showErrorDialog();
                            logApi3.setStatus(LogActionName.EXCEPTION);
                            logApi3.setMessage("fail 2" + e.getMessage());
                            logApi3.addException(e);
                            LogUtils.writeToFileLog(logApi3.convertToJson(), HomeActivity.this);

                        }
                    }
                }, ShareUtils.getAuthorization(getBaseContext()));
            }
        }).start();
    }

    public boolean checkInternet() {
        return true;
    }

    /**
     * Only RECORD_AUDIO decides what happens here. If it is missing and a rationale is due, the
     * explain dialog is shown. If it is missing with no rationale, audio and storage are requested
     * together under PERMISION_RECORD_AND_STOTARE. If audio is already granted, nothing is
     * requested even when storage is missing. Returns true on every path.
     */
    public boolean checkPermission() {
        Boolean isGrantedMic = false;
        Boolean isShowExplain = false;
        // nếu chưa được cấp quyền thì tiến hành cấp quyền
        int permissionStatus1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permissionStatus1 != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                // show permission explain
                PermissionExplainDialog permissionExplainDialog = new PermissionExplainDialog();
                permissionExplainDialog.show(getSupportFragmentManager(), "");
                isShowExplain = true;
            }
        } else {
            isGrantedMic = true;
        }
        if (!isShowExplain && !isGrantedMic) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, UrlHelper.PERMISION_RECORD_AND_STOTARE);
        }
        return true;
    }

    /**
     * Opens home only when both storage write and audio recording are granted. If either is
     * missing it returns false, and the check runs again on the next resume or permission result.
     */
    private boolean checkPermissionResult() {
        Boolean isGrantedExternal = false;
        Boolean isGrantedAudioRecord = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            isGrantedExternal = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            return false;
        } else {
            isGrantedAudioRecord = true;
        }
        if (isGrantedExternal && isGrantedAudioRecord) {
            Log.e("dev", "init_home_frag lan 2");
            initHomeFragment();
            return true;
        }
        return false;

    }

    /**
     * A callback added twice receives each result twice, and one removeFragmentCallBack call
     * removes only one copy.
     */
    public void addFragmentCallBack(InteractFragment fragment) {
        listFragmentCallBack.add(fragment);
    }

    public void removeFragmentCallBack(InteractFragment fragment) {
        listFragmentCallBack.remove(fragment);
    }


    /**
     * Called by the sign-in screen. Inside the runnable the parameter is shadowed, so the user is
     * reread from shared storage, which must already hold the signed-in account. On the UI thread
     * it logs the socket in, runs the permission check and home setup, then calls
     * PaymentPresenter.getListUsd.
     */
    public void onSignInSucess(UserModel userModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSignedIn = true;
                UserModel userModel = UserModel.getUserFromShare(HomeActivity.this);
                handlerSocketWhenSigningSuccess(userModel);
                if (checkPermission()) {
                    initHomeFragment();
                } else {
                    clearReplaceFragment(new PermissionRequireFragment());
                }
                PaymentPresenter.getListUsd(HomeActivity.this);
            }
        });


    }

    InteractBuyGiftCode buyGiftCodeCallBack;

    public InteractBuyGiftCode getBuyGiftCodeCallBack() {
        return buyGiftCodeCallBack;
    }

    public void setBuyGiftCodeCallBack(InteractBuyGiftCode buyGiftCodeCallBack) {
        this.buyGiftCodeCallBack = buyGiftCodeCallBack;
    }

    InteractWallet depositCallBack;

    public InteractWallet getDepositCallBack() {
        return depositCallBack;
    }

    /**
     * Adds to listDepositCallBack rather than setting depositCallBack; take the listener out with
     * removeDepositCallBack when it goes away.
     */
    public void setDepositCallBack(InteractWallet depositCallBack) {
        listDepositCallBack.add(depositCallBack);
    }

    public void removeDepositCallBack(InteractWallet depositCallBack) {
        listDepositCallBack.remove(depositCallBack);
    }


    InteractSocialSharing socialSharingCallback;

    public InteractSocialSharing getSocialSharingCallback() {
        return socialSharingCallback;
    }

    public void setSocialSharingCallback(InteractSocialSharing socialSharingCallback) {
        this.socialSharingCallback = socialSharingCallback;
    }

    InteractTestFollow testFollowCallback;

    public InteractTestFollow getTestFollowCallback() {
        return testFollowCallback;
    }

    public void setTestFollowCallback(InteractTestFollow testFollowCallback) {
        this.testFollowCallback = testFollowCallback;
    }

    InteractSearchCountry interactSearchCountry;

    public InteractSearchCountry getInteractSearchCountry() {
        return interactSearchCountry;
    }

    public void setInteractSearchCountry(InteractSearchCountry interactSearchCountry) {
        this.interactSearchCountry = interactSearchCountry;
    }

    public int getIndexFragment() {
        return indexFragment;
    }

    /**
     * Fragments call this as they appear; the drawer guards and onKeyDown rely on it being
     * current.
     */
    public void setIndexFragment(int indexFragment) {
        this.indexFragment = indexFragment;
    }

    public boolean isCheckCropVisible() {
        return checkCropVisible;
    }

    public void setCheckCropVisible(boolean checkCropVisible) {
        this.checkCropVisible = checkCropVisible;
    }

    public boolean isCheckShowTrial() {
        return checkShowTrial;
    }

    public void setCheckShowTrial(boolean checkShowTrial) {
        this.checkShowTrial = checkShowTrial;
    }

    /**
     * Resets the highlight on 13 rows; the guide, speaking formula, logout and new-message views
     * keep their backgrounds.
     */
    public void clearBackground() {
        lnHome.setBackgroundResource(R.drawable.bg_item_menu);
        lnHomeWork.setBackgroundResource(R.drawable.bg_item_menu);
        lnSocialSharing.setBackgroundResource(R.drawable.bg_item_menu);
        lnMyOrder.setBackgroundResource(R.drawable.bg_item_menu);
        lnMyTest.setBackgroundResource(R.drawable.bg_item_menu);
        lnWallet.setBackgroundResource(R.drawable.bg_item_menu);
        lnProfile.setBackgroundResource(R.drawable.bg_item_menu);
        lnFreeCoin.setBackgroundResource(R.drawable.bg_item_menu);
        lnGiftCode.setBackgroundResource(R.drawable.bg_item_menu);
        lnNotify.setBackgroundResource(R.drawable.bg_item_menu);
        lnFreeTrail.setBackgroundResource(R.drawable.bg_item_menu);
        lnRemoveAds.setBackgroundResource(R.drawable.bg_item_menu);
        lnMyFriend.setBackgroundResource(R.drawable.bg_item_menu);

    }

    /**
     * Moves only the highlight to the free-gold row; the screen stays as it is.
     */
    public void clearAndGoFreecoin() {
        clearBackground();
        lnFreeCoin.setBackgroundResource(R.drawable.bg_item_menu_pressed);
    }


    /**
     * Posted to the scroll view so it runs after any pending layout.
     */
    public void scrollUp() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);

            }
        });
    }


    /**
     * Compares the installed versionName with the configured current version part by part. Dots
     * become underscores and the shorter list is padded with zeros. Example: installed 1.2 against
     * config 1.10 gives [1,2] and [1,10]; 2 < 10, so it is older. Installed 2.0.1 against 2.0
     * stops at 1 > 0 and shows nothing. A non-numeric part throws NumberFormatException out of
     * this method; loadAppConFig logs it.
     */
    public void updateNewVersion() {
        Log.e("dev", "update new version");
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = packageInfo.versionName;
            String configVersion = ShareUtils.getCurrentVersion(this).replace(".", "_");
            String[] configParts = configVersion.split("_");

            String installedVersion = currentVersion.replace(".", "_");
            String[] installedParts = installedVersion.split("_");
            // true when the installed version is older than the version from app config
            Boolean isOldVersion = false;
            // The first unequal part decides the result; if all parts are equal it stays false.
            for (int i = 0; i < Math.max(installedParts.length, configParts.length); i++) {
                int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
                int configPart = i < configParts.length ? Integer.parseInt(configParts[i]) : 0;
                if (installedPart < configPart) {
                    isOldVersion = true;
                    break;
                }
                if (installedPart > configPart) {
                    break;
                }
            }

            if (isOldVersion) {
                // tien hanh check force update
                String requireUpdateVersions = ShareUtils.getRequireUpdateVersion(this);
                // The list is split on commas and each entry is matched against the exact
                // installed versionName, ignoring case. Entries are not trimmed. Example: with
                // 1.2,1.3 stored and 1.3 installed, the dialog can't be dismissed; otherwise it
                // can be cancelled.
                String[] arrayRequireUpdate = requireUpdateVersions.split(",");
                Boolean isRequireUpdate = false;
                for (int i = 0; i < arrayRequireUpdate.length; i++) {
                    if (arrayRequireUpdate[i].equalsIgnoreCase(currentVersion)) {
                        isRequireUpdate = true;
                        break;
                    }
                }
                if (isRequireUpdate) {
                    DialogOldVersion dialogOldVersion = DialogOldVersion.newInstance(true);
                    dialogOldVersion.setCancelable(false);
                    dialogOldVersion.show(getSupportFragmentManager(), "null");
                } else {
                    DialogOldVersion dialogOldVersion = DialogOldVersion.newInstance(false);
                    dialogOldVersion.setCancelable(true);
                    dialogOldVersion.show(getSupportFragmentManager(), "null");

                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public List<UserModel> getListFollower() {
        return listFollower;
    }

    public void setListFollower(List<UserModel> listFollower) {
        this.listFollower = listFollower;
    }

    /**
     * Fetches one page of followers with authorization on a new thread and appends each one to
     * listFollower. When next_page_url holds a real url, it calls itself for that page, so pages
     * load one after another. Each page replaces logApi78 and resets nextPageListFollower.
     */
    public void getListFollowerFromApi(String url) {
        logApi78 = new LogApiModel(LogActionName.CALL_API + LogActionName.list_follow_user);
        logApi78.addData(LogActionName.URL, url);
        nextPageListFollower = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callBack = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                logApi78.setStatus(LogActionName.FAIL);
                                logApi78.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi78.convertToJson(), HomeActivity.this);

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Log.e("dev", "dev " + data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi78.addData(LogActionName.RESPONSE, data);

                                    JSONObject jsonObject = new JSONObject(data);
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        logApi78.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi78.convertToJson(), HomeActivity.this);

                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        JSONArray jsonArray = dataObject.getJSONArray("data");
                                        nextPageListFollower = dataObject.getString("next_page_url");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            UserModel userModel = new UserModel();
                                            userModel.initDataFromJsonListFollow(HomeActivity.this, jsonArray.getJSONObject(i));
                                            // Pages are appended; nothing here empties the list
                                            // first.
                                            listFollower.add(userModel);
                                        }
                                        // The literal text null is also rejected, because
                                        // org.json's getString returns that text for a JSON null.
                                        if (nextPageListFollower != null && !nextPageListFollower.equalsIgnoreCase("null") && !nextPageListFollower.equalsIgnoreCase("")) {
                                            getListFollowerFromApi(nextPageListFollower);
                                        }
                                        Log.e("dev", listFollower.size() + "");
                                    } else {
                                        logApi78.setStatus(LogActionName.ERROR);
                                        logApi78.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi78.convertToJson(), HomeActivity.this);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    logApi78.setStatus(LogActionName.EXCEPTION);
                                    logApi78.setMessage("fail 2 "+e.getMessage());
                                    logApi78.addException(e);
                                    LogUtils.writeToFileLog(logApi78.convertToJson(), HomeActivity.this);

                                }

                            }
                        });
                    }
                };

                // The request is issued from the worker thread started above; results arrive in
                // the callback.
                ConnectUtils.connectGetApiWithHeader(url, callBack, ShareUtils.getAuthorization(HomeActivity.this));
            }
        }).start();
    }

    /**
     * A log file that already has content is uploaded first; an empty one sets
     * LogUtils.isReadyToWrite so that logging can start straight away.
     */
    public void checkUploadLog() {
        File myFile = getBaseContext().getFilesDir();
        File file = new File(myFile, LogActionName.FILE_LOG_NAME);
        int length = (int) file.length();
        if (length > 0) {
            Log.e("dev", "file co du lieu");
            LogUtils.uploadLogUser(this, false);
        } else {
            LogUtils.isReadyToWrite = true;
            Log.e("dev", "file trong");
        }
    }

    public InteractFollowingFragment getInteractFollowingFragment() {
        return interactFollowingFragment;
    }

    public void setInteractFollowingFragment(InteractFollowingFragment interactFollowingFragment) {
        this.interactFollowingFragment = interactFollowingFragment;
    }

    public InteractFollowerFragment getInteractFollowerFragment() {
        return interactFollowerFragment;
    }

    public void setInteractFollowerFragment(InteractFollowerFragment interactFollowerFragment) {
        this.interactFollowerFragment = interactFollowerFragment;
    }

    public InteractFollowingHome getInteractFollowingHome() {
        return interactFollowingHome;
    }

    public void setInteractFollowingHome(InteractFollowingHome interactFollowingHome) {
        this.interactFollowingHome = interactFollowingHome;
    }


    String nextPageListFollower = "";
    LogApiModel logApi78;
    InteractFollowingFragment interactFollowingFragment;

    /**
     * Opens homework for a CPN distribute code or for function code 1, and the daily test for
     * function code 2, then highlights the homework row.
     */
    public void clickHomeWork() {
        if (! user.getDistributeCode().equalsIgnoreCase("") && (user.getDistributeCode().contains("CPN"))){
            changeFragmentAndClearBackTrack(new HomeworkHomeFragment());

        }
        if (user.checkExeperimentUser()) {
            if (user.checkFuntionCode("1")){
                changeFragmentAndClearBackTrack(new HomeworkHomeFragment());
            }
            if (user.checkFuntionCode("2")){
                changeFragmentAndClearBackTrack(new DailyTestHomeFragment());

            }
        }
        clearBackground();
        lnHomeWork.setBackgroundResource(R.drawable.bg_item_menu_pressed);
    }
    /**
     * Also the final fallback of the back key; it loads a new test-option screen each time.
     */
    public void clickHome(){
        changeFragmentAndClearBackTrack(new TestOptionFragment());
        clearBackground();
        lnHome.setBackgroundResource(R.drawable.bg_item_menu_pressed);
    }
    public void clickSocialSharing(){
        changeFragmentAndClearBackTrack(new SocialSharingHomeFragment());
        clearBackground();
        lnSocialSharing.setBackgroundResource(R.drawable.bg_item_menu_pressed);
    }

    InteractFollowerFragment interactFollowerFragment;

    public List<EventsModel> getListDailyMission() {
        return listDailyMission;
    }

    public void setListDailyMission(List<EventsModel> listDailyMission) {
        this.listDailyMission = listDailyMission;
    }
    InteractFollowingHome interactFollowingHome;

    InteractSimulatorFragment interactSimulatorFragment;

    public InteractSimulatorFragment getInteractSimulatorFragment() {
        return interactSimulatorFragment;
    }

    public void setInteractSimulatorFragment(InteractSimulatorFragment interactSimulatorFragment) {
        this.interactSimulatorFragment = interactSimulatorFragment;
    }

    public boolean isSyncDataSuccess() {
        return syncDataSuccess;
    }

    /**
     * Only true is persisted; passing false changes the field but leaves the stored finished flag
     * as it was.
     */
    public void setSyncDataSuccess(boolean syncDataSuccess) {
        if (syncDataSuccess) {
            ShareUtils.saveFinishSynData(HomeActivity.this, true);
        }
        this.syncDataSuccess = syncDataSuccess;
    }

    public boolean isFirstInitHome() {
        return isFirstInitHome;
    }

    public void setFirstInitHome(boolean firstInitHome) {
        isFirstInitHome = firstInitHome;
    }

    /**
     * Builds the Credentials client and a request for saved passwords and Google or Facebook
     * accounts with ID tokens. requestSmartLock, saveCredential and deleteCredential all need this
     * to have run first.
     */
    void initSmartLock() {
        mCredentialsClient = Credentials.getClient(this);

        mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE,IdentityProviders.FACEBOOK)
                .setIdTokenRequested(true)
                .build();
    }

    /**
     * On success, the retrieved credential goes to the sign-in screen. A resolvable error with
     * RESOLUTION_REQUIRED starts its resolution under RC_READ. Any other resolvable error starts
     * Google sign-in, but only on a first sign-in with the config's auto-show value 1. The
     * resolvable test comes first because ResolvableApiException is a subclass of ApiException; a
     * plain ApiException is ignored.
     */
    public void requestSmartLock() {
        mCredentialsClient.request(mCredentialRequest) .addOnCompleteListener(
                new OnCompleteListener<CredentialRequestResponse>() {
                    @Override
                    public void onComplete(Task<CredentialRequestResponse> task) {
                        if (task.isSuccessful()) {
                            if (signInFragment != null) {
                                CredentialRequestResponse response = task.getResult();
                                 signInFragment.onCredentialRetrieved(response.getCredential());

                            }
                            return;
                        }
                        Exception e = task.getException();
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            if (rae.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                resolveResult(rae, UrlHelper.RC_READ);
                            }else {
                                if (signInFragment.isFirstSignIn && ShareUtils.getAutoShowSigninGG(HomeActivity.this) == 1){
                                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_auto_show_gg_signin).convertToJson(),HomeActivity.this);
                                    signInGoogle();
                                }
                            }
                        } else if (e instanceof ApiException) {
                            ApiException ae = (ApiException) e;
                            int code = ae.getStatusCode();

                        }
                    }
                });
    }

    /**
     * mIsResolving is set only when starting the resolution did not throw.
     */
    void resolveResult(ResolvableApiException rae, int requestCode) {
        try {
            rae.startResolutionForResult(this, requestCode);
            mIsResolving = true;
        } catch (IntentSender.SendIntentException e) {

        }
    }

    /**
     * A failed save that can be resolved starts its resolution under the same RC_READ code used
     * for reading.
     */
    public void saveCredential(Credential credential) {
        mCredentialsClient.save(credential).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            return;
                        }

                        Exception e = task.getException();
                        if (e instanceof ResolvableApiException) {
                            // Try to resolve the save request.
                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                rae.startResolutionForResult(HomeActivity.this, UrlHelper.RC_READ);
                            } catch (IntentSender.SendIntentException e2) {
                                // Could not resolve the request
                            }
                            return;
                        }
                    }
                });
    }

    public void deleteCredential (Credential credential){
        mCredentialsClient.delete(credential);
    }

    /**
     * Unless forced, users with more than 7 monthly days see nothing. The title uses the
     * activity's user field: with 5 days it reads the premium title followed by 5 day, and with 0
     * it uses the limited-function title.
     */
    public void showWarningPremiumVersion(Boolean isForce) {
        UserModel userModel = new UserModel();
        userModel.getDataFromShare(this);
        if (userModel.getMonthlyVip() > 7 && !isForce) {
            return;
        }
        DialogPremiumVersion dialogPremiumVersion = DialogPremiumVersion.newInstance(user.getMonthlyVip() > 0 ? getString(R.string.title_premium_version) + " " + user.getMonthlyVip() + " day" : getString(R.string.title_limit_function), getString(R.string.question_premium_version));
        dialogPremiumVersion.show(getSupportFragmentManager(), "");
    }

    /**
     * Pending reward listener; showAds pays it once and then clears it.
     */
    InteractViewAdFreeCoin interactViewAdFreeCoin;

    public InteractViewAdFreeCoin getInteractViewAdFreeCoin() {
        return interactViewAdFreeCoin;
    }

    public void setInteractViewAdFreeCoin(InteractViewAdFreeCoin interactViewAdFreeCoin) {
        this.interactViewAdFreeCoin = interactViewAdFreeCoin;
    }

    /**
     * Builds a short Firebase Dynamic Link; the result is only logged, and a failure also shows a
     * short toast.
     */
    public void sendLinkInvitation(){
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("http://play.google.com/store/apps/details?id=com.zenrarel.ielts.speaking.test&invitedby=referrer01"))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.zenrarel.ielts.speaking.test")
                                .setMinimumVersion(50).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().build())
                .buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                Log.e("INVITATION",shortDynamicLink.getShortLink().toString());


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("FALSE",e.getMessage());
                Toast.makeText(HomeActivity.this,"False", Toast.LENGTH_SHORT).show();
            }
        });
    }

    InteractRefreshListData interactRefreshListData;

    public InteractRefreshListData getInteractRefreshListData() {
        return interactRefreshListData;
    }

    public void setInteractRefreshListData(InteractRefreshListData interactRefreshListData) {
        this.interactRefreshListData = interactRefreshListData;
    }

    InteractChooseTopic interactChooseTopic = null;

    public InteractChooseTopic getInteractChooseTopic() {
        return interactChooseTopic;
    }

    public void setInteractChooseTopic(InteractChooseTopic interactChooseTopic) {
        this.interactChooseTopic = interactChooseTopic;
    }



    InteractUnlockFragment interactUnlockFragment = null;

    public InteractUnlockFragment getInteractUnlockFragment() {
        return interactUnlockFragment;
    }

    public void setInteractUnlockFragment(InteractUnlockFragment interactUnlockFragment) {
        this.interactUnlockFragment = interactUnlockFragment;
    }

    InteractUpdateNumTopicVip interactUpdateNumTopicVip;

    public InteractUpdateNumTopicVip getInteractUpdateNumTopicVip() {
        return interactUpdateNumTopicVip;
    }

    public void setInteractUpdateNumTopicVip(InteractUpdateNumTopicVip interactUpdateNumTopicVip) {
        this.interactUpdateNumTopicVip = interactUpdateNumTopicVip;
    }

    public boolean isCheckChatIsShowing() {
        return checkChatIsShowing;
    }

    public void setCheckChatIsShowing(boolean checkChatIsShowing) {
        this.checkChatIsShowing = checkChatIsShowing;
    }

    boolean checkChatIsShowing = false;

    InteractShowingChat interactShowingChat;

    public InteractShowingChat getInteractShowingChat() {
        return interactShowingChat;
    }

    public void setInteractShowingChat(InteractShowingChat interactShowingChat) {
        this.interactShowingChat = interactShowingChat;
    }

    /**
     * Starts the formula app through an action string plus a package, handing over the stored
     * access token and token type under the extra names that onCreate reads. If no matching
     * activity exists, startActivity throws, and a dialog offers to install the app.
     */
    public void linkToFormulaApp() {
        try {
            String startAt = "com.ielts.speaking.formulas.Ielts Formula.HomeActivity";
            Intent intent = new Intent(
                    startAt);
            intent.setPackage("com.ielts.speaking.formulas");
            intent.putExtra("access_token", ShareUtils.getAccesToken(this));
            intent.putExtra("token_type", ShareUtils.getTokenType(this));

            Log.e("dev", "open formula app");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            InteractConfirmDialog interact = new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    downFormulaApp();

                }

                @Override
                public void onCancelClick() {

                }
            };
            ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst("To view the lesson you need install Speaking Formulas app", interact);
            confirmDialog.setDataText("Install now","Later","Notification");
            confirmDialog.show(getSupportFragmentManager(), "");

        }

    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity handles it; the result passes through onActivityResult like any other.
     */
    public void downFormulaApp() {
        String packageName = "com.ielts.speaking.formulas";
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), 1002);
        } catch (ActivityNotFoundException anfe) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), 1002);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    InteractHomeworkDetail homeworkDetailCallback;

    public void setHomeworkDetailCallback(InteractHomeworkDetail homeworkDetailCallback) {
        this.homeworkDetailCallback = homeworkDetailCallback;
    }

    public InteractHomeworkDetail getHomeworkDetailCallback() {
        return homeworkDetailCallback;
    }

    InteractDailySpeaking interactDailySpeaking;

    public InteractDailySpeaking getInteractDailySpeaking() {
        return interactDailySpeaking;
    }

    public void setInteractDailySpeaking(InteractDailySpeaking interactDailySpeaking) {
        this.interactDailySpeaking = interactDailySpeaking;
    }

}

/*
 * Shows the sign-in screen and signs the user in by one of three routes: email and password, a
 * Google ID token, or a Facebook access token. Each route posts a form to the backend on a new
 * thread, stores the returned access token and token type through ShareUtils, then calls the
 * static getUserInfo, which loads the profile and hands it to HomeActivity.onSignInSucess. On
 * creation, a stored access token skips the form and goes straight to getUserInfo; otherwise the
 * host's smart-lock request runs, and its result comes back through the InteractFragment callback
 * to onCredentialRetrieved. An invite code read from a dynamic link is kept in invitationId and
 * forwarded to sign-up and to both social sign-in requests. Each network call fills a LogApiModel
 * held in a field and writes it to the file log, with access tokens removed from logged responses
 * by withoutAccessToken.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.DepositConfigModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends Fragment {
    /**
     * Static, so its value is shared by every instance rather than belonging to one fragment; the
     * boolean factory sets it, and both the Google callback and a successful getUserInfo reset it
     * to false.
     */
    public static Boolean isFirstSignIn = false;
    HomeActivity rootActivity;
    /**
     * Static because getUserInfo is static and its callbacks have no fragment instance; each
     * getUserInfo call replaces it with a new record that those callbacks then fill and write.
     */
    static LogApiModel logApiUserInfo;
    /**
     * One log record per sign-in route, created at the start of the matching sign-in method and
     * completed by that request's callback.
     */
    LogApiModel logApiGoogle, logApiFacebook, logApiServerAcc;
    Button btnSignIn;
    LinearLayout lnLoginFacebook, lnLoginGoogle;
    TextView tvForgotPassword, tvSignUp, tvVersion, tvGoogle, tvCenterPoin;
    EditText edEmail, edPassword;
    RelativeLayout lnParent;
    /**
     * An empty string means no invite. getDynamicLink fills it asynchronously, the sign-up click
     * checks its length, and the Google and Facebook requests send it as invite_code even when it
     * is empty.
     */
    String invitationId = "";

    public static SignInFragment newInstant() {
        return new SignInFragment();
    }

    /**
     * Writes the static flag, so the value applies to every SignInFragment, not only to the one
     * returned.
     */
    public static SignInFragment newInstant(Boolean isFirstSignIn) {
        SignInFragment signInFragment = new SignInFragment();
        SignInFragment.isFirstSignIn = isFirstSignIn;
        return signInFragment;
    }

    public SignInFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a HomeActivity, and every later
        // method relies on rootActivity being set here before onCreateView runs.
        rootActivity = (HomeActivity) context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        // Starts the asynchronous invite lookup first, so invitationId has the longest possible
        // time to be filled before the user taps sign-up.
        getDynamicLink();

        rootActivity.hideBanner();
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // found there.
        initView(view);

        initEvent();

        rootActivity.lockSwipeMenu();

        rootActivity.setIndexFragment(0);
        // A saved, non-empty access token means an earlier session: loading is shown and
        // getUserInfo, which hides it on every outcome, signs the user in without the form.
        // Otherwise the smart-lock request is made, and its result can only be handled because
        // initEvent has already registered the activity-result callback.
        if (ShareUtils.getAccesToken(rootActivity) != null && !ShareUtils.getAccesToken(rootActivity).equalsIgnoreCase("")) {
            rootActivity.showLoading();
            getUserInfo(rootActivity);
        } else {
            rootActivity.requestSmartLock();
        }
        HomeActivity.sendFirebaseLog("SHOW_LOGIN", "SHOW_LOGIN");

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_login).convertToJson(), rootActivity);

        return view;
    }

    /**
     * Finds the views, fills the version label, underlines the two links and chooses between the
     * one-button and two-button social layout.
     */
    void initView(View view) {
        lnLoginFacebook = view.findViewById(R.id.lnLoginFacebook);
        lnLoginGoogle = view.findViewById(R.id.lnLoginGoogle);
        tvCenterPoin = view.findViewById(R.id.centerPoint);
        tvSignUp = view.findViewById(R.id.tvSignIn);
        tvForgotPassword = view.findViewById(R.id.tvFogotPass);
        btnSignIn = view.findViewById(R.id.btnSignIn);
        edEmail = view.findViewById(R.id.edEmail);
        edPassword = view.findViewById(R.id.edPassword);
        tvVersion = view.findViewById(R.id.tvVersion);
        tvGoogle = view.findViewById(R.id.tvGoogle);
        Utils.loadRobotoFont(tvGoogle, rootActivity);
        lnParent = view.findViewById(R.id.lnParent);
        // If the package lookup fails, the version label keeps whatever text the layout gave it.
        try {
            String version = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName;
            tvVersion.setText(rootActivity.getString(R.string.version_app) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The underline flag is ORed into the existing flags so that other paint settings on the
        // text view are kept.
        tvForgotPassword.setPaintFlags(tvForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // With Facebook sign-in turned off, the Facebook button and the divider between the two
        // buttons are hidden and the Google button gets a full label.
        if (!ShareUtils.getIsShowLoginFacebook(rootActivity)) {
            lnLoginFacebook.setVisibility(View.GONE);
            tvCenterPoin.setVisibility(View.GONE);
            tvGoogle.setText("Sign in with Google");
        } else {
            lnLoginFacebook.setVisibility(View.VISIBLE);
        }
    }

    void initEvent() {
        // Receives activity results forwarded by the host. Only the credential-read request code
        // with RESULT_OK is handled; a cancelled pick or any other request code is ignored.
        rootActivity.addFragmentCallBack(new InteractFragment() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == UrlHelper.RC_READ) {
                    if (resultCode == Activity.RESULT_OK) {
                        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                        onCredentialRetrieved(credential);
                    }
                }
            }

        });
        // A single listener serves every clickable view and dispatches on the view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // The sign-up text view carries the id tvSignIn, so this case opens the
                    // sign-up screen.
                    case R.id.tvSignIn:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_click_signup).convertToJson(), rootActivity);
                        // The invite code is passed on only when the dynamic-link lookup has
                        // produced one; otherwise sign-up starts without it.
                        if (invitationId.length() > 0) {
                            rootActivity.changeFragment(SignUpFragment.newInstant(invitationId));
                        } else
                            rootActivity.changeFragment(SignUpFragment.newInstant());
                        break;
                    case R.id.btnSignIn:
                        // When offline the tap does nothing and shows no message.
                        if (Utils.isOnline(rootActivity)) {
                            // The attempt is logged with the typed email before validation, so
                            // attempts with empty fields are logged too.
                            LogApiModel logApiModel1 = new LogApiModel(LogActionName.login_click_signin);

                            JSONObject jsonObject1 = new JSONObject();

                            try {
                                jsonObject1.put("email", edEmail.getText().toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            logApiModel1.setData(jsonObject1);
                            LogUtils.writeToFileLog(logApiModel1.convertToJson(), rootActivity);
                            // Only when both fields are non-empty is the trimmed email and
                            // password sent.
                            if (verify()) {
                                signInServerAcc(edEmail.getText().toString().trim(), edPassword.getText().toString().trim());
                            }
                        }
                        break;
                    case R.id.lnLoginGoogle:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_click_gg_button).convertToJson(), rootActivity);
                            rootActivity.signInGoogle();
                        }
                        break;
                    case R.id.lnLoginFacebook:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_click_fb_button).convertToJson(), rootActivity);
                            logInFacebook();
                        }
                        break;
                    case R.id.tvFogotPass: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_click_forgot_pass).convertToJson(), rootActivity);
                        rootActivity.changeFragment(new ForgotPassStep1Fragment());
                    }
                    break;
                    // Tapping the background closes the soft keyboard whichever of the two fields
                    // had it.
                    case R.id.lnParent:
                        Utils.hideSoftKeyBoard(rootActivity, edEmail);
                        Utils.hideSoftKeyBoard(rootActivity, edPassword);
                        break;
                    default:
                        break;
                }
            }
        };
        tvSignUp.setOnClickListener(onClickListener);
        btnSignIn.setOnClickListener(onClickListener);
        tvForgotPassword.setOnClickListener(onClickListener);
        lnLoginGoogle.setOnClickListener(onClickListener);
        lnLoginFacebook.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
        // Pressing the keyboard's done key on either field follows the same path as the sign-in
        // button.
        TextView.OnEditorActionListener doneAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utils.isOnline(rootActivity)) {
                        LogApiModel logApiModel1 = new LogApiModel(LogActionName.login_click_signin);

                        JSONObject jsonObject1 = new JSONObject();

                        try {
                            jsonObject1.put("email", edEmail.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        logApiModel1.setData(jsonObject1);
                        LogUtils.writeToFileLog(logApiModel1.convertToJson(), rootActivity);
                        if (verify()) {
                            signInServerAcc(edEmail.getText().toString().trim(), edPassword.getText().toString().trim());
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the keyboard's default done
                // handling still runs.
                return false;
            }
        };
        edEmail.setOnEditorActionListener(doneAction);
        edPassword.setOnEditorActionListener(doneAction);
    }

    /**
     * Picks a sign-in route from a smart-lock credential. A null account type marks a saved
     * email/password pair, sent to signInServerAcc when it has a password; a Google account type
     * uses its first ID token. Any other account type does nothing.
     */
    public void onCredentialRetrieved(Credential credential) {

        String accountType = credential.getAccountType();
        if (accountType == null) {
            if (credential.getPassword() == null) {
                Utils.showShortToast(getContext(), "account not supported please try other account");
            } else {
                String account = credential.getId();
                String password = credential.getPassword();
                signInServerAcc(account, password);
            }

        } else if (accountType.equals(IdentityProviders.GOOGLE)) {
            // Google Account.
            // You can use the token to sign in to your server
            if (!credential.getIdTokens().isEmpty()) {
                String token = credential.getIdTokens().get(0).getIdToken();
                signInGoogle(token);
            } else {
                // Without an ID token the Google route cannot reach the backend, so the user is
                // told and interactive Google sign-in is started instead.
                Utils.showShortToast(getContext(), "An error occurred, please try again!");
                rootActivity.signInGoogle();

            }
        }


    }

    /**
     * Handles the finished Google sign-in task. getResult(ApiException.class) throws for a failed
     * task, which sends control to the catch; on success the email is logged, a password-less
     * Google credential is saved for smart lock, and the ID token goes to signInGoogle. The flag
     * is cleared before the result is read, so a failure clears it too.
     */
    public void loginGoogleCallBack(Task<GoogleSignInAccount> completedTask) {
        try {
            isFirstSignIn = false;
            GoogleSignInAccount googleSignInAccount = completedTask.getResult(ApiException.class);
            LogApiModel logApiModel1 = new LogApiModel(LogActionName.login_sigin_gg_success);

            JSONObject jsonObject1 = new JSONObject();

            try {
                jsonObject1.put("email", googleSignInAccount.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logApiModel1.setData(jsonObject1);
            LogUtils.writeToFileLog(logApiModel1.convertToJson(), rootActivity);

            // The task has already succeeded at this point, so this returns the same account as
            // the checked call above.
            GoogleSignInAccount acc = completedTask.getResult();
            Credential credential;
            credential = new Credential.Builder(acc.getEmail())
                    .setAccountType(IdentityProviders.GOOGLE)
                    .setName(acc.getDisplayName())
                    .setProfilePictureUri(acc.getPhotoUrl())
                    .build();
            rootActivity.saveCredential(credential);
            signInGoogle(googleSignInAccount.getIdToken());
        } catch (ApiException e) {
            e.printStackTrace();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            switch (e.getStatusCode()) {
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    Log.e("gg_sigin_fail", "SIGN_IN_CANCELLED");
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_gg_cancelled).convertToJson(), rootActivity);
                    break;
                // A failed sign-in shows the error dialog and logs the exception text; a cancelled
                // one is only logged.
                case GoogleSignInStatusCodes.SIGN_IN_FAILED:

                    rootActivity.showErrorDialog(rootActivity.getResources().getString(R.string.signinGoogleFail));
                    LogApiModel logApiModel1 = new LogApiModel(LogActionName.login_sigin_gg_fail);
                    logApiModel1.addData("message", "google signin exception");
                    logApiModel1.addData("message2", e.getMessage());
                    logApiModel1.addData("message2", e.toString());
                    LogUtils.writeToFileLog(logApiModel1.convertToJson(), rootActivity);
                    Log.e("gg_sigin_fail", "ERROR");
                    break;

            }
        }
    }

    /**
     * Registered with the Facebook LoginManager by logInFacebook before each login request. On
     * success it reads the SDK's current access token, starts the backend sign-in and only then
     * writes the success log.
     */
    final FacebookCallback<LoginResult> resultCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.e("SUCESS", "____" + AccessToken.getCurrentAccessToken());
            signInFacebook(AccessToken.getCurrentAccessToken().getToken());
            LogApiModel logApiModel1 = new LogApiModel(LogActionName.login_signin_fb_success);

            JSONObject jsonObject1 = new JSONObject();

            try {
                jsonObject1.put("user_id", AccessToken.getCurrentAccessToken().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logApiModel1.setData(jsonObject1);

            LogUtils.writeToFileLog(logApiModel1.convertToJson(), rootActivity);

        }

        @Override
        public void onCancel() {
            Log.e("EXISTED", "____Cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Log.e("EXISTED", "____Error");
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.login_signin_fb_fail).convertToJson(), rootActivity);

        }
    };

    /**
     * Reuses a current, unexpired Facebook token and goes straight to the backend without showing
     * the login dialog. Otherwise it registers resultCallback with the activity's callback manager
     * and requests the email, public profile and friends permissions; the outcome arrives in
     * resultCallback.
     */
    void logInFacebook() {

        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            Log.e("EXISTED", "____token exists");
            signInFacebook(AccessToken.getCurrentAccessToken().getToken());

        } else {
            LoginManager.getInstance().registerCallback(rootActivity.getFacebookCallBackManager(),
                    resultCallback);
            LoginManager.getInstance().logInWithReadPermissions(rootActivity,
                    Arrays.asList("email", "public_profile", "user_friends"));
        }
    }


    /**
     * Returns true only when both fields are non-empty. The email is checked first, so with both
     * fields empty only the email message is shown.
     */
    boolean verify() {
        String email = edEmail.getText().toString();
        if (email == null || email.equalsIgnoreCase("")) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.emailNull));
            return false;
        }
        String password = edPassword.getText().toString();
        if (password == null || password.equalsIgnoreCase("")) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.passwordNull));
            return false;
        }

        return true;
    }

    /**
     * Signs in with email and password. The log record and loading indicator are set up on the
     * calling thread, then a new thread builds the form and hands it to ConnectUtils.connectApi.
     * On success the loading indicator stays up, because getUserInfo hides it when the profile
     * request ends; every other outcome hides it here.
     */
    void signInServerAcc(final String email, final String password) {

        logApiServerAcc = new LogApiModel(LogActionName.CALL_API + LogActionName.login);

        logApiServerAcc.addData(LogActionName.URL, "https://speaking-api.example/auth/login");

        // The password is sent in the request but never added to the log record.
        logApiServerAcc.addData("email", email);

        logApiServerAcc.addData("lang", "en");

        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {

                RequestBody body = new FormBody.Builder()
                        .add("email", email)
                        .add("password", password)
                        .add("lang", "en")
                        .build();
                ConnectUtils.connectApi(body, "https://speaking-api.example/auth/login", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___FAIL " + e.getMessage());
                        rootActivity.sendFirebaseLog("LOGIN_EMAIL_FALL", e.getMessage());
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();

                        logApiServerAcc.setMessage("fail : " + e.getMessage());
                        logApiServerAcc.setStatus(LogActionName.FAIL);

                        LogUtils.writeToFileLog(logApiServerAcc.convertToJson(), rootActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {

                            // The body can be read only once, so the same string is used for both
                            // logging and parsing.
                            String data = response.body().string();
                            // The access token is removed before the response is logged, both in
                            // the record and in the console line below.
                            logApiServerAcc.addData(LogActionName.RESPONSE, withoutAccessToken(data));


                            Log.e("fail", "___Succes " + withoutAccessToken(data));
                            JSONObject jsonObject = new JSONObject(data);
                            // Any status other than a case-insensitive success goes to the error
                            // branch; there, a missing messages key throws JSONException, which
                            // the catch below handles.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // Saving the email and password pair lets smart lock offer it
                                // later, where onCredentialRetrieved sends it back to this method.
                                Credential credential = new Credential.Builder(email)
                                        .setPassword(password) // Important: only store passwords in this field.
                                        .build();
                                rootActivity.saveCredential(credential);
                                JSONObject jdata = jsonObject.getJSONObject("data");

                                String accestoken = jdata.getString("access_token");
                                // Token and token type are both stored before getUserInfo, which
                                // joins them to authorise its request.
                                ShareUtils.saveAccesToken(rootActivity, accestoken);

                                ShareUtils.saveTokenType(rootActivity, jdata.getString("token_type"));
                                rootActivity.sendFirebaseLog("LOGIN_EMAIL", "LOGIN_EMAIL");
                                getUserInfo(rootActivity);

                                logApiServerAcc.setStatus(LogActionName.SUCCESS);

                                LogUtils.writeToFileLog(logApiServerAcc.convertToJson(), rootActivity);

                            } else {

                                rootActivity.sendFirebaseLog("LOGIN_EMAIL_EXCEPTION", jsonObject.getString("messages"));
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                rootActivity.hideLoading();

                                logApiServerAcc.setMessage(jsonObject.getString("messages"));

                                logApiServerAcc.setStatus(LogActionName.ERROR);

                                LogUtils.writeToFileLog(logApiServerAcc.convertToJson(), rootActivity);

                            }
                        } catch (Exception e) {
                            // Also catches JSON errors such as a body that is not JSON or lacks
                            // data, access_token or token_type, so each such response ends with
                            // loading hidden and an error dialog.
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                            rootActivity.hideLoading();


                            logApiServerAcc.setMessage("fail : " + e.getMessage());
                            logApiServerAcc.setStatus(LogActionName.EXCEPTION);

                            logApiServerAcc.addException(e);

                            LogUtils.writeToFileLog(logApiServerAcc.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Exchanges a Facebook access token for a backend session by the same steps as
     * signInServerAcc, sending the token with the country code, language and invite code. The log
     * record gets three locale values from different Utils lookups, but the request sends only the
     * country code.
     */
    void signInFacebook(final String accestoken) {

        logApiFacebook = new LogApiModel(LogActionName.CALL_API + LogActionName.login_with_facebook);

        logApiFacebook.addData(LogActionName.URL, "https://speaking-api.example//auth/login-facebook");

        logApiFacebook.addData("locale1", Utils.getUserCountry(rootActivity));

        logApiFacebook.addData("locale2", Utils.getCountryConfiguration(rootActivity));

        logApiFacebook.addData("locale", Utils.getCountryCode(rootActivity));

        logApiFacebook.addData("lang", "en");


        rootActivity.sendFirebaseLog("LOGIN_FACEBOOK", "LOGIN_FACEBOOK");
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody body = new FormBody.Builder()
                        .add("facebook_token", accestoken)
                        .add("country_code", Utils.getCountryCode(rootActivity))
                        .add("lang", "en")
                        .add("invite_code", invitationId)
                        .build();
                // Success stores the backend token and type and then calls getUserInfo, which
                // hides the loading indicator; the failure and error branches hide it themselves.
                ConnectUtils.connectApi(body, "https://speaking-api.example//auth/login-facebook", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___FAIL " + e.getMessage());

                        rootActivity.sendFirebaseLog("LOGIN_FACEBOOK_EXCEPTION", e.getMessage());

                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();

                        logApiFacebook.setStatus(LogActionName.FAIL);

                        logApiFacebook.setMessage("fail " + e.getMessage());

                        LogUtils.writeToFileLog(logApiFacebook.convertToJson(), rootActivity);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String data = response.body().string();

                            logApiFacebook.addData(LogActionName.RESPONSE, withoutAccessToken(data));

                            Log.e("fail", "___Succes " + withoutAccessToken(data));
                            JSONObject jsonObject = new JSONObject(data);
                            // Any status other than success shows the server's messages text; if
                            // that key is missing, the catch below shows a generic error.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject jdata = jsonObject.getJSONObject("data");

                                String accesToken = jdata.getString("access_token");
                                rootActivity.sendFirebaseLog("LOGIN_FACEBOOK_SUCCESS", "LOGIN_FACEBOOK_SUCCESS");
                                ShareUtils.saveAccesToken(rootActivity, accesToken);

                                ShareUtils.saveTokenType(rootActivity, jdata.getString("token_type"));


                                getUserInfo(rootActivity);

                                logApiFacebook.setStatus(LogActionName.SUCCESS);

                                LogUtils.writeToFileLog(logApiFacebook.convertToJson(), rootActivity);
                            } else {
                                rootActivity.sendFirebaseLog("LOGIN_FACEBOOK_FAIL", jsonObject.getString("messages"));

                                rootActivity.showErrorDialog(jsonObject.getString("messages"));

                                rootActivity.hideLoading();

                                logApiFacebook.setStatus(LogActionName.ERROR);

                                logApiFacebook.setMessage(jsonObject.getString("messages"));

                                LogUtils.writeToFileLog(logApiFacebook.convertToJson(), rootActivity);
                            }
                        } catch (Exception e) {
                            // Reached by body read errors, non-JSON bodies and missing keys, so
                            // loading is always hidden before the dialog appears.
                            e.printStackTrace();
                            rootActivity.hideLoading();
                            rootActivity.showErrorDialog();

                            logApiFacebook.setStatus(LogActionName.EXCEPTION);

                            logApiFacebook.setMessage("fail 2" + e.getMessage());

                            logApiFacebook.addException(e);

                            LogUtils.writeToFileLog(logApiFacebook.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Exchanges a Google ID token for a backend session by the same steps as the other sign-in
     * methods, also sending the operating system and app version. The token can come from
     * interactive sign-in through loginGoogleCallBack or from a smart-lock credential through
     * onCredentialRetrieved.
     */
    void signInGoogle(final String idToken) {

        logApiGoogle = new LogApiModel(LogActionName.CALL_API + LogActionName.login_with_google);

        logApiGoogle.addData(LogActionName.URL, "https://speaking-api.example/auth/login-google");

        logApiGoogle.addData("locale1", Utils.getUserCountry(rootActivity));

        logApiGoogle.addData("locale2", Utils.getCountryConfiguration(rootActivity));

        logApiGoogle.addData("locale", Utils.getCountryCode(rootActivity));

        logApiGoogle.addData("lang", "en");

        rootActivity.sendFirebaseLog("LOGIN_GOOGLE", "LOGIN_GOOGLE");
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version is read on the worker thread; if the lookup throws, the request
                // still goes out with this initial value.
                String version = "unknow";
                try {
                    version = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestBody body = new FormBody.Builder()
                        .add("google_token", idToken)
                        .add("country_code", Utils.getCountryCode(rootActivity))
                        .add("lang", "en")
                        .add("invite_code", invitationId)
                        .add("os", "android")
                        .add("app_version", version)
                        .build();
                // Only the fact that a token arrived is printed, not the token itself.
                Log.e("google token", "____google token received");
                ConnectUtils.connectApi(body, "https://speaking-api.example/auth/login-google", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___FAIL " + e.getMessage());

                        rootActivity.sendFirebaseLog("LOGIN_GOOGLE_EXCEPTION", e.getMessage());

                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();

                        logApiGoogle.setStatus(LogActionName.FAIL);

                        logApiGoogle.setMessage("fail " + e.getMessage());

                        LogUtils.writeToFileLog(logApiGoogle.convertToJson(), rootActivity);


                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String data = response.body().string();

                            logApiGoogle.addData(LogActionName.RESPONSE, withoutAccessToken(data));

                            Log.e("fail", "___Succes " + withoutAccessToken(data));
                            JSONObject jsonObject = new JSONObject(data);
                            // As in the other routes, success leaves hiding the loading indicator
                            // to getUserInfo, while the other branches hide it here.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject jdata = jsonObject.getJSONObject("data");

                                String accesToken = jdata.getString("access_token");
                                ShareUtils.saveAccesToken(rootActivity, accesToken);

                                ShareUtils.saveTokenType(rootActivity, jdata.getString("token_type"));


                                getUserInfo(rootActivity);

                                rootActivity.sendFirebaseLog("LOGIN_GOOGLE_SUCCESS", "LOGIN_GOOGLE_SUCCESS");

                                logApiGoogle.setStatus(LogActionName.SUCCESS);

                                LogUtils.writeToFileLog(logApiGoogle.convertToJson(), rootActivity);

                            } else {
                                rootActivity.sendFirebaseLog("LOGIN_GOOGLE_FAIL", jsonObject.getString("messages"));

                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                rootActivity.hideLoading();

                                logApiGoogle.setStatus(LogActionName.ERROR);

                                logApiGoogle.setMessage(jsonObject.getString("messages"));

                                LogUtils.writeToFileLog(logApiGoogle.convertToJson(), rootActivity);
                            }
                        } catch (Exception e) {
                            // Catches read and parse failures as well as missing keys, so a
                            // malformed reply still ends loading and shows the error dialog.
                            e.printStackTrace();
                            rootActivity.hideLoading();
                            rootActivity.showErrorDialog();

                            logApiGoogle.setStatus(LogActionName.EXCEPTION);

                            logApiGoogle.setMessage("fail 2 " + e.getMessage());

                            logApiGoogle.addException(e);

                            LogUtils.writeToFileLog(logApiGoogle.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the signed-in user's profile with the stored token and finishes the sign-in. It is
     * static and takes the activity as a parameter, so it can run with no fragment instance, as it
     * does after each of the three sign-in routes and at startup with a saved token. Every
     * callback path hides the loading indicator.
     */
    public static void getUserInfo(final HomeActivity rootActivity) {

        logApiUserInfo = new LogApiModel(LogActionName.CALL_API + LogActionName.user_info);

        logApiUserInfo.addData(LogActionName.URL, "https://speaking-api.example/me");


        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fail", "___FAIL");
                rootActivity.sendFirebaseLog("LOGIN_SUCCESS_EXCEPTION", e.getMessage());

                rootActivity.hideLoading();
                rootActivity.showErrorDialog();

                logApiUserInfo.setStatus(LogActionName.FAIL);

                logApiUserInfo.setMessage("fail " + e.getMessage());

                LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read inside the try, so read, parsing and field errors all reach
                    // the catch.
                    String data = response.body().string();

                    logApiUserInfo.addData(LogActionName.RESPONSE, data);

                    JSONObject jsonObject = new JSONObject(data);
                    Log.e("sucess", "___user info" + data);
                    // A success status fills a UserModel from user_info, profile and the integer
                    // fist_deposit, adds the conversation settings, and saves it; a
                    // DepositConfigModel is then parsed from the same data object and saved.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject jdata = jsonObject.getJSONObject("data");
                        JSONObject jsonUserInfo = jdata.getJSONObject("user_info");
                        JSONObject jsonProfile = jdata.getJSONObject("profile");
                        // getInt throws JSONException for a missing or non-numeric value, which
                        // sends control to the catch below.
                        int fistDeposit = jdata.getInt("fist_deposit");
                        UserModel userModel = new UserModel();
                        userModel.initDataFromJson(jsonUserInfo, jsonProfile, fistDeposit, rootActivity);

                        userModel.setShowConversation(jdata.getInt("show_conversation"));

                        userModel.setConversationMessage(jdata.getInt("conversation_message"));

                        // The user model is saved before the deposit config is parsed, so a parse
                        // error in the config leaves the user data already saved.
                        userModel.saveDataToShare(rootActivity);

                        DepositConfigModel configModel = new DepositConfigModel();
                        configModel.initFromJson(jdata);
                        configModel.saveToShare(rootActivity);

                        // Loading is hidden before onSignInSucess so the host receives the user
                        // with the indicator already gone; the flag is then cleared and the
                        // notification count passed on.
                        rootActivity.hideLoading();
                        rootActivity.sendFirebaseLog("LOGIN_SUCCESS", userModel.getUserId());
                        rootActivity.onSignInSucess(userModel);
                        isFirstSignIn = false;
                        rootActivity.setNotify(jdata.getInt("notify"));

                        logApiUserInfo.setStatus(LogActionName.SUCCESS);

                        LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);
                    } else {
                        // The error branch reads messages up to three times; if the key is absent
                        // the first read throws and the catch shows a generic error.
                        rootActivity.sendFirebaseLog("LOGIN_SUCCESS_FAIL", jsonObject.getString("messages"));
                        rootActivity.showErrorDialog(jsonObject.getString("messages"));
                        rootActivity.hideLoading();

                        logApiUserInfo.setStatus(LogActionName.ERROR);

                        logApiUserInfo.setMessage(jsonObject.getString("messages"));

                        LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);
                    }
                } catch (Exception e) {
                    // Reached by a failed body read, invalid JSON or any missing key in the
                    // success branch, including ones read after onSignInSucess has already run.
                    rootActivity.hideLoading();
                    rootActivity.showErrorDialog();
                    e.printStackTrace();

                    logApiUserInfo.setStatus(LogActionName.EXCEPTION);

                    logApiUserInfo.setMessage("fail 2" + e.getMessage());

                    logApiUserInfo.addException(e);

                    LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);

                }

            }
        };

        // Joins the stored token type and token with one space; for example type "Bearer" and
        // token "abc" give "Bearer abc", which ConnectUtils.getUserInfo receives.
        String accestoken = ShareUtils.getTokenType(rootActivity) + " " + ShareUtils.getAccesToken(rootActivity);

        // Only the token type is printed, never the token.
        Log.e("accestoken ", " ___" + ShareUtils.getTokenType(rootActivity));
        ConnectUtils.getUserInfo(accestoken, callback, rootActivity);

    }

    /**
     * Reads a pending dynamic link from the activity's launch intent and keeps its invite code in
     * invitationId. The listeners are tied to the activity, so they are dropped once the activity
     * stops, and a failure is only logged.
     */
    private void getDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(rootActivity.getIntent())
                .addOnSuccessListener(rootActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A null result means the app was not opened from a dynamic link, and
                        // invitationId keeps its previous value.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            // The last occurrence of the marker is used, and the code is
                            // everything after its 12 characters; a link ending
                            // "?invite_code=AB12" gives "AB12". With no marker invitationId is
                            // left unchanged.
                            int markerIndex = deepLink.toString().lastIndexOf("invite_code=");
                            if (markerIndex >= 0) {
                                invitationId = deepLink.toString().substring(markerIndex + 12);
                            }
                            Log.e("Invite id_sign_in", invitationId);
                        }
                    }
                })
                .addOnFailureListener(rootActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("False", "getDynamicLink:onFailure", e);
                    }
                });

    }

    /**
     * Removes access_token from the data object of a JSON response so the rest can be logged. A
     * body that is not JSON is returned unchanged; valid JSON without a data object comes back
     * re-serialised with nothing removed.
     */
    private static String withoutAccessToken(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject jdata = json.optJSONObject("data");
            if (jdata != null) {
                jdata.remove("access_token");
            }
            return json.toString();
        } catch (JSONException e) {
            return data;
        }
    }
}

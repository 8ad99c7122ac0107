/*
 * Registers a new account from an email, password and retyped-password form, then fetches the
 * user's profile and passes it to the host activity as the signed-in user. The sign-up button, or
 * the keyboard Done action, runs verify and then registerAccount, which posts the form on a new
 * thread. On a success code, registerAccount saves the credential to the activity, stores the
 * access token and token type, and calls getUserInfo, which uses them to request the profile. Both
 * calls record their outcome in a LogApiModel written to the file log. The screen also shows an
 * optional terms-of-use dialog and the app version. An optional invitation id travels in the
 * fragment arguments and is sent as invite_code.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.WebViewDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.DepositConfigModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.google.android.gms.auth.api.credentials.Credential;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;

public class SignUpFragment extends Fragment {
    EditText edEmail;
    EditText edPassword;
    EditText edRetypePass;
    Button btnSignUp;
    RelativeLayout lnParent;
    HomeActivity rootActivity;
    TextView tvHaveAcc;
    TextView tvTermOfUse;
    String termOfUser;
    TextView tvVersion;
    LogApiModel logApiRegister;
    LogApiModel logApiUserInfo;
    /**
     * Empty unless the fragment was created with newInstant(id). It is always sent as invite_code,
     * so a plain sign-up posts an empty code.
     */
    String invitationId = "";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a HomeActivity, whose loading, dialog,
        // credential and sign-in methods this fragment calls.
        rootActivity = (HomeActivity) context;
    }

    public static SignUpFragment newInstant() {
        return new SignUpFragment();
    }

    public static SignUpFragment newInstant(String id) {
        SignUpFragment fm = new SignUpFragment();
        // The id is set on the field and also kept in the fragment arguments.
        fm.invitationId = id;
        Bundle args = new Bundle();
        // Fragment arguments are kept when the system re-creates the fragment, and onCreateView
        // reads the id back from them.
        args.putString("invitation_id", id);
        fm.setArguments(args);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // Restores invitationId from the arguments. A re-created fragment starts with the empty
        // default, so without this it would post an empty invite_code.
        if (getArguments() != null && getArguments().containsKey("invitation_id")) {
            invitationId = getArguments().getString("invitation_id");
        }
        // Must be read before initView, which uses it to decide whether the terms link is shown.
        termOfUser = ShareUtils.getTermOfUse(rootActivity);
        initView(rootView);
        initEvent();
        String userAction = new LogApiModel(LogActionName.show_signup).convertToJson();
        LogUtils.writeToFileLog(userAction, rootActivity);
        return rootView;
    }

    void initView(View rootView) {
        tvHaveAcc = rootView.findViewById(R.id.tvHaveAcc);
        tvTermOfUse = rootView.findViewById(R.id.tvTermOfUse);
        btnSignUp = rootView.findViewById(R.id.btnSignUp);
        edEmail = rootView.findViewById(R.id.edEmail);
        edPassword = rootView.findViewById(R.id.edPassword);
        edRetypePass = rootView.findViewById(R.id.edReTypePass);
        tvVersion = rootView.findViewById(R.id.tvVersion);
        lnParent = rootView.findViewById(R.id.lnParent);

        // Underlines the link text while keeping the view's existing paint flags.
        tvHaveAcc.setPaintFlags(tvHaveAcc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The terms link is hidden when the stored value is blank or the text "null". Because of
        // trim, a value of only spaces counts as blank.
        if (termOfUser.trim().equalsIgnoreCase("") || termOfUser.trim().equalsIgnoreCase("null")) {
            tvTermOfUse.setVisibility(View.GONE);
        } else {
            tvTermOfUse.setVisibility(View.VISIBLE);
        }
        try {
            // Shows the installed versionName after the localized label. If the package lookup
            // fails, the view keeps the text from the layout.
            PackageInfo pInfo = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(rootActivity.getString(R.string.version_app) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void initEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves four views and picks the action by view id.
                switch (v.getId()) {
                    case R.id.tvTermOfUse:
                        // The stored terms value is passed to the web view dialog.
                        WebViewDialog dialog = WebViewDialog.newInstant(termOfUser);
                        dialog.show(rootActivity.getSupportFragmentManager(), "");
                        break;
                    case R.id.tvHaveAcc:
                        String userAction = new LogApiModel(LogActionName.sigup_click_have_acc).convertToJson();
                        LogUtils.writeToFileLog(userAction, rootActivity);
                        // Goes back to the previous screen through the host activity.
                        rootActivity.popBackStrack();
                        break;

                    case R.id.btnSignUp:
                        // When offline, a press does nothing here and verify is not called.
                        if (Utils.isOnline(rootActivity)) {
                            if (verify()) {
                                registerAccount();
                            }
                        }
                        break;

                    case R.id.lnParent:
                        // A tap on the background closes the keyboard, whichever of the three
                        // fields has focus.
                        Utils.hideSoftKeyBoard(rootActivity, edEmail);
                        Utils.hideSoftKeyBoard(rootActivity, edPassword);
                        Utils.hideSoftKeyBoard(rootActivity, edRetypePass);
                        break;
                }
            }
        };
        tvTermOfUse.setOnClickListener(onClickListener);
        tvHaveAcc.setOnClickListener(onClickListener);
        btnSignUp.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on any of the three fields submits in the same way as the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utils.isOnline(rootActivity)) {
                        if (verify()) {
                            registerAccount();
                        }
                    }
                }
                // Returning false leaves the default Done handling to the system as well.
                return false;
            }
        };
        edEmail.setOnEditorActionListener(onEditorActionListener);
        edPassword.setOnEditorActionListener(onEditorActionListener);
        edRetypePass.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Checks the fields in order (email, password, retype) and stops at the first empty one with a
     * toast. It only tests for an empty string, so a value made of spaces passes.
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
        String retypePass = edRetypePass.getText().toString();
        if (retypePass == null || retypePass.equalsIgnoreCase("")) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.retypeNull));
            return false;
        }
        return true;
    }

    void registerAccount() {
        // A user-action log with the email and three locale readings is written before the API
        // call's own log is started.
        LogApiModel log = new LogApiModel(LogActionName.sigup_click_signup);
        JSONObject js = new JSONObject();
        try {
            js.put("email", edEmail.getText().toString().trim());
            js.put("locale1", Utils.getUserCountry(rootActivity));
            js.put("locale2", Utils.getCountryConfiguration(rootActivity));
            js.put("locale", Utils.getCountryCode(rootActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log.setData(js);
        String userAction = log.convertToJson();
        LogUtils.writeToFileLog(userAction, rootActivity);
        // Kept in a field because the network callbacks add the response and status to it later.
        logApiRegister = new LogApiModel(LogActionName.CALL_API + LogActionName.register_new_user);
        logApiRegister.addData(LogActionName.URL, "https://app.example/register");
        logApiRegister.addData("email", edEmail.getText().toString().trim());
        logApiRegister.addData("country_code", Utils.getCountryCode(rootActivity));
        logApiRegister.addData("lang", "en");
        // On success the loading view stays up after this call and is hidden by getUserInfo.
        // Failure, error and exception paths hide it themselves.
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent as app_version when the package lookup throws.
                String versionName = "unknow";
                try {
                    PackageInfo pInfo = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.e("Invite id_sign_up", invitationId);
                // The field values are read on this worker thread. Email and both passwords are
                // trimmed before sending, lang is always "en" and os is always "android".
                FormBody post = new FormBody.Builder().add("email", edEmail.getText().toString().trim()).add("password", edPassword.getText().toString().trim()).add("password_confirmation", edRetypePass.getText().toString().trim()).add("country_code", Utils.getCountryCode(rootActivity)).add("lang", "en").add("invite_code", invitationId).add("os", "android").add("app_version", versionName).build();
                Log.e("fail", "___country " + Utils.getCountryCode(rootActivity));
                ConnectUtils.connectApi(post, "https://app.example/register", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___FAIL " + e.getMessage());
                        rootActivity.hideLoading();
                        logApiRegister.setStatus(LogActionName.FAIL);
                        logApiRegister.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApiRegister.convertToJson(), rootActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String data = response.body().string();
                            // The logged response has data.access_token removed by
                            // withoutAccessToken, so the token does not go into the file log or
                            // logcat.
                            logApiRegister.addData(LogActionName.RESPONSE, withoutAccessToken(data));
                            Log.e("fail", "___Succes " + withoutAccessToken(data));
                            JSONObject rootJson = new JSONObject(data);
                            int error_code = rootJson.getInt("error_code");
                            // Success means error_code equals APIHelper.errCodeSucces. Any other
                            // code shows the server's messages text and ends the flow.
                            if (error_code == APIHelper.errCodeSucces) {
                                Credential credential = new Credential.Builder(edEmail.getText().toString().trim()).setPassword(edPassword.getText().toString().trim()).build();
                                // The saved credential uses the same trimmed email and password
                                // that were posted.
                                rootActivity.saveCredential(credential);

                                JSONObject datJs = rootJson.getJSONObject("data");
                                String accessToken = datJs.getString("access_token");
                                // Both values are stored before getUserInfo, which reads them back
                                // to build its authorization header.
                                ShareUtils.saveAccesToken(rootActivity, accessToken);
                                ShareUtils.saveTokenType(rootActivity, datJs.getString("token_type"));
                                // getUserInfo returns before its response arrives, so this call's
                                // success log is written while the profile request is still
                                // pending.
                                getUserInfo();
                                logApiRegister.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApiRegister.convertToJson(), rootActivity);
                            } else {
                                rootActivity.showErrorDialog(rootJson.getString("messages"));
                                rootActivity.hideLoading();
                                logApiRegister.setStatus(LogActionName.ERROR);
                                logApiRegister.setMessage(rootJson.getString("messages"));
                                LogUtils.writeToFileLog(logApiRegister.convertToJson(), rootActivity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                            rootActivity.hideLoading();
                            logApiRegister.setStatus(LogActionName.EXCEPTION);
                            logApiRegister.setMessage("fail 2 " + e.getMessage());
                            logApiRegister.addException(e);
                            LogUtils.writeToFileLog(logApiRegister.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the response with data.access_token dropped. For example,
     * {"data":{"access_token":"x","token_type":"y"}} becomes {"data":{"token_type":"y"}}. When
     * data is absent or not an object, the JSON is re-serialized with nothing removed. Text that
     * is not JSON is returned as is.
     */
    private static String withoutAccessToken(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject inner = json.optJSONObject("data");
            if (inner != null) {
                inner.remove("access_token");
            }
            return json.toString();
        } catch (JSONException e) {
            return data;
        }
    }

    /**
     * Requests the profile with the stored token. On success it builds a UserModel from user_info,
     * profile and the deposit and conversation fields, saves it, and calls onSignInSucess. Every
     * outcome hides the loading view.
     */
    void getUserInfo() {
        logApiUserInfo = new LogApiModel(LogActionName.CALL_API + LogActionName.user_info);
        logApiUserInfo.addData(LogActionName.URL, "https://app.example/me");
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("fail", "___FAIL");
                rootActivity.hideLoading();
                logApiUserInfo.setStatus(LogActionName.FAIL);
                logApiUserInfo.setMessage("fail " + e.getMessage());
                LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data = response.body().string();
                logApiUserInfo.addData(LogActionName.RESPONSE, data);
                try {
                    JSONObject rootJson = new JSONObject(data);
                    Log.e("sucess", "___" + data);
                    String status = rootJson.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        JSONObject dataJson = rootJson.getJSONObject("data");
                        JSONObject userInfo = dataJson.getJSONObject("user_info");
                        JSONObject profile = dataJson.getJSONObject("profile");
                        // Read from the key fist_deposit. getInt throws if the key is absent,
                        // which sends the whole result to the catch.
                        int firstDeposit = dataJson.getInt("fist_deposit");
                        // deposit_config is optional. When it is present, it is parsed and saved
                        // on its own before the user model is built.
                        if (dataJson.has("deposit_config")) {
                            JSONObject configDeposit = dataJson.getJSONObject("deposit_config");
                            DepositConfigModel config = new DepositConfigModel();
                            config.initFromJson(configDeposit);
                            config.saveToShare(rootActivity);
                        }
                        UserModel model = new UserModel();
                        model.initDataFromJson(userInfo, profile, firstDeposit, rootActivity);
                        // show_conversation and conversation_message are required. If either is
                        // missing, getInt throws and the generic error dialog is shown.
                        model.setShowConversation(dataJson.getInt("show_conversation"));
                        model.setConversationMessage(dataJson.getInt("conversation_message"));
                        // The model is saved before hideLoading and onSignInSucess run, so it is
                        // already stored when the activity receives it.
                        model.saveDataToShare(rootActivity);
                        rootActivity.hideLoading();
                        rootActivity.onSignInSucess(model);
                        rootActivity.setNotify(dataJson.getInt("notify"));
                        logApiUserInfo.setStatus(LogActionName.SUCCESS);
                        LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);
                    } else {
                        rootActivity.showErrorDialog(rootJson.getString("messages"));
                        rootActivity.hideLoading();
                        logApiUserInfo.setStatus(LogActionName.ERROR);
                        logApiUserInfo.setMessage(rootJson.getString("messages"));
                        LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);
                    }

                } catch (Exception e) {
                    rootActivity.showErrorDialog();
                    rootActivity.hideLoading();
                    e.printStackTrace();
                    logApiUserInfo.setStatus(LogActionName.EXCEPTION);
                    logApiUserInfo.setMessage("fail 2 " + e.getMessage());
                    logApiUserInfo.addException(e);
                    LogUtils.writeToFileLog(logApiUserInfo.convertToJson(), rootActivity);
                }
            }
        };
        // The two values are joined with one space. For example, token type Bearer and token abc
        // give "Bearer abc".
        String accessToken = ShareUtils.getTokenType(rootActivity) + " " + ShareUtils.getAccesToken(rootActivity);
        ConnectUtils.getUserInfo(accessToken, callback, rootActivity);
    }
}

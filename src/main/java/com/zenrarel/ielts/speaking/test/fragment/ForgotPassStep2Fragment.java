/*
 * Runs the second step of password recovery. It shows the message from step 1 and collects a
 * verify code plus a new password typed twice. Submitting posts the email, code and both passwords
 * to the create-password endpoint; on success the access token and token type are stored and
 * SignInFragment.getUserInfo is called. A resend button posts the stored email to the
 * forgot-password endpoint again and toasts the reply. message and email come from the arguments
 * Bundle, rootActivity comes from onAttach, and logApi4 and logApi5 hold the log records for the
 * resend and create calls.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassStep2Fragment extends Fragment {
    TextView tvTitle, tvMessage;
    ImageView imgBack;
    Button btnSentCOde, btnSignin;
    EditText edPassword, edRetypePass, edVerifyCode;
    LinearLayout lnParent;
    HomeActivity rootActivity;
    /**
     * Set by newInstant and read again from the arguments in onCreateView; email is used for both
     * requests and the resend log.
     */
    String message, email;
    /**
     * logApi4 records the resend call and logApi5 records the password-creation call; each send
     * creates a new record in its field.
     */
    LogApiModel logApi4, logApi5;

    /**
     * The values are held in plain fields and also in the arguments Bundle, so a recreated
     * instance has them set again in onCreateView.
     */
    public final static ForgotPassStep2Fragment newInstant(String message, String email) {
        ForgotPassStep2Fragment forgotPassStep2Fragment = new ForgotPassStep2Fragment();
        forgotPassStep2Fragment.message = message;
        forgotPassStep2Fragment.email = email;
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("email", email);
        forgotPassStep2Fragment.setArguments(args);
        return forgotPassStep2Fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be HomeActivity, or this cast throws ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments overwrite the fields. After newInstant they hold the same values, but
        // after the fragment is recreated only the Bundle still has them.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            email = getArguments().getString("email");
        }
        View view = inflater.inflate(R.layout.fragment_forgot_pass_step2, container, false);
        initView(view);
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_recover_pass_st2).convertToJson(), rootActivity);
        return view;
    }

    void initView(View view) {

        tvTitle = view.findViewById(R.id.tvTitle);
        tvMessage = view.findViewById(R.id.tvMessage);
        imgBack = view.findViewById(R.id.imgLeftAction);
        edPassword = view.findViewById(R.id.edPassword);
        edRetypePass = view.findViewById(R.id.edReTypePass);
        edVerifyCode = view.findViewById(R.id.edVerifyCode);
        btnSentCOde = view.findViewById(R.id.btnSendCode);
        btnSignin = view.findViewById(R.id.btnSignIn);
        lnParent = view.findViewById(R.id.lnParent);
        tvTitle.setText(rootActivity.getString(R.string.forgotPassTitleStep2));
        // Shows the "message" text that step 1 received from the server.
        tvMessage.setText(message);
        imgBack.setImageResource(R.mipmap.ic_back);
    }

    void initEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener handles back, sign-in, resend and background taps, and the view id
                // picks the branch.
                switch (view.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.popBackStrack();
                        break;
                    case R.id.btnSignIn:
                        if (!Utils.isOnline(rootActivity)) break;
                        if (verify())
                            createNewPassword();
                        break;
                    case R.id.btnSendCode:
                        if (!Utils.isOnline(rootActivity)) break;
                        // The resend click is logged with the stored email, because this screen
                        // has no email field.
                        LogApiModel logApi = new LogApiModel(LogActionName.recover_pass_st2_click_re_sent_code);
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("email", email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        logApi.setData(jo);
                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                        // Resend skips verify, since it needs only the stored email and not the
                        // code or password fields.
                        sendPassword();
                        break;
                    case R.id.lnParent:
                        Utils.hideSoftKeyBoard(rootActivity, edPassword);
                        Utils.hideSoftKeyBoard(rootActivity, edVerifyCode);
                        Utils.hideSoftKeyBoard(rootActivity, edRetypePass);
                        break;
                }
            }
        };
        imgBack.setOnClickListener(onClickListener);
        btnSignin.setOnClickListener(onClickListener);
        btnSentCOde.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
        // The listener is shared by all three fields, so Done in any of them submits the whole
        // form after the online and verify checks.
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (!Utils.isOnline(rootActivity)) return false;
                    if (verify())
                        createNewPassword();
                }
                return false;
            }
        };
        edRetypePass.setOnEditorActionListener(onEditorActionListener);
        edVerifyCode.setOnEditorActionListener(onEditorActionListener);
        edPassword.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * The checks run in the order code, password, retype, and only the first empty field's toast
     * is shown. They test for presence only; both passwords are sent to the server as password and
     * password_confirmation.
     */
    boolean verify() {
        String code = edVerifyCode.getText().toString();
        if (code == null || code.equalsIgnoreCase("")) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.codeIsNull));
            return false;
        }
        String pass = edPassword.getText().toString();
        if (pass == null || pass.equalsIgnoreCase("")) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.passwordNull));
            return false;
        }
        String repass = edRetypePass.getText().toString();
        if (repass == null || repass.equalsIgnoreCase("")) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.retypeNull));
            return false;
        }
        return true;
    }

    void createNewPassword() {
        // The click log holds only the trimmed verify code, not the passwords.
        LogApiModel logApi = new LogApiModel(LogActionName.recover_pass_st2_click_change_pass);
        JSONObject jo = new JSONObject();
        try {
            jo.put("verify_code", edVerifyCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logApi.setData(jo);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        // The API record stores the email, the code under "token" and the language, but no
        // password.
        logApi5 = new LogApiModel(LogActionName.CALL_API + LogActionName.verify_code_forgot);
        logApi5.addData(LogActionName.URL,"https://service.example/auth/create-password-with-code");
        logApi5.addData("email",email);
        logApi5.addData("token",edVerifyCode.getText().toString().trim());
        logApi5.addData("lang","en");

        // The loading indicator is shown here; hideLoading is called on the failure, success,
        // error and exception paths.
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The code and passwords are read from the fields, trimmed, when the worker thread
                // runs.
                RequestBody formBody = new FormBody.Builder()
                        .add("email", email)
                        .add("token", edVerifyCode.getText().toString().trim())
                        .add("password", edPassword.getText().toString().trim())
                        .add("password_confirmation", edRetypePass.getText().toString().trim())
                        .add("lang","en")
                        .build();
                ConnectUtils.connectApi(formBody, "https://service.example/auth/create-password-with-code", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The failure is written to logcat at once, and the UI thread then hides
                        // loading, logs the FAIL status and shows the generic error dialog.
                        Log.e("FAIL","___FAIL"+e.getMessage());
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                logApi5.setStatus(LogActionName.FAIL);
                                logApi5.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi5.convertToJson(),rootActivity);
                                rootActivity.showErrorDialog();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String dataString = response.body().string();
                            // The logcat line and the stored log record get a copy without the
                            // token. For example,
                            // {"status":"success","data":{"access_token":"abc","token_type":"Bearer"}}
                            // is logged as {"status":"success","data":{"token_type":"Bearer"}}.
                            String loggedResponse = withoutAccessToken(dataString);
                            logApi5.addData(LogActionName.RESPONSE,loggedResponse);
                            Log.e("Succes", "___" + loggedResponse);
                            // The original string is parsed here, not the stripped copy, so
                            // access_token is still available below.
                            JSONObject jo = new JSONObject(dataString);
                            if (jo.getString("status").equalsIgnoreCase("success")) {
                                // A missing "data", "access_token" or "token_type" makes these
                                // getters throw, and the catch below handles it.
                                JSONObject data = jo.getJSONObject("data");
                                String token = data.getString("access_token");
                                // The token and its type are stored before getUserInfo is called,
                                // so both are saved by the time it runs.
                                ShareUtils.saveAccesToken(rootActivity, token);
                                ShareUtils.saveTokenType(rootActivity, data.getString("token_type"));
                                SignInFragment.getUserInfo(rootActivity);
                                logApi5.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi5.convertToJson(),rootActivity);
                            } else {
                                logApi5.setStatus(LogActionName.ERROR);
                                logApi5.setMessage(jo.getString("messages"));
                                LogUtils.writeToFileLog(logApi5.convertToJson(),rootActivity);
                                rootActivity.showErrorDialog(jo.getString("messages"));

                            }
                            rootActivity.hideLoading();

                        } catch (Exception ex) {
                            rootActivity.hideLoading();
                            logApi5.setStatus(LogActionName.EXCEPTION);
                            logApi5.setMessage("fail2 "+ex.getMessage());
                            logApi5.addException(ex);
                            LogUtils.writeToFileLog(logApi5.convertToJson(),rootActivity);
                            rootActivity.showErrorDialog();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the response with data.access_token removed, for logging only. If there is no "data"
     * object, the JSON is only re-serialized, so spacing may differ. A body that is not JSON is
     * returned unchanged.
     */
    private static String withoutAccessToken(String dataString) {
        try {
            JSONObject jo = new JSONObject(dataString);
            JSONObject data = jo.optJSONObject("data");
            if (data != null) {
                data.remove("access_token");
            }
            return jo.toString();
        } catch (JSONException e) {
            return dataString;
        }
    }

    /**
     * The resend variant of step 1's send uses the stored email. On success it shows the server's
     * text as a toast and stays on this screen instead of navigating.
     */
    void sendPassword(){
        logApi4 = new LogApiModel(LogActionName.CALL_API + LogActionName.forgot_password);
        logApi4.addData(LogActionName.URL,"https://service.example/auth/forgot-password");
        logApi4.addData("email",email);
        logApi4.addData("lang","en");

        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody formBody = new FormBody.Builder()
                        .add("email",email)
                        .add("lang","en")
                        .build();
                ConnectUtils.connectApi(formBody, "https://service.example/auth/forgot-password", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure it only hides loading and logs the error; no dialog is shown
                        // on this path.
                        rootActivity.hideLoading();
                        logApi4.setStatus(LogActionName.FAIL);
                        logApi4.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Loading is hidden before the body is read, so it is already gone whether
                        // parsing succeeds or fails.
                        rootActivity.hideLoading();
                        String dataString = response.body().string();
                        try {
                            logApi4.addData(LogActionName.RESPONSE,dataString);
                            JSONObject jo = new JSONObject(dataString);
                            if(jo.getString("status").equalsIgnoreCase("success")){
                                // The success text here comes from "messages", while step 1's
                                // success branch reads "message".
                                String messages = jo.getString("messages");
                                // The toast is posted to the UI thread, with the message copied
                                // into a local variable for the lambda.
                                rootActivity.runOnUiThread(() -> Utils.showShortToast(rootActivity, messages));
                                logApi4.setStatus(LogActionName.SUCCESS);
                                logApi4.setMessage(jo.getString("messages"));
                                LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                            }else {
                                logApi4.setStatus(LogActionName.ERROR);
                                logApi4.setMessage(jo.getString("messages"));
                                LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                                rootActivity.showErrorDialog(jo.getString("messages"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logApi4.setStatus(LogActionName.EXCEPTION);
                            logApi4.setMessage("fail 2 " + e.getMessage());
                            logApi4.addException(e);
                            LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                            rootActivity.showErrorDialog();
                        }
                        // The raw body is written to logcat after every response, whatever branch
                        // ran.
                        Log.e("fail","___Succes "+dataString);

                    }
                });

            }
        }).start();
    }

}

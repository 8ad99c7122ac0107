/*
 * Runs the first step of password recovery: it takes an email, checks that it is not blank, and
 * posts it to the forgot-password endpoint on a background thread. On a "success" status it
 * replaces itself with ForgotPassStep2Fragment, passing the server's message and the same email.
 * rootActivity is set in onAttach before onCreateView builds the views, and the whole flow depends
 * on it for strings, toasts, loading, dialogs, navigation and log writes. Each send stores its log
 * record in logApi4, and the network callbacks fill that record in once the outcome is known.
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
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassStep1Fragment extends Fragment {
    TextView tvTitle;
    ImageView imgBack;
    LinearLayout lnParent;
    HomeActivity rootActivity;
    EditText edEmail;
    Button btnSentPassWord;
    /**
     * Replaced by every sendPassword call; the callbacks read this field when they run, so they
     * write into whichever record the latest send stored.
     */
    LogApiModel logApi4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment works only inside HomeActivity; any other host makes this cast throw
        // ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_pass_step1, container, false);
        initView(view);
        initEvent();
        // Logged each time the view is created, so returning to this screen logs the show event
        // again.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_recover_pass_st1).convertToJson(), rootActivity);
        return view;
    }
    void initView(View view){

        tvTitle = view.findViewById(R.id.tvTitle);
        imgBack = view.findViewById(R.id.imgLeftAction);
        edEmail = view.findViewById(R.id.edEmail);
        btnSentPassWord = view.findViewById(R.id.btnSendPassword);
        lnParent = view.findViewById(R.id.lnParent);
        tvTitle.setText(rootActivity.getString(R.string.forgotPassTitle));
        imgBack.setImageResource(R.mipmap.ic_back);
    }
    void initEvent(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves the back icon, the send button and the background layout,
                // and view ids pick the branch.
                switch (view.getId()){
                    case R.id.imgLeftAction:
                        rootActivity.popBackStrack();
                        break;
                    case R.id.btnSendPassword:
                        // When Utils.isOnline returns false, this click neither logs nor sends
                        // anything further.
                        if(!Utils.isOnline(rootActivity))break;
                        // The click is logged before verify runs, so attempts with a blank email
                        // are recorded too, with "email" set to the trimmed text.
                        LogApiModel logApi = new LogApiModel(LogActionName.recover_pass_st1_click_send_code);
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("email",edEmail.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        logApi.setData(jo);
                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                        if(verify())
                            sendPassword();
                        break;
                    case R.id.lnParent:
                        // Tapping outside the field closes the keyboard that edEmail opened.
                        Utils.hideSoftKeyBoard(rootActivity,edEmail);
                        break;
                }
            }
        };
        imgBack.setOnClickListener(onClickListener);
        btnSentPassWord.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
        edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action submits, after the same online and blank checks as the
                // button. Returning false leaves the TextView's default handling in place.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if(!Utils.isOnline(rootActivity))return false;
                    if(verify())
                        sendPassword();
                }
                return false;
            }
        });
    }

    boolean verify(){
        String email = edEmail.getText().toString().trim();
        // toString on the field's text never gives null here, so this tests for blank input only:
        // "   " trims to "" and shows the emailNull toast.
        if(email == null || email.equalsIgnoreCase("")){
            Utils.showShortToast(rootActivity,rootActivity.getString(R.string.emailNull));
            return false;
        }
        return true;
    }

    void sendPassword(){
        // The record name joins two constants, and the URL, email and "en" language are added
        // before the request starts.
        logApi4 = new LogApiModel(LogActionName.CALL_API + LogActionName.forgot_password);
        logApi4.addData(LogActionName.URL,"https://service.example/auth/forgot-password");
        final String email = edEmail.getText().toString().trim();
        logApi4.addData("email",email);
        logApi4.addData("lang","en");

        // The loading indicator is shown before the thread starts, and every callback path below
        // hides it again.
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread from the email read on the main thread before the
                // send, so the email sent is the one logged.
                RequestBody formBody = new FormBody.Builder()
                        .add("email",email)
                        .add("lang","en")
                        .build();
                // Both callbacks post to the UI thread through runOnUiThread before they touch
                // dialogs, navigation or the log.
                ConnectUtils.connectApi(formBody, "https://service.example/auth/forgot-password", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                logApi4.setStatus(LogActionName.FAIL);
                                logApi4.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read fully here, before the hop, so only the finished string
                        // is passed to the UI thread.
                        String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                logApi4.addData(LogActionName.RESPONSE,dataString);
                                try {
                                    JSONObject jo = new JSONObject(dataString);
                                    // The status match ignores case. A success reads "message"
                                    // while an error reads "messages"; if the expected key is
                                    // missing, getString throws and the catch below handles it.
                                    // For example, {"status":"success","message":"Code sent"}
                                    // opens step 2 showing "Code sent" with the typed email.
                                    if(jo.getString("status").equalsIgnoreCase("success")){
                                        // The email passed on is the trimmed value captured before
                                        // the thread started, the same one that was sent and
                                        // logged.
                                        rootActivity.changeFragment(ForgotPassStep2Fragment.newInstant(jo.getString("message"),email));
                                        logApi4.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                                    }else {
                                        rootActivity.showErrorDialog(jo.getString("messages"));
                                        logApi4.setStatus(LogActionName.ERROR);
                                        logApi4.setMessage(jo.getString("messages"));
                                        LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    logApi4.setStatus(LogActionName.EXCEPTION);
                                    logApi4.setMessage("fail 2" + e.getMessage());
                                    logApi4.addException(e);
                                    LogUtils.writeToFileLog(logApi4.convertToJson(),rootActivity);
                                }
                                // Every response body is written to logcat, whatever the branch
                                // above did.
                                Log.e("fail","___Succes "+dataString);

                            }
                        });
                    }
                });

            }
        }).start();
    }

}

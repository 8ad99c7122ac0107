/*
 * A full-screen dialog for changing the account password. It must be hosted by HomeActivity, since
 * onAttach casts the context to it. onCreateView inflates the layout, then initView binds the
 * widgets, then initEvent attaches one shared click listener; initEvent relies on the fields that
 * initView fills. On save, changePassword posts the three fields as a form with the stored
 * authorization and fills one log record, logApi33, which the network callback completes on the UI
 * thread. A "success" status closes the dialog, while a server error shows the server's message
 * and leaves the dialog open. Every tap and the show and dismiss events go to the local log
 * through LogUtils.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangePassword extends DialogFragment {
    /**
     * Set in onAttach. It supplies the context, strings, UI-thread posting and error dialogs for
     * everything below.
     */
    HomeActivity rootActivity;
    View rootView;
    EditText edtPassword, edtNewPass, edtConfirm;
    Button btnOk, btnCancel;
    ImageView imgBack;
    TextView tvTitle;
    /**
     * rlLoading is the dialog's own busy overlay, shown while a request runs. lnParent is the
     * background layout, and tapping it hides the keyboard.
     */
    RelativeLayout rlLoading, lnParent;
    /**
     * Replaced by each changePassword call. The callbacks read this field rather than a captured
     * copy, so they update whichever record the latest call created.
     */
    LogApiModel logApi33;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the dialog is attached to any other activity type.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog frame and title and gives the window a plain light theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_change_password, container, false);
        // Done here because a window feature must be requested before content is added, and the
        // fragment installs this view as the dialog's content only after onCreateView returns. The
        // transparent background leaves only the layout's own drawing visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
        // Runs each time the view is created, so a recreated dialog logs another show event.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_change_password).convertToJson(), rootActivity);
        return rootView;
    }

    /**
     * Must run after rootView is inflated. The header's left icon, imgLeftAction, is reset to a
     * back arrow and reused as the close button.
     */
    public void initView() {
        edtPassword = rootView.findViewById(R.id.edtPassword);
        edtNewPass = rootView.findViewById(R.id.edtNewPass);
        edtConfirm = rootView.findViewById(R.id.edtConfirmPass);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnOk = rootView.findViewById(R.id.btnOk);
        imgBack = rootView.findViewById(R.id.imgLeftAction);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        rlLoading = rootView.findViewById(R.id.rlLoading);
        lnParent = rootView.findViewById(R.id.lnParent);
        imgBack.setImageResource(R.drawable.ic_back);
        tvTitle.setText(rootActivity.getString(R.string.changePassword));
    }

    public void initEvent() {
        // One listener serves four views and branches on the id of the clicked view.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgLeftAction: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.change_password_click_back).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    }
                    case R.id.btnOk: {
                        // When Utils.isOnline reports no connection, the tap does nothing: no log
                        // entry and no request.
                        if (!Utils.isOnline(rootActivity)) return;
                        LogApiModel logApiAction = new LogApiModel(LogActionName.change_password_click_save);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // passwords are masked so they never reach the log file
                            jsonObject.put("current_pass", "***");
                            jsonObject.put("new_pass", "***");
                            jsonObject.put("confirm_new_pass", "***");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        logApiAction.setData(jsonObject);
                        LogUtils.writeToFileLog(logApiAction.convertToJson(), rootActivity);
                        // The fields are sent as typed, after trimming. Whether they are empty or
                        // match is judged by the server, whose message comes back through
                        // showErrorDialog.
                        changePassword("https://api.example/auth/change-password");
                        break;
                    }
                    case R.id.btnCancel: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.change_password_click_cancel).convertToJson(), rootActivity);
                        // The keyboard is hidden for each of the three fields because any one of
                        // them may hold focus.
                        Utils.hideSoftKeyBoard(rootActivity, edtPassword);
                        Utils.hideSoftKeyBoard(rootActivity, edtNewPass);
                        Utils.hideSoftKeyBoard(rootActivity, edtConfirm);
                        dismiss();
                        break;
                    }
                    // A tap on the background only hides the keyboard; the dialog stays open.
                    case R.id.lnParent: {
                        Utils.hideSoftKeyBoard(rootActivity, edtPassword);
                        Utils.hideSoftKeyBoard(rootActivity, edtNewPass);
                        Utils.hideSoftKeyBoard(rootActivity, edtConfirm);
                        break;
                    }
                }
            }
        };
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        imgBack.setOnClickListener(clickListener);
        lnParent.setOnClickListener(clickListener);
    }

    /**
     * Shows the overlay, builds the form, prepares the log record and sends the request. Each
     * result path hides the overlay again on the UI thread.
     */
    public void changePassword(String API) {
        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder builder = new FormBody.Builder();
        // Trimming removes outer spaces from the passwords, so " abc " is sent as "abc".
        builder.add("password_old", edtPassword.getText().toString().trim());
        builder.add("password", edtNewPass.getText().toString().trim());
        builder.add("password_confirmation", edtConfirm.getText().toString().trim());
        FormBody requestBody = builder.build();
        // The record's name joins the two constants.
        logApi33 = new LogApiModel(LogActionName.CALL_API + LogActionName.Change_password);
        logApi33.addData(LogActionName.URL, API);
        // passwords are masked so they never reach the log file
        logApi33.addData("password_old", "***");
        logApi33.addData("password", "***");
        logApi33.addData("password_confirmation", "***");
        // UI work in both callbacks is posted through runOnUiThread rather than done directly in
        // the callback.
        ConnectUtils.connectApiWithHeader(requestBody, API, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        logApi33.setStatus(LogActionName.FAIL);
                        logApi33.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi33.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it; the body cannot be read
                // a second time.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw response is stored before parsing, so the log entry keeps it
                        // even when parsing fails.
                        logApi33.addData(LogActionName.RESPONSE, dataString);
                        rlLoading.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // A body that is not JSON, or one without "status", throws and lands
                            // in the catch. The comparison ignores case, so "SUCCESS" also counts
                            // as success.
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                logApi33.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi33.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.changePasswordSuccess));
                                // The dialog closes only on success. On an error it stays open so
                                // the user can edit and retry. The answer may come after the app
                                // went to the background, when a plain dismiss would throw.
                                dismissAllowingStateLoss();
                            } else {
                                logApi33.setStatus(LogActionName.ERROR);
                                // If "messages" is missing, this throws after the status was set
                                // to ERROR, and the catch then overwrites it with EXCEPTION.
                                logApi33.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi33.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This already runs on the UI thread, where runOnUiThread runs the
                            // block at once. Hiding the overlay again has no further effect.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlLoading.setVisibility(View.GONE);
                                    logApi33.setStatus(LogActionName.EXCEPTION);
                                    logApi33.setMessage("fail 2 " + e.getMessage());
                                    logApi33.addException(e);
                                    LogUtils.writeToFileLog(logApi33.convertToJson(), rootActivity);
                                }
                            });
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached by every way of closing the dialog: back, cancel, and dismissAllowingStateLoss
        // after success.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_change_password_dialog).convertToJson(), rootActivity);
    }
}

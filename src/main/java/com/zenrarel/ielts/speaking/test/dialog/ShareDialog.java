/*
 * Collects a message for sharing a finished test and sends it to the share endpoint after the user
 * confirms. Depending on isNeedSubmit, it either submits the test through TestDataPre first and
 * shares only once that succeeds, or shares straight away. The share request is sent through
 * ConnectUtils from a new thread. Its callbacks read the response and then move to the UI thread,
 * where the JSON status picks between a success toast plus notifying interact and dismissing, or
 * an error dialog. Each step writes a LogApiModel entry to the file log; the share call's entry
 * lives in logApi14 across threads.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.presenter.TestDataPre;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends DialogFragment {
    ButtonFlat btnShare, btnCancel;
    EditText edtShareText;
    ImageView imgBack;
    HomeActivity rootActivity;
    /**
     * Told of a successful share through onShareSuccess, just before the dialog dismisses itself.
     */
    InteractShareDialog interact;
    /**
     * May be null; when set, it is notified after a successful test submission, before the share
     * request goes out.
     */
    InteractShareAndOrderDialog interactShareAndOrderDialog;
    RelativeLayout rlLoading;
    /**
     * Sentences and server id are handed to TestDataPre.submitTest when isNeedSubmit is true;
     * serverId is also sent as test_id in the share request.
     */
    List<TestConversationModel> listSentence;
    int serverId;
    TestModel testModel;
    boolean isNeedSubmit;
    MediaType MEDIA_TYPE_MP3 = MediaType.parse("audio/mp3");
    LogApiModel logApi12;
    /**
     * Log entry for the share call: created on the main thread in shareTest, then completed and
     * written from the network callback.
     */
    LogApiModel logApi14;
    TextView tvPolicy;
    LinearLayout lnParent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; it supplies the loading and error dialogs, the fragment
        // manager and the log context.
        rootActivity = (HomeActivity) context;
    }

    /**
     * Dependencies are set directly on the new instance; isNeedSubmit decides whether confirming
     * first submits the test.
     */
    public static ShareDialog newInstant(InteractShareDialog interactShareDialog, List<TestConversationModel> list, int server_id, boolean isNeedSubmit, InteractShareAndOrderDialog interactShareAndOrderDialog) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.interact = interactShareDialog;
        shareDialog.listSentence = list;
        shareDialog.serverId = server_id;
        shareDialog.isNeedSubmit = isNeedSubmit;
        shareDialog.interactShareAndOrderDialog = interactShareAndOrderDialog;
        return shareDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sharing, container, false);
        // Window features are requested here because the dialog's content is set only after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        HomeActivity.sendFirebaseLog("SHOW_SHARE_TEST", "");
        initView(v);
        initEvent();
        // log
        LogApiModel logApiModel = new LogApiModel(LogActionName.show_dialog_share);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
        return v;
    }

    void initView(View view) {
        edtShareText = view.findViewById(R.id.edtSharing);
        btnShare = view.findViewById(R.id.btnSubmit);
        btnCancel = view.findViewById(R.id.btnCancel);
        imgBack = view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.mipmap.ic_back);
        rlLoading = view.findViewById(R.id.rlLoading);
        tvPolicy = view.findViewById(R.id.tvPolicy);
        lnParent = view.findViewById(R.id.lnParent);
        tvPolicy.setText(ShareUtils.getSharePolicy(rootActivity));
    }

    void initEvent() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // log
                LogApiModel logApiModel = new LogApiModel(LogActionName.dialog_share_click_cancel);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                dismiss();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // log
                LogApiModel logApiModel = new LogApiModel(LogActionName.dialog_share_click_back);
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Utils.isOnline returns false, the tap does nothing more here and no
                // confirmation is shown.
                if (!Utils.isOnline(rootActivity))
                    return;

                // Only the OK answer goes on to submit or share; cancelling the confirmation does
                // nothing.
                InteractConfirmDialog interactConfirmDialog = new InteractConfirmDialog() {
                    @Override
                    public void onOkClick() {
                        // log
                        LogApiModel logApiModel = new LogApiModel(LogActionName.dialog_share_click_submit);
                        JSONObject jsonObjectData = new JSONObject();
                        try {
                            // The log records the trimmed message; a JSONException here only
                            // leaves the field out of the log data.
                            jsonObjectData.put("share_content", edtShareText.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        logApiModel.setData(jsonObjectData);
                        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                        submitTest();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                };
                // show confirm dialog
                ConfirmDialog.NewInstanst(rootActivity.getResources().getString(R.string.confirmShare), interactConfirmDialog).show(rootActivity.getSupportFragmentManager(), "");
            }
        });

        // Tapping the background closes the soft keyboard raised by the text field.
        lnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyBoard(rootActivity, edtShareText);
            }
        });
    }

    void submitTest() {
        // Either submit the test and share only after that succeeds, or share straight away.
        if (isNeedSubmit) {
            InteractTestDataPre interactTestDataPre = new InteractTestDataPre() {
                @Override
                public void onStart() {
                    rlLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSubmitFail() {
                    // After a failed submission only the spinner is hidden, and no share request
                    // is sent.
                    rlLoading.setVisibility(View.GONE);
                }

                @Override
                public void onSubmitSucess() {
                    // The simulator screen and the share/order listener learn of the submission
                    // first; the text is read only now, so edits made during submission are
                    // included.
                    if (rootActivity.getInteractSimulatorFragment() != null) {
                        rootActivity.getInteractSimulatorFragment().onSubmitedTest();
                    }
                    if (interactShareAndOrderDialog != null) {
                        interactShareAndOrderDialog.onShareOrOrder();
                    }
                    rlLoading.setVisibility(View.GONE);
                    shareTest(edtShareText.getText().toString());
                }
            };
            TestDataPre.submitTest(serverId, listSentence, rootActivity, interactTestDataPre);
        } else {
            shareTest(edtShareText.getText().toString());
        }
    }

    void shareTest(final String message) {
        logApi14 = new LogApiModel(LogActionName.CALL_API + LogActionName.share_the_Test);
        // Endpoint, message and test id are logged up front so they appear whatever the outcome.
        logApi14.addData(LogActionName.URL, "https://api-server.example/api/v1/ielts-test/share");
        logApi14.addData("message", message);
        logApi14.addData("test_id", "" + serverId);
        // Network work runs on a new thread; callbacks switch to runOnUiThread before touching
        // views or the dialog.
        new Thread(new Runnable() {
            public void run() {
                // The form carries the message as typed and the test id as decimal text, for
                // example 57 becomes "57".
                final FormBody request = new FormBody.Builder()
                        .add("message", message)
                        .add("test_id", serverId + "")
                        .build();
                final String path = "https://api-server.example/api/v1/ielts-test/share";
                final Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                // log
                                logApi14.setStatus(LogActionName.FAIL);
                                logApi14.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi14.convertToJson(), rootActivity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read fully here, off the UI thread, because reading it is
                        // blocking I/O and the body can be consumed only once.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // log
                                logApi14.addData(LogActionName.RESPONSE, dataString);
                                rlLoading.setVisibility(View.GONE);
                                JSONObject jsonData;
                                try {
                                    jsonData = new JSONObject(dataString);
                                    // Success depends only on a status field equal to "success",
                                    // ignoring case; any other value goes to the error branch.
                                    if (jsonData.getString("status").equalsIgnoreCase("success")) {
                                        HomeActivity.sendFirebaseLog("SHARE_TEST_SUCCESS", "");
                                        Toast.makeText(rootActivity, rootActivity.getString(R.string.shareSuccess), Toast.LENGTH_LONG).show();
                                        // The listener is notified before dismiss, and the success
                                        // entry is written after it.
                                        interact.onShareSuccess();
                                        dismiss();
                                        // log
                                        logApi14.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi14.convertToJson(), rootActivity);
                                    } else {
                                        HomeActivity.sendFirebaseLog("SHARE_TEST_FAIL", "");
                                        // Shows the server's messages text; if that key is
                                        // missing, getString throws and the catch below handles
                                        // it.
                                        rootActivity.showErrorDialog(jsonData.getString("messages"));
                                        // log
                                        logApi14.setStatus(LogActionName.ERROR);
                                        logApi14.setMessage(jsonData.getString("messages"));
                                        LogUtils.writeToFileLog(logApi14.convertToJson(), rootActivity);
                                    }

                                } catch (Exception e) {
                                    rootActivity.showErrorDialog();
                                    // log
                                    logApi14.setStatus(LogActionName.EXCEPTION);
                                    logApi14.setMessage("fail 2 " + e.getMessage());
                                    logApi14.addException(e);
                                    LogUtils.writeToFileLog(logApi14.convertToJson(), rootActivity);
                                }
                            }
                        });

                    }
                };
                // Sends the form with the authorization value from ShareUtils; the outcome arrives
                // through the callback above.
                ConnectUtils.connectApiWithHeader(request, path, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Only writes the dismissal log entry; it does not cancel a share request that has already
     * started.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // log
        LogApiModel logApiModel = new LogApiModel(LogActionName.dimiss_share_dialog);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
    }
}

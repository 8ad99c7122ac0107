/*
 * A dialog for editing an existing comment. It is built through newInstant with a listener, the
 * comment's current text and its id, and it opens with that text in the field. On OK the trimmed
 * text is sent through ConnectUtils.connectPutApiWithHeader to a path ending in the comment id. A
 * "success" reply hands the new text to the InteractEditComment listener and closes the dialog,
 * while errors keep it open. The loading indicator and error dialogs belong to the host
 * HomeActivity, which is cast in onAttach, and each request's outcome is recorded in logApi25.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractEditComment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogEditComment extends DialogFragment {
    HomeActivity rootActivity;
    View rootView;
    ImageView imgBack;
    EditText edtComment;
    ButtonFlat btnCancel, btnOk;
    RelativeLayout lnParent;
    /**
     * Receives the new text after the server accepts the edit.
     */
    InteractEditComment myInterface;
    /**
     * The original text. It prefills the field and is compared on save to detect an unchanged
     * comment.
     */
    String message;
    /**
     * Appended to the request path to pick the comment to update.
     */
    int idComment;
    /**
     * Log record for the latest request; each updateComment call replaces it.
     */
    LogApiModel logApi25;

    /**
     * Sets the fields directly, so they are in place before onCreateView prefills the field.
     */
    public static DialogEditComment newInstant(InteractEditComment interactEditComment, String message, int id) {
        DialogEditComment dialogEditComment = new DialogEditComment();
        dialogEditComment.myInterface = interactEditComment;
        dialogEditComment.message = message;
        dialogEditComment.idComment = id;
        return dialogEditComment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that is not a HomeActivity throws ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_edit_comment, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A window feature must be requested before the fragment sets this view as the dialog's
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
        return rootView;
    }

    public void initView() {
        imgBack = rootView.findViewById(R.id.imgBack);
        edtComment = rootView.findViewById(R.id.edtComment);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnOk = rootView.findViewById(R.id.btnOk);
        lnParent = rootView.findViewById(R.id.lnParent);
        edtComment.setText(message);
    }

    public void initEvent() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgBack: {
                        // Back and Cancel both just close the dialog; the dismissal is still
                        // logged in onDismiss.
                        dismiss();
                        break;
                    }
                    case R.id.lnParent: {
                        Utils.hideSoftKeyBoard(rootActivity, edtComment);
                        break;
                    }
                    case R.id.btnCancel: {
                        dismiss();
                        break;
                    }
                    case R.id.btnOk: {
                        if (!Utils.isOnline(rootActivity)) return;
                        // Only the field is trimmed, and case is ignored. Changing "Good" to
                        // "good" counts as no change, so nothing is sent. An original of "hi "
                        // left untouched trims to "hi", which differs, so it is sent.
                        if (edtComment.getText().toString().trim().equalsIgnoreCase(message)) {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.nochange));
                            return;
                        }
                        // For id 42 the path ends in /comment/42.
                        updateComment("https://api.example/api/v1/ielts-test/comment/" + idComment);
                        break;
                    }
                }
            }
        };
        imgBack.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        lnParent.setOnClickListener(clickListener);
    }

    public void updateComment(String API) {
        // Uses the host's loading indicator instead of an overlay in this layout.
        rootActivity.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("message", edtComment.getText().toString().trim());
        FormBody requestBody = builder.build();
        logApi25 = new LogApiModel(LogActionName.CALL_API + LogActionName.update_comment);
        logApi25.addData(LogActionName.URL, API);
        // The new text is also recorded in the log entry.
        logApi25.addData("message", edtComment.getText().toString().trim());
        ConnectUtils.connectPutApiWithHeader(requestBody, API, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure hides loading, shows the generic error dialog and logs FAIL
                // with the exception's message, leaving the dialog open for another try.
                Log.e("fail", "___fail ");
                e.printStackTrace();
                rootActivity.hideLoading();
                rootActivity.showErrorDialog();
                logApi25.setStatus(LogActionName.FAIL);
                logApi25.setMessage("fail " + e.getMessage());
                LogUtils.writeToFileLog(logApi25.convertToJson(), rootActivity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads and closes the whole body; it cannot be read twice.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        // Stored before parsing, so malformed replies are still logged.
                        logApi25.addData(LogActionName.RESPONSE, dataString);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                logApi25.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi25.convertToJson(), rootActivity);
                                // The field is read again here, so the listener gets the field's
                                // text at reply time. It runs before dismiss, while the dialog is
                                // still attached.
                                myInterface.onEditComment(edtComment.getText().toString().trim());
                                dismiss();
                            } else {
                                logApi25.setStatus(LogActionName.ERROR);
                                // A missing "messages" key throws, and the catch relabels the
                                // entry as EXCEPTION.
                                logApi25.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi25.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON or a missing "status" leads here and shows the
                            // generic error dialog, with no server message.
                            rootActivity.showErrorDialog();
                            logApi25.setStatus(LogActionName.EXCEPTION);
                            logApi25.setMessage("fail 2" + e.getMessage());
                            logApi25.addException(e);
                            LogUtils.writeToFileLog(logApi25.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged for every close path: back, cancel, and the dismiss after success.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_edit_comment_dialog).convertToJson(), rootActivity);
    }
}

/*
 * Shows one shared post's author avatar, name and message in a full-screen dialog with an editable
 * message box, and sends a changed message to the server. newInstant stores the SharingModel and
 * an InteractEditComment callback, and onCreateView fills the views from that model. The OK button
 * compares the trimmed text with the stored message before it calls updateMessage. The response is
 * read on the network callback thread, and the handling then moves to the UI thread, where success
 * passes the new text to the callback and closes the dialog. Each request is tracked in one
 * LogApiModel field that gathers the address, message, response and status before it is written to
 * the file log.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractEditComment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FullMessageAndEditDialog extends DialogFragment {
    LinearLayout lnContainer;
    CircleImageView imgAvatar;
    TextView tvUserName;

    EditText edtMessage;
    HomeActivity rootActivity;
    ButtonFlat btnCancel, btnOk;
    InteractEditComment interactEditComment;
    SharingModel sharing;
    View view;
    /**
     * Holds the record of the latest updateMessage call; the network callbacks read this field
     * rather than a local copy.
     */
    LogApiModel logApi15;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a HomeActivity host, whose loading and error dialogs are used later.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * sharing and the callback are kept only in fields, which is why onCreateView checks sharing
     * for null.
     */
    public static FullMessageAndEditDialog newInstant(SharingModel sharing, InteractEditComment interactEditComment) {
        FullMessageAndEditDialog dialog = new FullMessageAndEditDialog();
        dialog.sharing = sharing;
        dialog.interactEditComment = interactEditComment;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog that the system re-creates, after a rotation for example, has no sharing. It
        // closes, since the screen under it starts again from the home screen.
        if (sharing == null) {
            dismiss();
            return null;
        }
        view = inflater.inflate(R.layout.dialog_full_edit_message, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // initView looks up the views, initData fills them from sharing, and initEvent wires the
        // buttons; each step needs the one before it.
        initView();
        initData();
        initEvent();

        return view;
    }

    public void initView() {
        lnContainer = (LinearLayout) view.findViewById(R.id.lnContainer);
        imgAvatar = (CircleImageView) view.findViewById(R.id.imgAvatar);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        edtMessage = (EditText) view.findViewById(R.id.edtMessage);
        btnCancel = (ButtonFlat) view.findViewById(R.id.btnCancel);
        btnOk = (ButtonFlat) view.findViewById(R.id.btnOk);
    }

    public void initData() {
        // Glide loads the avatar asynchronously into the circular image and ties the request to
        // the host activity's lifecycle.
        Glide.with(rootActivity).load(sharing.getUserAvatar()).into(imgAvatar);
        // The box starts with the stored message, and the OK check compares against that same
        // value.
        edtMessage.setText(sharing.getMessage());
        tvUserName.setText(sharing.getUserNane());
    }

    public void initEvent() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCancel:
                        dismiss();
                        break;
                    case R.id.btnOk:
                        // When offline, nothing happens and the dialog stays open.
                        if (Utils.isOnline(rootActivity)) {
                            // The comparison trims the text and ignores case, so "Good job "
                            // against "good job" counts as no change and shows the nochange toast
                            // instead of sending a request.
                            if (!edtMessage.getText().toString().trim().equalsIgnoreCase(sharing.getMessage())) {
                                // The target address is the share endpoint followed by this post's
                                // share id.
                                updateMessage("https://api.example/api/v1/ielts-test/share/" + sharing.getShareId());
                            } else {
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.nochange));
                            }

                        }
                        break;
                    // Tapping the container only hides the keyboard; it does not close the dialog.
                    case R.id.lnContainer:
                        Utils.hideSoftKeyBoard(rootActivity, edtMessage);
                        break;
                }
            }
        };
        btnCancel.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        lnContainer.setOnClickListener(listener);
    }

    public void updateMessage(final String Url) {
        // Loading is shown before the request, and each callback path hides it again.
        rootActivity.showLoading();
        logApi15 = new LogApiModel(LogActionName.CALL_API + LogActionName.update_share_the_Test);
        logApi15.addData(LogActionName.URL, Url);
        logApi15.addData("message", edtMessage.getText().toString().trim());
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The form carries a single "message" field holding the same trimmed text that goes into
        // the log record.
        formBuilder.add("message", edtMessage.getText().toString().trim());
        Log.e("hao123", "" + sharing.getShareId());

        ConnectUtils.connectPutApiWithHeader(formBuilder.build(), Url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                rootActivity.hideLoading();
                logApi15.setStatus(LogActionName.FAIL);
                logApi15.setMessage("fail " + e.getMessage());
                LogUtils.writeToFileLog(logApi15.convertToJson(), rootActivity);
                rootActivity.showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, before any work is posted, and the
                // UI steps below run inside runOnUiThread.
                final String DataString = response.body().string();
                Log.e("fail", "___share sucess " + DataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi15.addData(LogActionName.RESPONSE, DataString);
                        rootActivity.hideLoading();
                        try {
                            JSONObject object = new JSONObject(DataString);
                            // A status of "success", in any letter case, reports the text read
                            // again from the box, shows a toast, closes, and logs SUCCESS. Any
                            // other status shows the server's "messages" text, logs ERROR, and
                            // leaves the dialog open.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                interactEditComment.onEditComment(edtMessage.getText().toString().trim());
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.confirmCommit));
                                dismiss();
                                logApi15.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi15.convertToJson(), rootActivity);
                            } else {
                                rootActivity.showErrorDialog(object.getString("messages"));
                                logApi15.setStatus(LogActionName.ERROR);
                                logApi15.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi15.convertToJson(), rootActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi15.setStatus(LogActionName.EXCEPTION);
                            logApi15.addException(e);
                            logApi15.setMessage("fail 2" + e.getMessage());
                            LogUtils.writeToFileLog(logApi15.convertToJson(), rootActivity);
                            rootActivity.showErrorDialog();
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logs every close, whether it comes from cancel or from a successful update.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_full_message_edit_dialog).convertToJson(), rootActivity);
    }
}

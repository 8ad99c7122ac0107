/*
 * Asks the user for an invite code and hands the typed text to a caller-supplied
 * InteractInviteCodeDialog. NewInstanst creates the dialog and stores the callback, and
 * onCreateView inflates the layout and attaches one click listener to OK, Cancel and the parent
 * layout. The listener branches on the view id: OK logs, dismisses and then forwards the text,
 * Cancel logs and dismisses, and a tap on the parent layout hides the soft keyboard. The show,
 * both buttons and the dismissal each write a log entry.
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
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractInviteCodeDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

public class InputInvitedCodeDialog extends DialogFragment {
    HomeActivity rootActivity;
    EditText edInviteCode;
    /**
     * Receives the entered code on OK; may be null, in which case OK only dismisses.
     */
    InteractInviteCodeDialog callback;
    String message;
    LinearLayout lnParent;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InteractInviteCodeDialog getCallback() {
        return callback;
    }

    public void setCallback(InteractInviteCodeDialog callback) {
        this.callback = callback;
    }

    /**
     * The callback is kept in a plain field set only here or through setCallback. The OK path
     * skips it when it is not set, as after the dialog is recreated.
     */
    public static InputInvitedCodeDialog NewInstanst(InteractInviteCodeDialog callback) {
        InputInvitedCodeDialog dialog = new InputInvitedCodeDialog();
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires a HomeActivity host; it is used for logging and for hiding the
        // keyboard.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to run before the window's content is set, which is why it comes
        // before the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_input_invited_code, container, false);
        ButtonFlat btnOk = view.findViewById(R.id.btnOk);
        ButtonFlat btnCancel = view.findViewById(R.id.btnCancel);
        edInviteCode = view.findViewById(R.id.edInvitedCode);
        lnParent = view.findViewById(R.id.lnParent);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_input_invite_code).convertToJson(), rootActivity);
        View.OnClickListener event = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three views share this listener, so the view id decides the action; any other id
                // does nothing.
                int id = view.getId();
                if (id == R.id.btnOk) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.input_invite_code_ok).convertToJson(), rootActivity);
                    // The dialog is dismissed before the callback runs; the field reference still
                    // allows the text to be read, and the text is passed untrimmed and may be
                    // empty.
                    dismiss();
                    if (callback != null) {
                        callback.onOkClick(edInviteCode.getText().toString());
                    }
                } else if (id == R.id.btnCancel) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.input_invite_code_cancel).convertToJson(), rootActivity);
                    dismiss();
                } else if (id == R.id.lnParent) {
                    // Tapping the background outside the field hides the keyboard tied to the code
                    // field.
                    Utils.hideSoftKeyBoard(rootActivity, edInviteCode);
                }
            }
        };
        btnOk.setOnClickListener(event);
        btnCancel.setOnClickListener(event);
        lnParent.setOnClickListener(event);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called for OK, Cancel and any other dismissal, so this entry follows the button's own
        // log entry.
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_input_invite_code_dialog).convertToJson(), rootActivity);
    }
}

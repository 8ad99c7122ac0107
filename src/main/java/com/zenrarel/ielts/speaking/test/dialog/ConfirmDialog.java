/*
 * Shows a frameless confirmation popup with a message, an optional title and relabelled OK and
 * Cancel buttons, and reports the user's choice through an InteractConfirmDialog callback. A
 * caller builds it with a NewInstanst factory, may call setDataText and setNetworkRequire, and
 * then shows it. onCreateView reads those fields once, so they must be set before the view is
 * built. Cancel and OK dismiss before calling the callback, and a container tap dismisses without
 * reporting a choice. Every dismissal is logged and passed on to the optional OnDismissCallback,
 * and the host activity is used for both logging and the online check.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.OnDismissCallback;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

public class ConfirmDialog extends DialogFragment {

    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InteractConfirmDialog getCallback() {
        return callback;
    }

    public void setCallback(InteractConfirmDialog callback) {
        this.callback = callback;
    }

    InteractConfirmDialog callback;
    HomeActivity rootActivity;
    /**
     * Optional listener told of every dismissal, whether it comes from a button, a container tap
     * or the system; only the three-argument factory sets it.
     */
    OnDismissCallback dismissCallBack;

    public Boolean getNetworkRequire() {
        return isNetworkRequire;
    }

    public void setNetworkRequire(Boolean networkRequire) {
        isNetworkRequire = networkRequire;
    }

    /**
     * When true, OK does nothing while the device is offline and the dialog stays open; Cancel is
     * never gated this way.
     */
    Boolean isNetworkRequire = false;

    /**
     * A null label field leaves the layout's own text in place; setDataText fills all three at
     * once.
     */
    String okText = null;
    String cancelText = null;
    String title = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the dialog is attached to any activity other than
        // HomeActivity.
        rootActivity = (HomeActivity) context;
    }

    public static ConfirmDialog NewInstanst(String message, InteractConfirmDialog callback, OnDismissCallback dismissCallBack) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setMessage(message);
        dialog.dismissCallBack= dismissCallBack;
        dialog.setCallback(callback);
        return dialog;
    }

    public void setDataText(String okText, String cancelText, String title) {
        this.okText = okText;
        this.cancelText = cancelText;
        this.title = title;
    }

    /**
     * Leaves dismissCallBack null, so dismissals are only logged.
     */
    public static ConfirmDialog NewInstanst(String message, InteractConfirmDialog callback) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setMessage(message);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the Dialog is created, which is why it is called in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logs before notifying the listener; rootActivity comes from onAttach, so the fragment
        // must have been attached.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_confirm_dialog).convertToJson(), rootActivity);
        if (dismissCallBack != null){
            dismissCallBack.onDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_confirm, container, false);

        ButtonFlat btnOk = (ButtonFlat) v.findViewById(R.id.btnOk);
        ButtonFlat btnCancel = (ButtonFlat) v.findViewById(R.id.btnCancel);
        TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        LinearLayout lnContainer = (LinearLayout) v.findViewById(R.id.lnContainer);
        tvMessage.setText(message);
        if (title != null) {
            tvTitle.setText(title);
        }
        if (okText != null) {
            btnOk.setText(okText);
        }

        if (cancelText != null) {
            btnCancel.setText(cancelText);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves three views and branches on the id of the clicked view.
                switch (v.getId()) {
                    case R.id.btnCancel: {
                        dismiss();
                        if (callback != null) {
                            callback.onCancelClick();
                        }
                        break;
                    }

                    case R.id.btnOk: {
                        // Example: with isNetworkRequire true and Utils.isOnline returning false,
                        // neither dismiss nor onOkClick runs, so the user must tap again once back
                        // online.
                        if (isNetworkRequire) {
                            if (Utils.isOnline(rootActivity)) {
                                dismiss();
                                if (callback != null) {
                                    callback.onOkClick();
                                }
                            }
                        } else {
                            dismiss();
                            if (callback != null) {
                                callback.onOkClick();
                            }
                        }
                        break;
                    }
                    // Tapping the container closes the dialog without calling onOkClick or
                    // onCancelClick, though onDismiss still runs.
                    case R.id.lnContainer: {
                        dismiss();
                        break;
                    }
                }
            }
        };

        lnContainer.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        return v;
    }
}

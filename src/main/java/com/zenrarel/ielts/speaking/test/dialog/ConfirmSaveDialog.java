/*
 * Asks whether to save, offering Save, Don't Save and a close icon, and reports the first two
 * choices through an InteractConfirmDialog callback. NewInstanst sets the message and the
 * callback. onCreateView inflates the layout and routes all four clickable views through one
 * listener, and onDismiss logs every close. Save and Don't Save dismiss first and then call
 * onOkClick or onCancelClick; the close icon and a container tap only dismiss.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.gc.materialdesign.views.ButtonFlat;

public class ConfirmSaveDialog extends DialogFragment {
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

    /**
     * The click handler calls this without a null check, so a non-null callback must be supplied
     * before Save or Don't Save is tapped.
     */
    InteractConfirmDialog callback;
    HomeActivity rootActivity;

    public static ConfirmSaveDialog NewInstanst(String message, InteractConfirmDialog callback) {
        ConfirmSaveDialog dialog = new ConfirmSaveDialog();
        dialog.setMessage(message);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException for any host other than HomeActivity; the
        // reference is used for the dismissal log.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because the style must be in place before the Dialog is created.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_confirm_save, container, false);

        ButtonFlat btnSave = v.findViewById(R.id.btnSave);
        ButtonFlat btnDontSave = v.findViewById(R.id.btnDontSave);
        ImageView imgClose = v.findViewById(R.id.imgClose);
        TextView tvMessage = v.findViewById(R.id.tvMessage);
        LinearLayout lnContainer = (LinearLayout) v.findViewById(R.id.lnContainer);
        // message is read once when the view is built, so calling setMessage later does not change
        // a view that already exists.
        tvMessage.setText(message);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnDontSave: {
                        dismiss();
                        callback.onCancelClick();
                        break;
                    }

                    case R.id.btnSave: {
                        dismiss();
                        callback.onOkClick();
                        break;
                    }
                    // The container and the close icon share one outcome: the dialog closes and no
                    // callback method runs.
                    case R.id.lnContainer: {
                        dismiss();
                        break;
                    }

                    case R.id.imgClose: {
                        dismiss();
                        break;
                    }

                }
            }
        };

        lnContainer.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        btnDontSave.setOnClickListener(clickListener);
        imgClose.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged for every dismissal, including those from Save and Don't Save, since both call
        // dismiss() first.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_confirm_save_dialog).convertToJson(), rootActivity);

    }
}

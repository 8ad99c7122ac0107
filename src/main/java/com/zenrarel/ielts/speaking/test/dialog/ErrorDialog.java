/*
 * Shows a full-screen, frameless error message with a transparent background. It closes from the
 * OK button, a tap on the dark background or the back key, and every close writes a log entry
 * through the host activity.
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

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.gc.materialdesign.views.ButtonFlat;

public class ErrorDialog extends DialogFragment {
    HomeActivity rootActivity;
    String message ;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The message is set through the setter and is not saved in a Bundle, so an instance the
     * system re-creates has a null message.
     */
    public static ErrorDialog NewInstanst(String message){
        ErrorDialog error = new ErrorDialog();
        error.setMessage(message);
        return error;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so the back key also closes it and reaches onDismiss.
        getDialog().setCancelable(true);
        View v = inflater.inflate(R.layout.dialog_error, container, false);
        LinearLayout lnBackground = (LinearLayout)v.findViewById(R.id.lnBlackBackground);
        ButtonFlat btnClose = (ButtonFlat)v.findViewById(R.id.btnOk);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any error from dismiss is printed and not rethrown.
                try {
                    dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // A tap on the background area outside the message closes the dialog.
        lnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tv = (TextView)v.findViewById(R.id.tvMessage);
        // A null or empty message leaves the text set by the layout.
        if(message!= null){
            if(!message.equalsIgnoreCase("")){
                tv.setText(message);
            }
        }
        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged on every close, whichever way the dialog was closed.
        LogApiModel log = new LogApiModel(LogActionName.dimiss_error_dialog);
        LogUtils.writeToFileLog(log.convertToJson(),rootActivity);
    }
}

/*
 * Shows a full-screen notice about the free trial service in the shared explanation layout. It
 * writes a log entry when its view is created, another when the close button is pressed, and a
 * third whenever it is dismissed. Pressing close therefore logs twice, once for the click and once
 * from onDismiss.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.gc.materialdesign.views.ButtonFlat;

public class ExplainTrialServiceDialog extends DialogFragment{
    View v;
    TextView tvMessage;
    ButtonFlat btnClose;
    HomeActivity rootActivity;
    String notice;

    /**
     * The notice is stored directly and not in a Bundle, so an instance the system re-creates has
     * a null notice.
     */
    public static ExplainTrialServiceDialog newInstanst(String notice){
        ExplainTrialServiceDialog dialog = new ExplainTrialServiceDialog();
        dialog.notice = notice;
        return dialog;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity. It is only used here as the context for the log writer.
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
        v = inflater.inflate(R.layout.dialog_trial_explain, container, false);
        tvMessage =(TextView)v.findViewById(R.id.tvMessage);
        btnClose = (ButtonFlat)v.findViewById(R.id.btnCancel);
        // A null notice shows empty text.
        tvMessage.setText(notice);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before dismiss, so it comes before the dismiss entry from
                // onDismiss.
                LogApiModel log = new LogApiModel(LogActionName.explain_free_trial_service_click_close);
                LogUtils.writeToFileLog(log.convertToJson(),rootActivity);
                dismiss();
            }
        });
        // Logged each time the view is created, so a re-created dialog logs another show.
        LogApiModel log = new LogApiModel(LogActionName.show_explain_free_trial_service);
        LogUtils.writeToFileLog(log.convertToJson(),rootActivity);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after any close, including the close button and the back key.
        super.onDismiss(dialog);
        LogApiModel log = new LogApiModel(LogActionName.dimiss_explain_trial_service_dialog);
        LogUtils.writeToFileLog(log.convertToJson(),rootActivity);
    }
}

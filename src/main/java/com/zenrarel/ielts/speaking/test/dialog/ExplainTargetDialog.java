/*
 * Shows a full-screen dialog titled "What is target?" with an explanation read from ShareUtils and
 * shown as HTML. Its close button dismisses it, and each close writes a log entry through the host
 * activity.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.gc.materialdesign.views.ButtonFlat;

public class ExplainTargetDialog extends DialogFragment {
    View v;
    TextView tvTitle;
    TextView tvMessage;
    ButtonFlat btnClose;
    HomeActivity rootActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity. Both ShareUtils and the log writer use it.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares its layout with the trial service dialog, which is why the close button has the
        // id btnCancel.
        v = inflater.inflate(R.layout.dialog_trial_explain, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        btnClose = (ButtonFlat) v.findViewById(R.id.btnCancel);
        // Only this dialog sets the layout's title.
        tvTitle.setText("What is target?");
        // The stored explanation is parsed with Html.fromHtml, so its tags become styled text.
        tvMessage.setText(Html.fromHtml(ShareUtils.getTargetExplain(rootActivity)));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Logged on each close, by the button or by the back key.
        super.onDismiss(dialog);
        LogApiModel log = new LogApiModel(LogActionName.dimiss_explain_target_dialog);
        LogUtils.writeToFileLog(log.convertToJson(),rootActivity);
    }
}

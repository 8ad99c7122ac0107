/*
 * Shows the title and description of one service pack in a frameless dialog with a transparent
 * window. It closes on its OK button or on a tap on its container, and a log entry is written
 * whenever it is dismissed.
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
import com.zenrarel.ielts.speaking.test.model.ServicePackModel;
import com.gc.materialdesign.views.ButtonFlat;

public class PackageDetailDialog extends DialogFragment {
    HomeActivity rootActivity;
    ServicePackModel servicePack;

    /**
     * servicePack is set only here, so the dialog must be built through this factory before it is
     * shown; onCreateView reads it without a null check.
     */
    public static PackageDetailDialog NewInstanst(ServicePackModel servicePack) {
        final PackageDetailDialog d = new PackageDetailDialog();
        d.servicePack = servicePack;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires HomeActivity as host; the reference is used for the dismiss log.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_package_detail, container, false);
        LinearLayout lnContainer = (LinearLayout) v.findViewById(R.id.lnContainer);
        ButtonFlat btnOk = (ButtonFlat) v.findViewById(R.id.btnOk);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);
        tvTitle.setText(servicePack.getTitle());
        tvDescription.setText(servicePack.getDescription());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // A tap on the container, not only the OK button, closes the dialog.
        lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the dialog closes, so both click paths and system dismissals log the
        // same action.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_package_detail_dialog).convertToJson(), rootActivity);
    }
}

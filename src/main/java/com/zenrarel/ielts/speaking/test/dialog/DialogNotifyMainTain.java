/*
 * Shows a maintenance notice with a single close button. It mirrors its own visibility in the
 * shared ConnectUtils.isShowMainTain flag: the flag is set true once the view is built and false
 * on any dismissal. Code elsewhere can therefore read the flag to tell whether the notice is on
 * screen.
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
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.gc.materialdesign.views.ButtonFlat;

public class DialogNotifyMainTain extends DialogFragment {
    HomeActivity rootActivity;
    View rootView;
    TextView tvMessage;
    ButtonFlat btnClose;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a HomeActivity host; any other Context throws ClassCastException at
        // attach time.
        this.rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is installed, which
        // happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_notify_maintain, container, false);
        tvMessage = rootView.findViewById(R.id.tvMessage);
        btnClose = rootView.findViewById(R.id.btnCancel);
        // The flag is raised only when the view is created, not when the fragment is constructed
        // or attached.
        ConnectUtils.isShowMainTain.set(true);
        // The message comes from a string resource, not from the server.
        tvMessage.setText(rootActivity.getString(R.string.noti_maintain));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared here rather than in the close button's handler, so back presses and any other
        // dismissal also reset the flag.
        ConnectUtils.isShowMainTain.set(false);
    }
}

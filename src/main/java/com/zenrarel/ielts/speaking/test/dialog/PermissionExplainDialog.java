/*
 * Explains why the recording and storage permissions are needed and lets the user either ask for
 * both now or close the dialog for later. Either button dismisses it, and every dismissal is
 * written to the user log.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.gc.materialdesign.views.ButtonFlat;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class PermissionExplainDialog extends DialogFragment {
    HomeActivity rootActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires HomeActivity as host; the activity is both the target of the permission request
        // and the context for the log.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_permission_explain, container, false);
        ButtonFlat btnRequest = (ButtonFlat) v.findViewById(R.id.btnRequest);
        ButtonFlat btnLater = (ButtonFlat) v.findViewById(R.id.btnLater);
        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnLater:
                        dismiss();
                        break;
                    case R.id.btnRequest:
                        // Because the activity is passed, the answer arrives in rootActivity's
                        // onRequestPermissionsResult with request code PERMISION_RECORD_AND_STOTARE, not in this dialog.
                        ActivityCompat.requestPermissions(rootActivity, new String[]
                                {
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, UrlHelper.PERMISION_RECORD_AND_STOTARE);
                        // The dialog closes right after the request is made; it does not wait for
                        // the user's answer.
                        dismiss();
                        break;
                }
            }
        };
        btnRequest.setOnClickListener(onClickListener);
        btnLater.setOnClickListener(onClickListener);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged on every dismissal, whether it comes from Later, from Request or from the system.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_permission_explain_dialog).convertToJson(), rootActivity);
    }
}

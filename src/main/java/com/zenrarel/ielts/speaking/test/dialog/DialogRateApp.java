/*
 * Shows the rate-the-app prompt as a frameless dialog over HomeActivity. onAttach keeps the host
 * activity, which the buttons use for the online check, the rated flag and starting the store
 * intent. onCreate sets the style, and onCreateView builds the view and wires both buttons.
 * rateApp is called only after the flag is saved.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

/**
 * Asks the user to rate the app on the store. Rate now opens the store listing and records that
 * the app was rated, so the callers (which check ShareUtils.getIsRateApp) stop asking; Later only
 * closes the dialog.
 */
public class DialogRateApp extends DialogFragment {

    View v;
    HomeActivity rootActivity;
    Button btnRateNow, btnLater;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The cast means this dialog can only be attached to HomeActivity; any other host throws
        // ClassCastException here.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so the dialog shows only what dialog_rate_app draws, filling the screen under
        // a no-title light theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background keeps the default dialog panel from showing behind the
        // layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        v = inflater.inflate(R.layout.dialog_rate_app, container, false);
        btnRateNow = (Button) v.findViewById(R.id.btnRateNow);
        btnLater = (Button) v.findViewById(R.id.btnLater);

        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the tap does nothing: the flag is not saved and the dialog stays
                // open.
                if (!Utils.isOnline(rootActivity))
                    return;
                // The flag is saved before the store opens, so it is already set once the user
                // leaves the app.
                ShareUtils.saveIsRateApp(rootActivity, true);
                rateApp();
                dismiss();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * The market scheme opens the store app; without one, the same listing opens on the web.
     */
    public void rateApp() {
        try {
            // Started through the activity, so the result comes back to HomeActivity under
            // REQUEST_RATTING and not to this fragment.
            rootActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.STORE_LINK)), UrlHelper.REQUEST_RATTING);
        } catch (ActivityNotFoundException anfe) {
            rootActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.APP_LINK)), UrlHelper.REQUEST_RATTING);
        }
    }
}

/*
 * Shows a frameless, full-screen dialog asking the user to update the app. The update button opens
 * the app's store listing, and the cancel button is hidden when the update is required. The
 * required flag is stored in the fragment arguments and read back in onCreate, before onCreateView
 * uses it to set the cancel button's visibility. The dialog must be attached to a HomeActivity,
 * which it uses to check connectivity, launch the store and log the dismissal.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class DialogOldVersion extends DialogFragment {

    View v;
    HomeActivity rootActivity;
    Button btnUpdate, btnCancel;
    /**
     * Defaults to false, so the cancel button shows unless newInstance was given true.
     */
    boolean require = false;
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException on attach.
        rootActivity=(HomeActivity)activity;
    }

    public static DialogOldVersion newInstance(boolean isRequired){
        DialogOldVersion dialogOldVersion = new DialogOldVersion();
        // The field gives the value at once, but a fragment the system re-creates through its
        // empty constructor starts with false again, so the argument bundle is what carries the
        // flag across re-creation.
        dialogOldVersion.require = isRequired;
        Bundle args = new Bundle();
        args.putBoolean("require", isRequired);
        dialogOldVersion.setArguments(args);
        return dialogOldVersion;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            require = getArguments().getBoolean("require", require);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        v=inflater.inflate(R.layout.dialog_old_version, container, false);
        btnUpdate=(Button)v.findViewById(R.id.btnUpdate);
        btnCancel=(Button)v.findViewById(R.id.btnCancel);
        Log.e("hao", require+" require");
        // When required, update is the only button left in the layout.
        if (require)
            btnCancel.setVisibility(View.GONE);
        else
            btnCancel.setVisibility(View.VISIBLE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the tap is ignored and the dialog stays open.
                if (!Utils.isOnline(rootActivity))
                    return;
                // The dialog is not dismissed here, so it is still showing when the user returns
                // from the store.
                rateApp();
            }
        });

        return v;
    }

    //==> Mở link google play hoặc app Chplay

    public void rateApp()
    {
        try {
            // The market scheme opens the Play Store app. If nothing can handle it, the fallback
            // opens the same listing on the web. The request code REQUEST_RATTING reaches HomeActivity's
            // result handling, because the activity starts it, not this fragment.
            rootActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenrarel.ielts.speaking.test")), UrlHelper.REQUEST_RATTING);
        } catch (ActivityNotFoundException anfe) {
            rootActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarel.ielts.speaking.test")), UrlHelper.REQUEST_RATTING);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from the cancel button or otherwise, so each one writes
        // exactly one log entry.
        LogApiModel log = new LogApiModel(LogActionName.dismiss_old_version_dialog);
        LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
    }
}

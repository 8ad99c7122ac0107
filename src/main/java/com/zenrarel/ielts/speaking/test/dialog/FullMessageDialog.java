/*
 * Shows one shared post's author avatar, name and full message in a read-only, full-screen dialog.
 * The text scrolls inside its view, and tapping the cancel button or the container closes the
 * dialog. NewInstanst supplies the post, and each close is written to the file log.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.gc.materialdesign.views.ButtonFlat;

import de.hdodenhof.circleimageview.CircleImageView;

public class FullMessageDialog extends DialogFragment {
    SharingModel sharing;
    /**
     * mContext and rootActivity hold the same host object: Glide uses the first and the log uses
     * the second.
     */
    Context mContext;
    HomeActivity rootActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        rootActivity = (HomeActivity) context;
    }

    /**
     * The post is kept only in this field, hence the null check in onCreateView.
     */
    public static FullMessageDialog NewInstanst(SharingModel sharing) {
        FullMessageDialog dialog = new FullMessageDialog();
        dialog.sharing = sharing;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog that the system re-creates, after a rotation for example, has no sharing. It
        // closes, since the screen under it starts again from the home screen.
        if (sharing == null) {
            dismiss();
            return null;
        }
        // The title bar is removed and the background made transparent so that only the inflated
        // layout is visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_full_message, container, false);
        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        LinearLayout lnContainer = (LinearLayout) view.findViewById(R.id.lnContainer);
        ButtonFlat btnCancel = (ButtonFlat) view.findViewById(R.id.btnCancel);
        CircleImageView imgAvatar = (CircleImageView) view.findViewById(R.id.imgAvatar);
        Glide.with(mContext).load(sharing.getUserAvatar()).into(imgAvatar);
        tvMessage.setText(sharing.getMessage());
        // ScrollingMovementMethod lets a long message scroll inside the TextView itself instead of
        // growing the dialog.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        tvUserName.setText(sharing.getUserNane());
        // One listener serves both views, so a tap on either closes the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        };
        btnCancel.setOnClickListener(listener);
        lnContainer.setOnClickListener(listener);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, so each showing leaves exactly one dismiss entry.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_full_message_dialog).convertToJson(), rootActivity);
    }
}

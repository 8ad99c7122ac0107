/*
 * Shows a frameless notice with a close icon, a short message and an HTML guide, both texts
 * supplied by ShareUtils for the host activity. The dialog takes no data, since newInstant only
 * constructs it. onCreateView inflates the layout, fills the views and then wires the close icon.
 */
package com.zenrarel.ielts.speaking.test.homework.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

public class ShortAnswerNotice extends DialogFragment {
    ImageView imgClose;
    WebView wvContent;
    TextView tvMessage;
    HomeActivity rootActivity;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this dialog to a HomeActivity host, and ShareUtils later receives that
        // activity.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public static ShortAnswerNotice newInstant() {
        return new ShortAnswerNotice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_short_answer_notice, container, false);
        // Removing the title and clearing the window background leaves only the inflated layout
        // visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // initView must run first, because initEvent uses the close icon it finds.
        initView(v);
        initEvent();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    void initView(View v) {
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        wvContent = v.findViewById(R.id.wvContent);
        imgClose = v.findViewById(R.id.imgClose);
        tvMessage.setText(ShareUtils.getShortAnswerMessage(rootActivity));
        // The guide string is loaded as HTML decoded as UTF-8, with no base URL and no history
        // URL.
        wvContent.loadDataWithBaseURL(null, ShareUtils.getShortAnswerGuild(rootActivity), "text/html", "UTF-8", null);
        wvContent.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Tapping the close icon only dismisses the dialog, and onDismiss adds nothing beyond the
     * superclass.
     */
    void initEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

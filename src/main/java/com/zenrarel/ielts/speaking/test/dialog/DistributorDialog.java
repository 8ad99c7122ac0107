/*
 * Shows a full-screen dialog holding a WebView that loads a fixed server page, sending an
 * Authorization header from ShareUtils for the host activity. onAttach must run before
 * onCreateView, because the header value is read through rootActivity.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class DistributorDialog extends DialogFragment {
    WebView wvDistributor;
    HomeActivity rootActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here means only a HomeActivity host can show this dialog.
        rootActivity = (HomeActivity) context;
    }


    public static DistributorDialog newInstant() {
        return new DistributorDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_webview, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wvDistributor = v.findViewById(R.id.wvDistributor);
        // A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
        // an external browser.
        wvDistributor.setWebViewClient(new WebViewClient());
        Map<String, String> header = new HashMap<>();
        // Headers passed to loadUrl apply to this first request only, not to pages the user opens
        // later inside the WebView.
        header.put("Authorization", ShareUtils.getAuthorization(rootActivity));
        wvDistributor.loadUrl("https://app-server.example/api/v1/dist/index", header);
        return v;
    }
}

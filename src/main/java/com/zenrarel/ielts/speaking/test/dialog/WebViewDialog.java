/*
 * Shows a full-screen dialog whose WebView loads a given URL and lets the page call back into the
 * app. After each page finishes loading, a JavaScript function callBackToClient is injected that
 * forwards its two arguments to the ServerCallBack object registered in the page under that same
 * name. Callbacks are handled on the host activity's UI thread: "close" dismisses the dialog, and
 * "pay" does so only when the current page shares the scheme, host and port of the loaded URL. A
 * "pay" callback also stores the sent amount on the saved user, refreshes the activity menu and
 * notifies any deposit callback. The host context must be a HomeActivity, because onAttach casts
 * it.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.UserModel;

public class WebViewDialog extends DialogFragment {
    /**
     * Assigned directly by the newInstant factories; it is both the page loaded in onCreateView
     * and the reference origin for isPageFromLoadedOrigin.
     */
    String url;
    HomeActivity rootActivity;
    WebView wv;
    ServerCallBack serverCallBack;
    Boolean showHeader = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the dialog is attached to any activity other than
        // HomeActivity.
        rootActivity = (HomeActivity) context;

    }

    public static WebViewDialog newInstant(String url) {
        WebViewDialog f = new WebViewDialog();
        f.url = url;
        return f;
    }

    public static WebViewDialog newInstant(String url, Boolean showHeaer) {
        WebViewDialog f = new WebViewDialog();
        f.url = url;
        f.showHeader = showHeaer;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a no-title light theme makes the dialog cover the screen like a page.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_webview, container, false);
        RelativeLayout rlHeader = v.findViewById(R.id.rlHeader);
        ImageView imgLeft = v.findViewById(R.id.imgLeftAction);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.visaAndMaster));

        imgLeft.setImageResource(R.mipmap.ic_back);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        try {
            // Remote inspection of web contents is switched on only for debuggable builds, and
            // only on API 19 or later, where this static method is available.
            if (Build.VERSION.SDK_INT >= 19
                    && (rootActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e2) {
        }
        // The title feature must be requested before the dialog window gets its content, which is
        // why this runs here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            wv = v.findViewById(R.id.wvDistributor);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setVerticalScrollBarEnabled(false);
            wv.getSettings().setLoadsImagesAutomatically(true);
            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDomStorageEnabled(true);
            // The name "ServerCallBack" must match the object name used by the injected script in
            // onPageFinished.
            wv.addJavascriptInterface(new ServerCallBack(), "ServerCallBack");
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // define callBackToClient in the page so it forwards to the Java interface
                    String functionCallBack = "javascript:function callBackToClient(method, data) { ServerCallBack.callBack(method,data);}";

                    // A javascript: URL runs in the current page rather than navigating, defining
                    // callBackToClient globally; it is re-run on every finished page so the
                    // function survives navigation.
                    wv.loadUrl(functionCallBack);
                    Log.e("url", "___" + url);
                }
            });
            // Any setup failure is only printed, and the inflated view is still returned.
            wv.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private boolean isPageFromLoadedOrigin() {
        if (wv == null || url == null) {
            return false;
        }
        String current = wv.getUrl();
        if (current == null) {
            return false;
        }
        Uri expected = Uri.parse(url);
        Uri actual = Uri.parse(current);
        return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    class ServerCallBack {
        @JavascriptInterface
        public void callBack(final String method, final String data) {
            // JavaScript interface methods are called on a WebView background thread, so dialog
            // and activity work is moved to the UI thread.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (method.equalsIgnoreCase("close")) {
                        dismiss();
                    }
                    // Here data must be a decimal string such as "12.5"; the saved usd value is
                    // replaced with it, not added to it.
                    if (method.equalsIgnoreCase("pay") && isPageFromLoadedOrigin()) {
                        dismiss();
                        UserModel userModel = new UserModel();
                        // The stored user is loaded first so that its other saved fields are
                        // written back unchanged.
                        userModel.getDataFromShare(rootActivity);
                        userModel.setUsd(Double.parseDouble(data));
                        userModel.saveDataToShare(rootActivity);
                        rootActivity.updateMenu(userModel);
                        if (rootActivity.getDepositCallBack() != null) {
                            rootActivity.getDepositCallBack().onPaySucess(userModel.getUsd());
                        }
                    }
                    Log.e("data", method + "__" + data);
                }
            });

        }
    }
}

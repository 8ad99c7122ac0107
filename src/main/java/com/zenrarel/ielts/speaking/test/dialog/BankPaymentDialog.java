/*
 * Opens a full-screen dialog holding a WebView that loads a payment page, passing the stored
 * access token as a query parameter. JavaScript, DOM storage and database storage are enabled, and
 * a ServerCallBack object is exposed to the page under that name. After each page load, a
 * JavaScript function callBackToClient is defined that forwards its two arguments to
 * ServerCallBack.callBack. That method shows the method name as a toast on the UI thread.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

public class BankPaymentDialog extends DialogFragment {

    WebView wvDistributor;
    HomeActivity rootActivity;
    ServerCallBack serverCallBack;
    private PaymentJavaScriptInterface mPaymentJavaScriptInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be HomeActivity, otherwise this cast throws ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    public static BankPaymentDialog newInstant() {
        return new BankPaymentDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_webview, container, false);
        try {
            // setWebContentsDebuggingEnabled exists from API 19, and here it is turned on only
            // when the app carries the debuggable flag.
            if (Build.VERSION.SDK_INT >= 19
                    && (rootActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {

        }
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wvDistributor = (WebView)rootView.findViewById(R.id.wvDistributor);
        wvDistributor.getSettings().setJavaScriptEnabled(true);

        wvDistributor.setHorizontalScrollBarEnabled(false);
        wvDistributor.setVerticalScrollBarEnabled(false);
        wvDistributor.getSettings().setLoadsImagesAutomatically(true);
        WebSettings settings = wvDistributor.getSettings();
        settings.setDatabaseEnabled(true);
        // These let the page use localStorage and Web SQL.
        settings.setDomStorageEnabled(true);

        mPaymentJavaScriptInterface = new PaymentJavaScriptInterface();

        // The page reaches this object through the global name given here, which must match
        // "ServerCallBack" in the script injected below.
        wvDistributor.addJavascriptInterface(new ServerCallBack(), "ServerCallBack");

        wvDistributor.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The function is redefined after every finished load, since each navigation
                // replaces the page's scripts and would lose it.
                wvDistributor.loadUrl("javascript:function callBackToClient(method, orderInfo) { ServerCallBack.callBack(method,orderInfo);}");
            }
        });

        try {
            Log.e("url","____https://payment-portal.example/payment/index.html");
            // The token is read from ShareUtils when the page loads, and any exception while
            // loading is only printed.
            wvDistributor.loadUrl("https://payment-portal.example/payment/index.html?token="+ ShareUtils.getAccesToken(rootActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private class PaymentJavaScriptInterface {
        @JavascriptInterface
        public void callBack(final String action, final String orderInfo) {
            // Interface methods called from JavaScript run on a WebView background thread, so the
            // toast is posted to the UI thread.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(rootActivity, action, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    class ServerCallBack {
        @JavascriptInterface
        public void callBack(final String method, String orderInfo) {
            // orderInfo is received but not used, and only the method name reaches the toast.
            Log.e("url","____Call from webview");
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(rootActivity, method, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

/*
 * Shows a web survey in a full-screen dialog and lets that page call back into the app.
 * onCreateView loads the URL given to newInstant into the WebView and registers a ServerCallBack
 * object as a JavaScript bridge under that same name. After each page finishes loading, it injects
 * a callBackToClient function that forwards to the bridge. Bridge calls are moved to the UI thread
 * and are ignored unless the current page has the same scheme, host and port as the starting URL;
 * the accepted commands are "close", "submit" and "open_app". A loading indicator is shown before
 * the first load and hidden when a page finishes, and showing and dismissing the dialog are both
 * logged.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

public class SurveyNotFinishTestDialog extends DialogFragment {
    HomeActivity rootActivity;
    String url;
    WebView wv;
    ServerCallBack serverCallBack;
    /**
     * Null means no preference, so the header stays visible. Only an explicit FALSE hides it.
     */
    Boolean showHeader = null;
    UserModel user=new UserModel();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The dialog must be hosted by a HomeActivity, because any other host makes this cast
        // throw.
        this.rootActivity = (HomeActivity) context;
    }

    /**
     * Leaves showHeader null, so the header is shown.
     */
    public static SurveyNotFinishTestDialog newInstant(String url) {
        SurveyNotFinishTestDialog dialog = new SurveyNotFinishTestDialog();
        dialog.url = url;
        return dialog;
    }
    public static SurveyNotFinishTestDialog newInstant(String url,Boolean showHeader) {
        SurveyNotFinishTestDialog dialog = new SurveyNotFinishTestDialog();
        dialog.url = url;
        dialog.showHeader=showHeader;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with the light no-title theme lets the dialog fill the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_webview, container, false);
        // Loads the saved user so that its id is available when the page later sends "submit".
        user.getDataFromShare(rootActivity);
        RelativeLayout rlHeader=(RelativeLayout)view.findViewById(R.id.rlHeader);
        // Boolean.FALSE.equals tolerates a null showHeader, so only an explicit false takes this
        // branch.
        if (Boolean.FALSE.equals(showHeader)) {
            rlHeader.setVisibility(View.GONE);
        }
        ImageView imgLeftAction=(ImageView)view.findViewById(R.id.imgLeftAction);
        TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.survey));
        imgLeftAction.setImageResource(R.mipmap.ic_back);
        imgLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_survey_not_finish_test).convertToJson(),rootActivity);
        try {
            // Remote debugging of WebView contents is turned on only on API 19 and above, and only
            // when the app is built debuggable. Any exception is swallowed so the rest of the
            // setup still runs.
            if (Build.VERSION.SDK_INT >= 19
                    && (rootActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {

        }

        // Title and background changes are applied to the dialog window before the fragment's view
        // is attached to it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        try {
            wv = (WebView) view.findViewById(R.id.wvDistributor);

            wv.setHorizontalScrollBarEnabled(false);
            wv.setVerticalScrollBarEnabled(false);

            wv.getSettings().setLoadsImagesAutomatically(true);

            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true);

            // The page's scripts reach this object through the global name ServerCallBack, and the
            // injected callBackToClient function relies on that name.
            wv.addJavascriptInterface(new ServerCallBack(), "ServerCallBack");

            // The indicator shown here is hidden only in onPageFinished, so a page that never
            // finishes loading leaves it visible.
            rootActivity.showLoading();
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Each navigation replaces the page's script context, so callBackToClient is
                    // defined again on every finished page. For example,
                    // callBackToClient('close','') becomes ServerCallBack.callBack('close','').
                    rootActivity.hideLoading();
                    // expose callBackToClient so the page can call into the app
                    wv.loadUrl("javascript:function callBackToClient(method, data) { ServerCallBack.callBack(method,data);}");

                    Log.e("url", "___" + url);
                }

            });
            // If any setup step above throws, the trace is printed and the inflated view is still
            // returned.
            wv.loadUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_survey_not_finish_test_dialog).convertToJson(),rootActivity);
    }

    private boolean isSameOrigin(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(url);
        return equalsIgnoreCaseNullable(base.getScheme(), page.getScheme())
                && equalsIgnoreCaseNullable(base.getHost(), page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null value.
     */
    private static boolean equalsIgnoreCaseNullable(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
    class ServerCallBack {
        @JavascriptInterface
        public void callBack(String method, String data) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("callBack ", "___client callback " + method + "__" + data);
                    // Drops the call if the WebView is not set yet or has navigated to a page from
                    // another origin.
                    if (wv == null || !isSameOrigin(wv.getUrl())) {
                        return;
                    }
                    // Command names are matched case-insensitively, and each one is checked on its
                    // own.
                    if (method.equalsIgnoreCase("close")) {
                        dismiss();
                    }
                    if (method.equalsIgnoreCase("submit")){
                        // Stores the finished-survey status value 1 under the current user's id.
                        ShareUtils.saveStatusSurveyFinishTest(rootActivity,1,user.getUserId());
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.survey_not_finish_test_submit).convertToJson(),rootActivity);
                    }
                    if (method.equalsIgnoreCase("open_app")){
                        // For this command, data carries the package name to open.
                        String package_name= data;
                        LogApiModel logApiModel=new LogApiModel(LogActionName.survey_not_finish_test_open_app);
                        logApiModel.addData("package",package_name);
                        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
                        // An installed package is started through its launcher intent, which may
                        // be null. Otherwise the package's store page is opened.
                        if (Utils.isPackageInstalled(package_name,rootActivity.getPackageManager())){
                            Intent launchIntent =
                                    rootActivity.getPackageManager().getLaunchIntentForPackage(package_name );
                            if (launchIntent != null) {
                                rootActivity.startActivity(launchIntent);//null pointer check in case package name was not found
                            }
                        }else {
                            String url = "https://play.google.com/store/apps/details?id=" + package_name;
                            String uri="market://details?id=" + package_name;
                            // Tries the market: URI first. If no activity can handle it, the https
                            // store page is opened instead.
                            try {
                                rootActivity.startActivity(  new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(uri)));
                            } catch ( ActivityNotFoundException anfe) {
                                rootActivity.startActivity(  new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                            }
                        }
                    }
                }
            });

        }
    }



}

/*
 * Shows the AI response page for one order in a WebView, and adds a button that opens the same
 * page in an external app. The page address carries the stored access token and the order id as
 * query parameters. newInstant reads the type and id from JSON, writes both to static fields and
 * puts the id in the fragment arguments. currentOrderId prefers the argument and falls back to the
 * static field.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

public class AIResponseFragment extends Fragment {
    HomeActivity rootActivity;
    /**
     * Static, so it holds the id from the most recent newInstant call across all instances.
     */
    static int orderId = 0;
    static int orderType;
    LogApiModel logApi43;
    JSONObject jsonData;
    WebView webView;
    LayoutInflater inflater;
    Button btnViewResponse;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        inflater = rootActivity.getLayoutInflater();
    }

    /**
     * getInt throws if "type" or "id" is missing or not numeric. The exception is printed and the
     * fragment is returned without arguments. Since "type" is read first, a missing type also
     * leaves orderId at its previous value.
     */
    public static AIResponseFragment newInstant(JSONObject data) {
        AIResponseFragment fragment = new AIResponseFragment();
        try {
            orderType = data.getInt("type");
            orderId = data.getInt("id");
            Bundle args = new Bundle();
            args.putInt("id", orderId);
            fragment.setArguments(args);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * With arguments {id: 7} this returns 7. With no arguments, or an arguments bundle lacking
     * "id", it returns the static orderId.
     */
    private int currentOrderId() {
        Bundle args = getArguments();
        return args != null ? args.getInt("id", orderId) : orderId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_response, container, false);
        initView(view);
        initEvent();
        return view;
    }

    void initView(View view) {
        webView = view.findViewById(R.id.wvContent);
        btnViewResponse = view.findViewById(R.id.btnViewResponse);
        // The token is read at view creation, so a recreated view picks up a newly stored token.
        String link = "https://speaking-review.example/ai-response/index.html"
                + "?token=" + ShareUtils.getAccesToken(rootActivity)
                + "&order_id=" + currentOrderId();
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport makes the page scale to the WebView's width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {


            }


        });
        webView.loadUrl(link);
    }

    public void initEvent() {
        btnViewResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is rebuilt at click time, so it carries the current token and order id.
                String link_ai_response = "https://speaking-review.example/ai-response/index.html"
                        + "?token=" + ShareUtils.getAccesToken(rootActivity)
                + "&order_id=" + currentOrderId();
                // An ACTION_VIEW intent with an http(s) URI lets the system choose an app, usually
                // a browser, to open it.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(link_ai_response));
                startActivity(viewIntent);
            }
        });
    }
}

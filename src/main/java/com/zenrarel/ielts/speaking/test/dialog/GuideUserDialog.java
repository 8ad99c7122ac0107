/*
 * Shows a full-screen guide dialog that fetches guide pages from a remote endpoint on a background
 * thread and presents them in a ViewPager with a page indicator, a title and a Skip/Got it button.
 * onCreateView inflates the layout, and initView starts the fetch only while the guide list is
 * empty. The network callback posts its work to the host activity's UI thread, which parses the
 * JSON, fills the list in reverse order and binds the adapter. If the fragment is not added at
 * that moment, the data is kept and bound on the next onCreateView. A network error, a non-success
 * status or malformed JSON each log the call and dismiss the dialog, and dismissal calls the
 * activity's showWarningPremiumVersion with false.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.GuideUserPagerAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GuideUserModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.gc.materialdesign.views.ButtonFlat;
import com.rd.PageIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideUserDialog extends DialogFragment {

    RelativeLayout rlLoading;
    View view;
    HomeActivity rootActivity;
    /**
     * Guides in display order; the same list instance is given to the adapter and read by the page
     * listener and the skip handler.
     */
    List<GuideUserModel> listGuideUserModels = new ArrayList<>();
    /**
     * Guides in response order, before they are copied in reverse into listGuideUserModels.
     */
    List<GuideUserModel> listTemp = new ArrayList<>();
    GuideUserPagerAdapter adapter;
    PageIndicatorView pageIndicatorView;
    ViewPager viewPager;
    ButtonFlat btnSkip;
    TextView tvTitle;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; any other host throws ClassCastException here.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    boolean cancelAble = false;
    UserModel user = new UserModel();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature only works before the window's content is set, so it must run here,
        // before the dialog attaches the inflated view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and edges show through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_guide_user, container, false);
        user.getDataFromShare(rootActivity);
        initView();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_guide_user).convertToJson(), rootActivity);
        // data arrived while the fragment was not added: bind it now
        if (isLoadedData) {
            adapter = new GuideUserPagerAdapter(getChildFragmentManager(), listGuideUserModels);
            viewPager.setAdapter(adapter);
            pageIndicatorView.setCount(adapter.getCount());
        }
        return view;

    }

    public void initView() {
        btnSkip = view.findViewById(R.id.btnCancel);
        viewPager = view.findViewById(R.id.viewPager);
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        rlLoading = view.findViewById(R.id.rlLoading);
        tvTitle = view.findViewById(R.id.tvTitle);
        // Fetching only on an empty list means a recreated view on the same instance reuses the
        // loaded guides instead of calling the API again.
        if (listGuideUserModels.size() == 0)
            getListGuide();
    }

    public void initEvent() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Current page index, used to count how many guides the user never reached.
                int index = viewPager.getCurrentItem();
                // The button label records where the user is: "Skip" before the last page, "Got
                // it" on it. Example: with 5 guides and index 1, not_show is 5 - 1 - 1 = 3.
                if (btnSkip.getText().toString().equalsIgnoreCase("Skip")) {
                    LogApiModel log = new LogApiModel(LogActionName.guide_user_click_skip);
                    log.addData("not_show", (listGuideUserModels.size() - index - 1) + "");
                    LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
                } else
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.guide_user_click_gotit).convertToJson(), rootActivity);
                dismiss();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Indicator, title and button label follow the selected page, and the label
                // switches to "Got it" only at the last index.
                pageIndicatorView.setSelection(i);
                tvTitle.setText(listGuideUserModels.get(i).getTitle());
                if (i == listGuideUserModels.size() - 1) {
                    btnSkip.setText("Got it");
                } else
                    btnSkip.setText("Skip");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * One log entry per fetch, filled in across the callbacks with the URL, the response, a status
     * and a message before it is written.
     */
    LogApiModel logApi;
    /**
     * Set when the data arrives while the fragment is not added, so onCreateView binds the adapter
     * later.
     */
    boolean isLoadedData = false;

    public void getListGuide() {
        logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.guide);
        logApi.addData(LogActionName.URL, "https://speaking-app.example/api/v1/ielts-test/app-guide");
        // The loading overlay stays visible until one of the callback branches hides it.
        rlLoading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Both callback handlers post to the activity's UI thread before touching views or
                // the guide lists.
                ConnectUtils.connectGetApiWithHeader("https://speaking-app.example/api/v1/ielts-test/app-guide", new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rlLoading.setVisibility(View.GONE);
                                e.printStackTrace();
                                Log.e("devlog", "___load fail ");
                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, before posting to the UI thread, because reading
                        // it is blocking I/O and an OkHttp body can be consumed only once.
                        final String responseString = response.body().string();
                        Log.e("devlog", "___share sucess " + responseString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi.addData(LogActionName.RESPONSE, responseString);
                                    rlLoading.setVisibility(View.GONE);
                                    // Expected shape: an object with "status", a "data" object
                                    // holding a "data" array, and "messages" on error. The inner
                                    // "data" object is read before the status check, so if it is
                                    // missing even an error reply ends in the catch branch.
                                    JSONObject object = new JSONObject(responseString);
                                    String status = object.getString("status");
                                    JSONObject objData = object.getJSONObject("data");
                                    if (status.equalsIgnoreCase("success")) {
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                        JSONArray arrData = objData.getJSONArray("data");
                                        // Each array element becomes a GuideUserModel through
                                        // initDataFromJson, which also receives the activity.
                                        for (int i = 0; i < arrData.length(); i++) {
                                            GuideUserModel model = new GuideUserModel();
                                            model.initDataFromJson(arrData.getJSONObject(i), rootActivity);
                                            listTemp.add(model);
                                        }
                                        // guides are shown in reverse order of the response
                                        for (int i = listTemp.size() - 1; i >= 0; i--)
                                            listGuideUserModels.add(listTemp.get(i));
                                        // The first page's title is set directly, because the page
                                        // listener changes the title only when the page changes.
                                        if (listGuideUserModels.size() > 0)
                                            tvTitle.setText(listGuideUserModels.get(0).getTitle());
                                        // getChildFragmentManager needs the fragment to be
                                        // attached; otherwise binding is deferred through
                                        // isLoadedData.
                                        if (isAdded()) {
                                            adapter = new GuideUserPagerAdapter(getChildFragmentManager(), listGuideUserModels);
                                            viewPager.setAdapter(adapter);
                                            pageIndicatorView.setCount(adapter.getCount());
                                        } else
                                            isLoadedData = true;
                                    } else {
                                        logApi.setStatus(LogActionName.ERROR);
                                        // A non-success reply logs its "messages" text; if that
                                        // key is missing, the JSONException falls through to the
                                        // catch below.
                                        logApi.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                        dismiss();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.setMessage("fail 2" + e.getMessage());
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                    dismiss();
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        rootActivity.showWarningPremiumVersion(false);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_guide_user_dialog).convertToJson(), rootActivity);
    }

}

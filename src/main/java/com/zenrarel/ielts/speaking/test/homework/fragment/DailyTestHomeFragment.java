/*
 * Home screen of the daily speaking homework: it fetches the user's homework list from the server
 * and shows it in a ViewPager with two tabs, below a header with menu, notification and report
 * icons. onAttach keeps the HomeActivity and loads the saved user. onCreateView builds the views,
 * wires clicks, starts the network load, schedules the daily reminder if none is set, and
 * registers a callback so finished tests reach the pager adapter. The download runs on a
 * background thread and fills listData; only then, on the UI thread, is the adapter built and the
 * tabs named. The report icon's red state is kept in shared storage, both through ShareUtils and
 * in the saved user.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ReportAndSupportDialogFragment;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.DailyTestPagerAdapter;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractDailySpeaking;
import com.zenrarel.ielts.speaking.test.interact.InteractRefreshListData;
import com.zenrarel.ielts.speaking.test.interact.InteractSocialSharing;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.receiver.DailyMissionReceiver;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyTestHomeFragment extends Fragment {

    HomeActivity rootActivity;
    /**
     * Filled on the network callback's thread and handed by reference to the adapter. It is
     * cleared before each refill so entries are not duplicated.
     */
    List<HomeWorkModel> listData = new ArrayList<>();
    DailyTestPagerAdapter adapter;
    UserModel userModel = new UserModel();
    ImageView imgMenu, imgReportProblem, imgNotify, imgClose;
    RelativeLayout lnSearch, lnHeader;
    EditText edtSearch;
    TextView tvTitle;
    boolean unChangeList = true;
    boolean unChangeListFollow = true;

    ViewPager pagerSharing;
    TabLayout tabSharing;
    InteractSocialSharing socialSharingCallback;
    InteractTestFollow testFollowCallback;
    /**
     * Index of the page last selected in pagerSharing, kept in step by the page change listener.
     */
    int currentFragment;


    /**
     * Replaces the default-built userModel with the one saved in shared storage; the host must be
     * a HomeActivity or the cast throws.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        userModel = UserModel.getUserFromShare(rootActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_homework_home, container, false);
        initView(rootview);
        initEvent();
        loadDataApi();

        // Schedules the daily mission alarm only while no reminder has been marked as set. A saved
        // time of -1 means none was chosen, so UrlHelper.REMINDER_TIME is used instead.
        if(!ShareUtils.getIsSetupReminder(rootActivity)) {
            int timeSetup = ShareUtils.getReminderTime(rootActivity);
            if(timeSetup == -1){
                timeSetup = UrlHelper.REMINDER_TIME; // Mac dinh
            }
            DailyMissionReceiver.setUpDailyMissionAlarming(rootActivity, timeSetup);
        }
        // The activity calls this when a test ends, and the finished HomeWorkModel is handed to
        // the adapter so the pages can reflect the result without reloading the list.
        rootActivity.setInteractDailySpeaking(new InteractDailySpeaking() {
            @Override
            public void onFinishTest(HomeWorkModel homeWorkModel) {
                adapter.updateTest(homeWorkModel);
            }
        });
        return rootview;
    }

    /**
     * Given to the support dialog. When it fires, the unread conversation count is set to 0 and
     * saved, and the user is reloaded from storage so the in-memory copy matches; the report icon
     * then returns to its plain image.
     */
    InteractRefreshListData interactRefreshListData = new InteractRefreshListData() {
        @Override
        public void onRefresh() {
            userModel.setConversationMessage(0);
            userModel.saveDataToShare(rootActivity);
            userModel.getDataFromShare(rootActivity);
            imgReportProblem.setImageResource(R.drawable.report_problem);
        }
    };

    void initView(View view){
        // Reloads the saved user into the existing object so the icon choices below use current
        // values.
        userModel.getDataFromShare(rootActivity);
        rootActivity.unlockSwipeMenu();
        rootActivity.hideBanner();
        pagerSharing = (ViewPager) view.findViewById(R.id.pagerSharing);
        tabSharing = (TabLayout) view.findViewById(R.id.tabSharing);
        imgMenu = (ImageView) view.findViewById(R.id.imgLeftAction);
        imgReportProblem = (ImageView) view.findViewById(R.id.imgChat);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgNotify = (ImageView) view.findViewById(R.id.imgNotification);
        imgNotify.setVisibility(View.VISIBLE);
        // Any positive notification count from the activity selects the red-dotted icon; 0 or less
        // selects the plain one.
        if(rootActivity.getNotify() > 0) {
            imgNotify.setImageResource(R.mipmap.ic_notify_purple_red);
        }else {
            imgNotify.setImageResource(R.mipmap.ic_notify_purple);
        }
        lnSearch = (RelativeLayout) view.findViewById(R.id.lnSearch);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        lnHeader = (RelativeLayout) view.findViewById(R.id.header);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.app_name));
        rootActivity.setIndexFragment(14);
        // With conversations shown (flag 1), the report icon is red while the unread message count
        // is above 0. Otherwise it is red while the saved red-notice flag is still 0, which
        // likeFanpage changes to 1. The icon ends up visible in both cases because of the last
        // line.
        if (userModel.getShowConversation() == 1) {
            imgReportProblem.setVisibility(View.VISIBLE);
            if (userModel.getConversationMessage() > 0) {
                imgReportProblem.setImageResource(R.drawable.report_problem_red);
            } else {
                imgReportProblem.setImageResource(R.drawable.report_problem);
            }
        } else {
            if (ShareUtils.getShowRedNoty(rootActivity) == 0) {
                imgReportProblem.setImageResource(R.drawable.report_problem_red);
            } else {
                imgReportProblem.setImageResource(R.drawable.report_problem);
            }
            imgReportProblem.setVisibility(View.GONE);
        }
        imgReportProblem.setVisibility(View.VISIBLE);
    }

    void initEvent(){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){


                    // Acts only when online. With conversations shown, the support dialog opens
                    // with the refresh callback; otherwise likeFanpage opens the social page.
                    case R.id.imgChat:
                        if(Utils.isOnline(rootActivity)){
                            if (userModel.getShowConversation() == 1) {
                                ReportAndSupportDialogFragment.newInstance(interactRefreshListData).show(getFragmentManager(), null);
                            } else {
                                likeFanpage();
                            }
                        }
                        break;
                    // The click is written to the log file before the activity switches to the
                    // notification screen.
                    case R.id.imgNotification:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_option_click_notify).convertToJson(), rootActivity);
                        rootActivity.moveToNotify();
                        break;
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                }
            }
        };

        // Only the menu, report and notification icons get the shared listener; imgClose is looked
        // up but given none.
        imgMenu.setOnClickListener(clickListener);
        imgReportProblem.setOnClickListener(clickListener);
        imgNotify.setOnClickListener(clickListener);
        // Only selection matters here: the scroll callbacks are left empty and onPageSelected
        // records the index.
        pagerSharing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int il) {

            }

            @Override
            public void onPageSelected(int i) {
                currentFragment = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }



    /**
     * Shows the loading indicator, then performs the request from a new thread. The callback posts
     * its view changes back with runOnUiThread.
     */
    void loadDataApi(){
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody body = new FormBody.Builder().build();
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // The indicator is hidden as soon as any response arrives, before
                            // parsing, so both the success and the error path end without it.
                            rootActivity.hideLoading();
                            String message = response.body().string();
                            Log.e("success", "___Succes " + message);
                            // Expects a JSON object with an "activities" array, and each element
                            // becomes a HomeWorkModel through initFromJson. A missing key,
                            // malformed JSON or a failing element throws into the catch below,
                            // which shows the error toast instead.
                            JSONObject jsonObject = new JSONObject(message);
                            JSONArray jsonArray = jsonObject.getJSONArray("activities");
                            listData.clear();
                            for(int i =0; i< jsonArray.length(); i++){
                                HomeWorkModel homeWorkModel = new HomeWorkModel();
                                homeWorkModel.initFromJson(jsonArray.getJSONObject(i));
                                listData.add(homeWorkModel);
                            }
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A user who left the screen before the answer came has no
                                    // pages to fill.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // A new adapter is built on each load, over the same listData
                                    // list.
                                    adapter = new DailyTestPagerAdapter(getChildFragmentManager(), listData);
                                    pagerSharing.setAdapter(adapter);
                                    tabSharing.setupWithViewPager(pagerSharing);
                                    // Titles are set on tabs 0 and 1 by position, so the adapter
                                    // must supply at least two pages; the padding spaces widen the
                                    // tab labels.
                                    tabSharing.getTabAt(0).setText("      DAILY MISSION      ");
                                    tabSharing.getTabAt(1).setText("     COMPLETED MISION    ");
                                }
                            });
                        }catch (Exception ex){
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                }
                            });
                        }
                    }
                };
                // Requests the homework list for the saved email and distribute code; the callback
                // above handles both outcomes.
                ConnectUtils.connectGetApi(APIHelper.getListHomeWorkForExperiment(userModel.getEmail(),  userModel.getDistributeCode(), -1), callback);
            }
        }).start();


    }

    /**
     * Opening the page also clears the red state: the icon is reset and the saved flag goes from 0
     * to 1. Later initView calls in the non-conversation branch therefore pick the plain icon.
     */
    public void likeFanpage() {
        imgReportProblem.setImageResource(R.drawable.report_problem);
        if (ShareUtils.getShowRedNoty(rootActivity) == 0) {
            ShareUtils.saveShowRedNoty(rootActivity, 1);
        }
        // Tries the app link first. If starting it throws, for example because no installed app
        // handles that scheme, the same page is opened as a web address.
        try {
            Intent intentLogLogin = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/1000000000000001"));
            startActivity(intentLogLogin);
        } catch (Exception e) {
            Intent intentLogLogin = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/1000000000000001"));
            startActivity(intentLogLogin);
        }
    }


}

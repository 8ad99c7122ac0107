/*
 * Shows a two-tab homework pager inside HomeActivity, with header icons for the side menu,
 * notifications and a support entry. onAttach keeps the host activity. onCreateView then calls
 * initView to bind views, load user settings and set the tab titles, and initEvent to attach click
 * and page listeners. Last, it arms the daily reminder alarm. The support icon either opens a
 * dialog whose refresh callback clears the unread count, or opens a social page through
 * likeFanpage.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.zenrarel.ielts.speaking.test.dialog.ReportAndSupportDialogFragment;
import com.zenrarel.ielts.speaking.test.homework.adapter.HomeWorkPagerAdapter;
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

public class HomeworkHomeFragment extends Fragment {

    ViewPager pagerSharing;
    TabLayout tabSharing;
    TextView tvTitle;
    ImageView imgMenu;
    ImageView imgNotify;
    ImageView imgReportProblem;
    ImageView imgClose;
    EditText edtSearch;
    RelativeLayout lnHeader;
    RelativeLayout lnSearch;
    /**
     * Host activity, cast from the context in onAttach, which runs before onCreateView; a host of
     * any other type makes the cast throw ClassCastException.
     */
    HomeActivity rootActivity;
    /**
     * Index of the last selected pager page, written by the page-change listener; it stays 0 until
     * another page is selected.
     */
    int currentFragment;
    /**
     * Settings read from shared preferences in initView and reloaded after a dialog refresh; its
     * show-conversation flag picks how the support icon behaves.
     */
    UserModel userModel = new UserModel();

    InteractSocialSharing socialSharingCallback;
    InteractTestFollow testFollowCallback;
    HomeWorkPagerAdapter adapter;

    boolean unChangeList = true;
    boolean unChangeListFollow = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_home, container, false);
        initView(rootView);
        initEvent();

        // The alarm is armed only while the setup flag is false, so a saved setup skips this step
        // on later view creations; a stored time of -1 means none was saved.
        if (!ShareUtils.getIsSetupReminder(rootActivity)) {
            int alarmTime = ShareUtils.getReminderTime(rootActivity);
            // default reminder hour when none has been saved
            if (alarmTime == -1) {
                alarmTime = UrlHelper.REMINDER_TIME;
            }
            DailyMissionReceiver.setUpDailyMissionAlarming(rootActivity, alarmTime);
        }
        return rootView;
    }

    void initView(View view) {

        // Must load before the conversation checks below read the model.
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
        //NOTIFY
        if (rootActivity.getNotify() > 0) {
            imgNotify.setImageResource(R.mipmap.ic_notify_purple_red);
        } else {
            imgNotify.setImageResource(R.mipmap.ic_notify_purple);
        }
        lnSearch = (RelativeLayout) view.findViewById(R.id.lnSearch);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        lnHeader = (RelativeLayout) view.findViewById(R.id.header);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.app_name));
        adapter = new HomeWorkPagerAdapter(getChildFragmentManager());
        pagerSharing.setAdapter(adapter);
        // setupWithViewPager builds tabs from the adapter's pages, so getTabAt(1) is non-null only
        // if the adapter has at least two pages; the padded titles replace the adapter's own.
        tabSharing.setupWithViewPager(pagerSharing);

        tabSharing.getTabAt(0).setText("      MY HOMEWORK      ");
        tabSharing.getTabAt(1).setText("      NEXT HOMEWORK      ");

        // Registers this screen with the host under index 14.
        rootActivity.setIndexFragment(14);

        // With conversations enabled (flag 1), red marks unread messages; otherwise red means the
        // stored flag is still 0, which likeFanpage changes to 1 once the social page is opened.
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

    void initEvent() {
        // One listener serves all three header icons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    case R.id.imgChat:
                        // The support click is silently ignored while offline or while a chat
                        // socket is active.
                        if (!Utils.isOnline(rootActivity)) {
                            return;
                        }
                        if (Utils.isActiveSocketChat) {
                            return;
                        }
                        if (userModel.getShowConversation() == 1) {
                            ReportAndSupportDialogFragment.newInstance(interactRefreshListData)
                                    .show(getFragmentManager(), null);
                        } else {
                            likeFanpage();
                        }
                        break;
                    case R.id.imgNotification:
                        // The click is written to the local log file before navigating to the
                        // notification screen.
                        LogApiModel logApiModel = new LogApiModel(LogActionName.test_option_click_notify);
                        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                        rootActivity.moveToNotify();
                        break;
                }
            }
        };

        imgMenu.setOnClickListener(onClickListener);
        imgReportProblem.setOnClickListener(onClickListener);
        imgNotify.setOnClickListener(onClickListener);
        pagerSharing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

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
     * Handed to the support dialog; on refresh it zeroes the unread count, saves and reloads the
     * model so it matches storage, then shows the plain icon.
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

    /**
     * Clears the red marker and stores flag 1 so later initView calls show the plain icon, then
     * tries the app URI scheme; if no activity handles it, startActivity throws and the catch
     * opens the web address instead.
     */
    public void likeFanpage() {
        imgReportProblem.setImageResource(R.drawable.report_problem);
        if (ShareUtils.getShowRedNoty(rootActivity) == 0) {
            ShareUtils.saveShowRedNoty(rootActivity, 1);
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("fb://page/1000000000000001")));
        } catch (Exception e) {
            // If no browser can take this intent either, the exception escapes this method.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://www.facebook.com/1000000000000001")));
        }
    }

}

/*
 * Shows one daily speaking mission with a start button, or a completed panel when nothing is left
 * for today, plus buttons to practice more or view top speaking. The HomeWorkModel arrives through
 * newInstant and is passed on unchanged when the user starts the mission.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

public class DailyTestMissionFragment extends Fragment {

    Button btnStartNow, btnPracticeMore,btnViewTop;
    HomeActivity rootActivity;
    UserModel user;
    HomeWorkModel homework;
    LinearLayout lnCompletedMission;
    LinearLayout lnDailyTest;


    /**
     * Caches the host HomeActivity and the saved user; the cast throws if the host is another
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        user = UserModel.getUserFromShare(rootActivity);

    }

    public static DailyTestMissionFragment newInstant(HomeWorkModel homework){
        DailyTestMissionFragment fragment = new DailyTestMissionFragment();
        fragment.homework = homework;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dailytest_mission, container, false);
        initView(rootView);
        initEvent();
        return rootView;
    }

    void initView(View view){
        lnCompletedMission = (LinearLayout) view.findViewById(R.id.lnCompleted);
        lnDailyTest = (LinearLayout) view.findViewById(R.id.lnDailyTest);
        btnStartNow = (Button) view.findViewById(R.id.btnStartNow);
        btnPracticeMore = (Button) view.findViewById(R.id.btnPractice);
        btnViewTop= (Button) view.findViewById(R.id.btnTopSpeaking);
        // A null homework, or a mission already marked complete for today, swaps the panels: the
        // completed panel is shown and the daily test panel hidden. Otherwise the layout's default
        // visibility stands.
        if(homework == null || Utils.checkCompletedTodayMission(rootActivity)){
            lnCompletedMission.setVisibility(View.VISIBLE);
            lnDailyTest.setVisibility(View.GONE);
        }
    }

    void initEvent(){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // Opens the detail screen for this homework through the activity's fragment
                    // switch.
                    case R.id.btnStartNow:
                        rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(homework));
                        break;
                    // Both secondary buttons log an event by name through sendFirebaseLog before
                    // the activity moves to its home or social sharing screen.
                    case R.id.btnPractice:
                        HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_PRACTIVE_MORE_CLICK", "");
                        rootActivity.clickHome();
                        break;
                    case R.id.btnTopSpeaking:
                        HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_VIEW_TOP_CLICK","");
                        rootActivity.clickSocialSharing();
                        break;

                }
            }
        };
        btnStartNow.setOnClickListener(clickListener);
        btnPracticeMore.setOnClickListener(clickListener);
        btnViewTop.setOnClickListener(clickListener);
    }
}

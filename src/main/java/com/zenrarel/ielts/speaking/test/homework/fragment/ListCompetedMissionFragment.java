/*
 * Lists the user's completed homework missions and opens a detail screen when one is tapped. The
 * list passed to newInstant is the same object the adapter shows, so updateListData's insert at
 * index 0 appears at the top after the notify. Users whose getMonthlyVip is 0 or less get a
 * premium warning instead of the detail for items with status 0 or -2; everyone else goes to the
 * detail.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.CompletedSpeakingAdapter;
import com.zenrarel.ielts.speaking.test.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class ListCompetedMissionFragment extends Fragment {
    ListView lvHomework;
    List<HomeWorkModel> listData = new ArrayList<>();
    HomeActivity rootActivity;
    UserModel user;
    int status;
    CompletedSpeakingAdapter adapter;
    TextView tvNodata;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        // The user is read once per attach, so a change to the VIP value is seen only after the
        // fragment is attached again.
        user = UserModel.getUserFromShare(rootActivity);
    }

    /**
     * The adapter is created in onCreateView, so this must not be called before the view exists.
     * Inserting at 0 keeps the newest mission first.
     */
    public void updateListData(HomeWorkModel homeworkDetail) {
        listData.add(0, homeworkDetail);
        adapter.notifyDataSetChanged();
    }

    public static ListCompetedMissionFragment newInstant(List<HomeWorkModel> listData) {
        ListCompetedMissionFragment fm = new ListCompetedMissionFragment();
        fm.listData = listData;
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_homework, container, false);
        initView(view);
        adapter = new CompletedSpeakingAdapter(listData, rootActivity);
        lvHomework.setAdapter(adapter);
        lvHomework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeWorkModel homeWorkModel = listData.get(position);
                // For example, monthlyVip 0 with item status -2 shows the warning, while
                // monthlyVip 0 with status 1 opens the detail.
                if (user.getMonthlyVip() <= 0) {
                    if (homeWorkModel.getStatus() == 0 || homeWorkModel.getStatus() == -2) {
                        rootActivity.showWarningPremiumVersion(true);

                    } else {

                        rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(listData.get(position)));
                    }
                } else {
                    rootActivity.changeFragment(HomeworkDetailHomeFragment.newInstant(listData.get(position)));
                }

            }
        });


        return view;
    }

    void initView(View view) {
        lvHomework = view.findViewById(R.id.lvListHomework);
        tvNodata = view.findViewById(R.id.tvNodata);
        // The empty-state text is decided only here, when the view is created; updateListData does
        // not revisit it.
        if (listData.size() == 0) {
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText("You have not completed any mission.");

        } else {
            tvNodata.setVisibility(View.GONE);
        }

    }
}

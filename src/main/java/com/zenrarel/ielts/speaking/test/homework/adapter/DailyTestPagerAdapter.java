/*
 * Splits a homework list into two pager pages. The first page shows the first pending homework,
 * and the second lists the completed ones in reverse input order. updateTest marks a homework as
 * submitted and forwards it to the second page, which it expects at index 1.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.fragment.DailyTestMissionFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListCompetedMissionFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DailyTestPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = {"Next Homework", "My Homework"};

    List<Fragment> listFragment = new ArrayList<>();
    List<HomeWorkModel> listMission;

    public DailyTestPagerAdapter(FragmentManager fm, List<HomeWorkModel> listMission) {
        super(fm);
        this.listMission = listMission;
        List<HomeWorkModel> listCompleted = new ArrayList<>();
        List<HomeWorkModel> listNextMission = new ArrayList<>();
        // Statuses 1, -1 and STATUS_CORRECTED count as completed. Every other status, such as 0,
        // is pending, and pending items keep their input order.
        for (int i = 0; i < listMission.size(); i++) {
            if (listMission.get(i).getStatus() == 1
                    || listMission.get(i).getStatus() == HomeWorkModel.STATUS_CORRECTED
                    || listMission.get(i).getStatus() == -1) {
                listCompleted.add(listMission.get(i));
            } else {
                listNextMission.add(listMission.get(i));
            }
        }
        //reverse list
        Collections.reverse(listCompleted);
        // Only the first pending item is shown; when there is none, the first page gets null.
        if (listNextMission.size() > 0) {
            listFragment.add(DailyTestMissionFragment.newInstant(listNextMission.get(0)));
        } else {
            listFragment.add(DailyTestMissionFragment.newInstant(null));
        }
        listFragment.add(ListCompetedMissionFragment.newInstant(listCompleted));
    }

    public void updateTest(HomeWorkModel model) {
        // Setting status 1 before forwarding makes the model count as completed under the same
        // rule the constructor used.
        model.setStatus(1);
        ListCompetedMissionFragment listCompetedMissionFragment = (ListCompetedMissionFragment) listFragment.get(1);
        listCompetedMissionFragment.updateListData(model);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are built once in the constructor, so getItem returns the same instances every
        // time. TITLES and listFragment both hold two entries, which keeps getCount in range.
        return listFragment.get(position);
    }

    public SocialSharingFragment getSocialSharingFragment() {
        return (SocialSharingFragment) listFragment.get(1);
    }
}

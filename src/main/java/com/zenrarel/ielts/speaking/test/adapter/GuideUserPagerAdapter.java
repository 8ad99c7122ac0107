/*
 * Builds one InfoGuideFragment per GuideUserModel from its content and image URL, and pages
 * through them in list order.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.InfoGuideFragment;
import com.zenrarel.ielts.speaking.test.model.GuideUserModel;

import java.util.ArrayList;
import java.util.List;

public class GuideUserPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> listFragment = new ArrayList<>();
    List<GuideUserModel> listGuideModel = new ArrayList<>();
    public GuideUserPagerAdapter(FragmentManager fm, List<GuideUserModel> listGuidModel) {
        super(fm);
        this.listGuideModel = listGuidModel;
        // Fragments are created eagerly here, so later changes to the passed list do not add or
        // remove pages; an empty list gives a pager with no pages.
        for(int i = 0; i < listGuidModel.size(); i++){
            InfoGuideFragment infoGuideFragment = InfoGuideFragment.newInstance(listGuidModel.get(i).getContent(),listGuidModel.get(i).getImgUrl());
            listFragment.add(infoGuideFragment);
        }
    }
    @Override
    public Fragment getItem(int i) {
        return listFragment.get(i);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }
}

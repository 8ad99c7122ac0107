/*
 * A four-tab pager whose fragments are created up front in the constructor, with titles taken from
 * a fixed array. The order of TITLES must match the order of listFragment, and the page count
 * comes from TITLES. instantiateItem overwrites each list slot with the fragment that the
 * FragmentManager returns, so getSocialSharingFragment hands back the instance that is actually
 * attached.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.ListTestFollowFragment;
import com.zenrarel.ielts.speaking.test.fragment.MySharingFragment;
import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.fragment.TopSharingFragment;

import java.util.ArrayList;
import java.util.List;

public class SocialSharingPagerAdapter extends FragmentPagerAdapter {
    private final String[] TITLES = {
            "Top sharing",
            "SOCIAL SHARING",
            "FOLLOWING",
            "MY SHARING",
    };
    List<Fragment> listFragment;
    public SocialSharingPagerAdapter(FragmentManager fm) {
        super(fm);

        listFragment = new ArrayList<>();
        listFragment.add(new TopSharingFragment());
        listFragment.add(new SocialSharingFragment());
        listFragment.add(new ListTestFollowFragment());
        listFragment.add(new MySharingFragment());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }


    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The returned fragment may be one the FragmentManager kept or restored rather than the
        // one built in the constructor, so the slot is updated to match.
        listFragment.set(position, fragment);
        return fragment;
    }

    public SocialSharingFragment getSocialSharingFragment(){
        // Index 1 must stay the SocialSharingFragment; reordering the list breaks this cast.
        return (SocialSharingFragment)listFragment.get(1);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}

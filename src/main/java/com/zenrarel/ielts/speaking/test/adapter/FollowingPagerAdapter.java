/*
 * Feeds a fragment view pager: the constructor builds both page fragments once, and getItem
 * returns the same instance for each position. The count and tab titles come from TITLES, so
 * TITLES and listFragment must keep the same length and order.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.ListFollowFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListFollowMeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two fixed tabs: the users I follow first, my followers second. FollowingHomeFragment routes
 * search by this order.
 */
public class FollowingPagerAdapter extends FragmentPagerAdapter {
    private final String[] TITLES = {"FOLLOWING", "FOLLOWERS"};
    List<Fragment> listFragment = new ArrayList<>();

    public FollowingPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment.add(new ListFollowFragment());
        listFragment.add(new ListFollowMeFragment());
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
        // Only positions 0 and 1 exist; any other position throws from List.get.
        return listFragment.get(position);
    }
}

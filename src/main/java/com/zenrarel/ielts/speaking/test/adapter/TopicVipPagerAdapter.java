package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.ListTopicVipFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two fixed tabs of topics to unlock: part 1 first, then parts 2 and 3. Part 1 must come first,
 * because its load resets the shared topic count.
 */
public class TopicVipPagerAdapter extends FragmentPagerAdapter {
    private final String[] TITLES = {"PART 1", "PART 2 & 3"};
    List<Fragment> listFragment = new ArrayList<>();

    public TopicVipPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment.add(ListTopicVipFragment.newInstance(1));
        listFragment.add(ListTopicVipFragment.newInstance(2));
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
        return listFragment.get(position);
    }
}

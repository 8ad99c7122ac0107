/*
 * Two-page fragment pager. Page 0 holds a FragmentChooseCountry and page 1 a FragmentChooseTest,
 * both created once in the constructor and titled from TITLES by the same index.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.FragmentChooseCountry;
import com.zenrarel.ielts.speaking.test.fragment.FragmentChooseTest;

import java.util.ArrayList;
import java.util.List;

public class ChooseOptionPagerAdapter extends FragmentPagerAdapter {
    private final String[] TITLES = { "  Choose a National   ", "   Choose level test   "};
    List<Fragment> listFragment;
    public ChooseOptionPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment = new ArrayList<>();
        listFragment.add(new FragmentChooseCountry());
        listFragment.add(new FragmentChooseTest());
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match the two fragments and the two titles; adding a page to one without
        // the others sends getItem or getPageTitle out of range.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}

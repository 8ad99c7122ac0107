/*
 * Provides a fixed two-page pager: a ListHomeworkAndClassFragment created with 1 and a
 * ListNextHomeworkFragment created with 0. Both are built once in the constructor and returned by
 * position.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListHomeworkAndClassFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListNextHomeworkFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = {"My Homework", "Next Homework"};

    List<Fragment> listFragment;

    public HomeWorkPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment = new ArrayList<>();
        listFragment.add(ListHomeworkAndClassFragment.newInstant(1));
        listFragment.add(ListNextHomeworkFragment.newInstant(0));
    }

    @Override
    public int getCount() {
        // getCount reads TITLES, so TITLES and listFragment must keep the same length.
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

    public SocialSharingFragment getSocialSharingFragment() {
        // Casts the second page, the ListNextHomeworkFragment, to SocialSharingFragment.
        return (SocialSharingFragment) listFragment.get(1);
    }
}

/*
 * Feeds the conversation screen's view pager. Both page fragments are created once in the
 * constructor, and getItem returns those same instances by position. The count and titles come
 * from TITLES, so TITLES and listFragment must stay the same length and order.
 */
package com.zenrarel.ielts.speaking.test.chat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.ListFollowMeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two fixed tabs: the conversations first, then the users (the followers list, which
 * ConversationHomeFragment sends the second page's search to).
 */
public class ConversationPagerAdapter extends FragmentPagerAdapter {
    private final String[] TITLES = {"Conversation", "Online User"};
    List<Fragment> listFragment = new ArrayList<>();

    public ConversationPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment.add(new ListConversationFragment());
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

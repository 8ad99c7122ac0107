/*
 * Pager that shows each image link full-size in its own ZoomImageFragment. All fragments are built
 * up front in the constructor, one per link and in link order. getCount reads listLink's size, so
 * it matches the fragment list only while listLink is unchanged after construction.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.ZoomImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ZoomMultiImagePagerAdapter extends FragmentPagerAdapter {

    List<Fragment> listFragment = new ArrayList<>();
    List<String> listLink;

    public ZoomMultiImagePagerAdapter(FragmentManager fm, List<String> listLink) {
        super(fm);
        this.listLink = listLink;
        for (int i = 0; i < listLink.size(); i++) {
            Fragment tmp = ZoomImageFragment.newInstance(listLink.get(i));
            listFragment.add(tmp);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listLink.size();
    }
}

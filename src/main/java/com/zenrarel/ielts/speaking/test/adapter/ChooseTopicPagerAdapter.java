package com.zenrarel.ielts.speaking.test.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.ChooseTopicFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopicPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] TITLES = { "Part I", "Part II&III" };

    List<Fragment> listFragment;

    public ChooseTopicPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment = new ArrayList<>();
        listFragment.add(ChooseTopicFragment.newInstance(1));
        listFragment.add(ChooseTopicFragment.newInstance(4));

    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a state restore the base class may return a recreated fragment rather than the one
        // built in the constructor; storing it here keeps getChooseTopicFragment pointing at the
        // fragment actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        listFragment.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    public ChooseTopicFragment getChooseTopicFragment(int position){
        Log.e("check adapter","____fragment "+listFragment.get(position)+position);
        return (ChooseTopicFragment)listFragment.get(position);
    }


}

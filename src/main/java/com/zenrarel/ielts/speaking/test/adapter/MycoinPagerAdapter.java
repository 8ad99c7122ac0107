/*
 * Supplies a two-page tab pager: a free-gold page built with the given callback and a transaction
 * page, both created once in the constructor and returned by position.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.FreeCoinFragment;
import com.zenrarel.ielts.speaking.test.fragment.TransactionPointFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractGetFreeCoin;

import java.util.ArrayList;
import java.util.List;

public class MycoinPagerAdapter extends FragmentPagerAdapter {
    /**
     * Space-padded tab titles, indexed by page position to match the order of listFragment.
     */
    private final String[] TITLES = {"           FREE GOLD           ", "           TRANSACTION          "};
    List<Fragment> listFragment = new ArrayList<>();
    InteractGetFreeCoin myInterface;
    public MycoinPagerAdapter(FragmentManager fm, InteractGetFreeCoin myInterface) {
        super(fm);
        this.myInterface = myInterface;
        listFragment.add(FreeCoinFragment.newInstance(myInterface));
       listFragment.add(new TransactionPointFragment());
    }
    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        // Fixed at two, matching both the titles array and the fragments added in the constructor.
        return 2;
    }


}

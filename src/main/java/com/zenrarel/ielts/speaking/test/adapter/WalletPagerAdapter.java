/*
 * Pager for the wallet screen with two pages, deposit and transaction list, each built once in the
 * constructor. The page count and titles come from TITLES, and page i is listFragment entry i, so
 * both must stay in the same order.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.DepositFragment;
import com.zenrarel.ielts.speaking.test.fragment.ListTransactionFragment;

import java.util.ArrayList;
import java.util.List;

public class WalletPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = { "DEPOSIT","TRANSACTION"};

    List<Fragment> listFragment;

    public WalletPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragment = new ArrayList<>();

        // Any exception while building the fragments is only printed, and construction still
        // finishes.
        try {
            listFragment.add(new DepositFragment());
            listFragment.add(new ListTransactionFragment());
        }catch (Exception ex){ex.printStackTrace();}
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

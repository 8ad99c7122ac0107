/*
 * Supplies a two-tab pager: tab 0 is a MyGiftCodeFragment and tab 1 a ShopGiftCodeFragment, titled
 * from TITLES. The two constructors differ only in the pick callback passed to MyGiftCodeFragment,
 * which is null in the first.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.MyGiftCodeFragment;
import com.zenrarel.ielts.speaking.test.fragment.ShopGiftCodeFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractPickGiftCodeDialog;

import java.util.ArrayList;
import java.util.List;

public class GiftCodePagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length fixes the page count, so it must stay in step with the fragments added to
     * listFragment.
     */
    private final String[] TITLES = { "DEPOSIT", "TRANSACTION"};
    List<Fragment> listFragment = new ArrayList<>();
    Boolean isInOrder = false;
    public GiftCodePagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        // If creating a fragment throws, the exception is only printed, and getItem would then
        // throw IndexOutOfBoundsException for any page the list lacks.
        try {
            listFragment.add(MyGiftCodeFragment.newInstant(null));
            listFragment.add(new ShopGiftCodeFragment());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public GiftCodePagerAdapter(FragmentManager supportFragmentManager, InteractPickGiftCodeDialog interactPickGiftCode) {
        super(supportFragmentManager);
        try {

            listFragment.add(MyGiftCodeFragment.newInstant(interactPickGiftCode));
            listFragment.add(new ShopGiftCodeFragment());
        }catch (Exception e){
            e.printStackTrace();
        }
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

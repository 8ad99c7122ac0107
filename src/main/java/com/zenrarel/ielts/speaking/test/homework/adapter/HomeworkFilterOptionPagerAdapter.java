/*
 * Supplies the two pages of the homework filter: a class chooser built from the given class list
 * and a status chooser. Both fragments are created once in the constructor, and getItem returns
 * those same instances by index.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.homework.fragment.FragmentChooseClass;
import com.zenrarel.ielts.speaking.test.homework.fragment.FragmentChooseStatus;
import com.zenrarel.ielts.speaking.test.model.ClassModel;

import java.util.ArrayList;
import java.util.List;

/***
 * @class HomeWorkFilterOptionPagerAdapter class các fragment chọn class và option
 *
 *
 */
public class HomeworkFilterOptionPagerAdapter extends FragmentPagerAdapter {

    /**
     * The number of titles sets the page count, and their order must match listFragment: class
     * first, status second.
     */
    private final String[] TITLES = {"  Choose  Class   ", "   Choose Status   "};
    List<Fragment> listFragment;

    public HomeworkFilterOptionPagerAdapter(FragmentManager fm, List<ClassModel> listClass) {
        super(fm);
        listFragment = new ArrayList<>();
        listFragment.add(FragmentChooseClass.NewInstanse(listClass));
        listFragment.add(new FragmentChooseStatus());

    }


    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }
}

/*
 * Supplies a two-page pager for one submitted sample: a test-detail page and a correction page,
 * both built once in the constructor from the sample's test id and order id. Titles and fragments
 * sit in parallel lists, so the title at each index belongs to the fragment at the same index.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.SampleModel;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkResponseFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.SubmitedHomeworkFragment;
import com.zenrarel.ielts.speaking.test.model.TestModel;

import java.util.ArrayList;
import java.util.List;

public class OtherDetailPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> listFragment = new ArrayList<>();
    List<String> title = new ArrayList<>();
    SampleModel sample;

    public OtherDetailPagerAdapter(FragmentManager fm,SampleModel sample) {
        super(fm);
        this.sample = sample;
        // The test model gets the sample's test id as both its server id and its local id, and the
        // order model carries only the order id as text.
        TestModel test = new TestModel();
        test.setServerId(sample.getTestId());
        test.setId(sample.getTestId());
        HomeWorkModel order = new HomeWorkModel();
        // Concatenating with an empty string turns the order id into a String.
        order.setOrderId(""+sample.getOrderID());
        title.add("        Test Detail       ");
        title.add("        Correction        ");
        listFragment.add(SubmitedHomeworkFragment.newInstant(test, SubmitedHomeworkFragment.TYPE_OTHER,order));
        listFragment.add(HomeworkResponseFragment.newInstant(order));
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        return listFragment.get(position);
    }

    /**
     * Returns the second page, the correction fragment, cast to the sharing fragment type.
     */
    public SocialSharingFragment getSocialSharingFragment() {
        return (SocialSharingFragment) listFragment.get(1);
    }

}

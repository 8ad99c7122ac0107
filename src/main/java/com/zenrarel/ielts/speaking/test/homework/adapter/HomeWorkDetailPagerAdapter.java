/*
 * Builds the tabs of one homework's detail screen, choosing the pages by status. A corrected
 * homework gets four pages including the response. A status of 0 or -2 gets the simulator plus two
 * sample lists, and any other status gets the submitted test plus two sample lists. Each branch
 * adds titles to the title list in step with listFragment, so getCount and getPageTitle agree.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.SocialSharingFragment;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkResponseFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.HomeworkSimulatorFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.ListSampleFragment;
import com.zenrarel.ielts.speaking.test.homework.fragment.SubmitedHomeworkFragment;
import com.zenrarel.ielts.speaking.test.model.TestModel;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkDetailPagerAdapter extends FragmentPagerAdapter {

    private String[] TITLES = {"My test", "Response", "Sample", "Others"};

    List<Fragment> listFragment = new ArrayList<>();
    List<String> title = new ArrayList<>();
    HomeWorkModel homework;

    public HomeWorkDetailPagerAdapter(FragmentManager fm, HomeWorkModel homework) {
        super(fm);
        this.homework = homework;
        if (homework.getStatus() == HomeWorkModel.STATUS_CORRECTED) {
            title.clear();
            title.add("My test");
            title.add("Response");
            title.add("Sample");
            title.add("Others");
            TestModel testModel = new TestModel();
            // getTestID must parse as an int, or Integer.parseInt throws NumberFormatException and
            // the constructor fails. The same number fills both serverId and id.
            testModel.setServerId(Integer.parseInt(homework.getTestID()));
            testModel.setType(homework.getTestOption());
            testModel.setId(Integer.parseInt(homework.getTestID()));
            // Only this branch copies the status onto the TestModel; the last branch leaves it
            // unset.
            testModel.setStatus(homework.getStatus());
            listFragment.add(SubmitedHomeworkFragment.newInstant(testModel, SubmitedHomeworkFragment.TYPE_MY_TEST, homework));
            listFragment.add(HomeworkResponseFragment.newInstant(homework, true));
            // Both sample pages are keyed by the homework id and differ only by the SampleAdapter
            // type; every branch ends with this pair.
            listFragment.add(ListSampleFragment.newInstant(homework.getId(), SampleAdapter.TYPE_SAMPLE));
            listFragment.add(ListSampleFragment.newInstant(homework.getId(), SampleAdapter.TYPE_ALL_STATUS));
        } else if (homework.getStatus() == 0
                || homework.getStatus() == -2) {
            title.add("My test");
            title.add("Sample");
            title.add("Others");
            listFragment.add(HomeworkSimulatorFragment.newInstant(homework));
            listFragment.add(ListSampleFragment.newInstant(homework.getId(), SampleAdapter.TYPE_SAMPLE));
            listFragment.add(ListSampleFragment.newInstant(homework.getId(), SampleAdapter.TYPE_ALL_STATUS));
        } else {
            title.add("My test");
            title.add("Sample");
            title.add("Others");
            TestModel testModel = new TestModel();
            testModel.setServerId(Integer.parseInt(homework.getTestID()));
            testModel.setType(homework.getTestOption());
            testModel.setId(Integer.parseInt(homework.getTestID()));
            listFragment.add(SubmitedHomeworkFragment.newInstant(testModel, SubmitedHomeworkFragment.TYPE_MY_TEST, homework));
            listFragment.add(ListSampleFragment.newInstant(homework.getId(), SampleAdapter.TYPE_SAMPLE));
            listFragment.add(ListSampleFragment.newInstant(homework.getId(), SampleAdapter.TYPE_ALL_STATUS));
        }
    }

    @Override
    public int getCount() {
        // The page count follows the chosen branch: 4 for a corrected homework, 3 otherwise.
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

    public SocialSharingFragment getSocialSharingFragment() {
        // Index 1 is the response page for a corrected homework but the sample list for any other
        // status. The cast holds only if that page is a SocialSharingFragment.
        return (SocialSharingFragment) listFragment.get(1);
    }
}

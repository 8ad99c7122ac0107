/*
 * Detail screen for one SampleModel. Its header shows the sample's email, and below it a tab strip
 * and a pager hold child pages from OtherDetailPagerAdapter, with a search bar that can take the
 * header's place. onAttach registers the callback field with HomeActivity, which lets other code
 * hide or restore the header, tabs, paging and back button. onPageSelected keeps currentFragment
 * up to date. On close, imgClose combines that position with the unChangeList flags to either just
 * hide the search bar or also have the sharing or follow list reload from its default endpoint.
 * sample is set only by newInstant and is read in onCreateView.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.InteractHomeworkDetail;
import com.zenrarel.ielts.speaking.test.homework.SampleModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.OtherDetailPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractSocialSharing;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public class OtherTestDetailFragment extends Fragment {
    HomeActivity rootActivity;
    SampleModel sample;

    OtherDetailPagerAdapter adapter;
    CustomViewPager pagerSharing;
    TabLayout tabSharing;
    InteractSocialSharing socialSharingCallback;
    InteractTestFollow testFollowCallback;

    ImageView imgSearch;
    RelativeLayout lnSearch;
    EditText edtSearch;
    ImageView imgClose;
    RelativeLayout lnHeader;
    ImageView imgBack;
    TextView tvTitle;
    /**
     * Pager position, set only by onPageSelected. It starts at 0, and imgClose can reload a list
     * only for positions 1 and 2.
     */
    int currentFragment;

    boolean unChangeList = true;
    boolean unChangeListFollow = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
        // callback is a field initializer, so it already exists when it is handed to the host
        // here.
        rootActivity.setHomeworkDetailCallback(callback);
    }

    public static OtherTestDetailFragment newInstant(SampleModel sampleModel) {
        OtherTestDetailFragment homeworkDetailFragment = new OtherTestDetailFragment();
        homeworkDetailFragment.sample = sampleModel;
        return homeworkDetailFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_test_detail_home, container, false);
        // Opening this screen unlocks the swipe menu and hides the banner on the host activity.
        rootActivity.unlockSwipeMenu();
        rootActivity.hideBanner();
        pagerSharing = (CustomViewPager) rootView.findViewById(R.id.pagerSharing);
        tabSharing = (TabLayout) rootView.findViewById(R.id.tabSharing);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        imgClose = (ImageView) rootView.findViewById(R.id.imgClose);
        imgBack = (ImageView) rootView.findViewById(R.id.imgLeftAction);
        lnSearch = (RelativeLayout) rootView.findViewById(R.id.lnSearch);
        edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        lnHeader = (RelativeLayout) rootView.findViewById(R.id.header);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        // sample must have been set by newInstant; a fragment built any other way reaches this
        // line with a null sample and throws.
        tvTitle.setText(sample.getEmail());
        adapter = new OtherDetailPagerAdapter(getChildFragmentManager(), sample);
        pagerSharing.setAdapter(adapter);
        imgBack.setImageResource(R.drawable.ic_back);
        tabSharing.setupWithViewPager(pagerSharing);
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // rebuild them or lose their state.
        pagerSharing.setOffscreenPageLimit(adapter.getCount());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgBack:
                        rootActivity.getOnBackPress().onBackPress();
                        break;
                    case R.id.imgSearch:
                        // The header turns INVISIBLE rather than GONE, so it keeps its space while
                        // the search bar covers it.
                        lnSearch.setVisibility(View.VISIBLE);
                        lnHeader.setVisibility(View.INVISIBLE);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgLeftAction:
                        rootActivity.popBackStrack();
                        break;
                    case R.id.imgClose:
                        // At position 1 the close is logged, and if unChangeList has been cleared
                        // the list reloads through the social-sharing callback instead of only
                        // hiding the bar. Either way the flag is reset to true.
                        if(currentFragment == 1) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_close_search).convertToJson(), rootActivity);
                            if(unChangeList) {
                                hideLnSearch();
                            }else {
                                closeSearch();
                            }
                            unChangeList = true;
                        }else if(currentFragment == 2) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.following_sharing_click_close_search).convertToJson(), rootActivity);
                            if(unChangeListFollow) {
                                hideLnSearch();
                            }else {
                                closeSearchFollow();
                            }
                            unChangeListFollow = true;
                        }else {
                            // Position 0, and any position beyond 2, only hides the search bar.
                            hideLnSearch();
                        }
                        break;
                }
            }
        };
        imgSearch.setOnClickListener(onClickListener);
        imgClose.setOnClickListener(onClickListener);
        imgBack.setOnClickListener(onClickListener);
        pagerSharing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This is the only writer of currentFragment; the scroll callbacks are left empty.
                currentFragment = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void closeSearch() {
        hideLnSearch();
        // The callback is fetched from the host on each close; when none is registered, only the
        // search bar is hidden and nothing reloads.
        socialSharingCallback = rootActivity.getSocialSharingCallback();
        if(socialSharingCallback != null) {
            socialSharingCallback.onSearch("https://speaking-app.example/api/v1/ielts-test/share/index");
        }
    }

    public void closeSearchFollow() {
        hideLnSearch();
        // As in closeSearch, a null follow callback leaves the list unchanged once the bar is
        // hidden.
        testFollowCallback = rootActivity.getTestFollowCallback();
        if(testFollowCallback != null) {
            testFollowCallback.onSearch("https://speaking-app.example/api/v1/ielts-test/share/follow");
        }
    }
    /**
     * Each close path ends here: the bar is hidden, the header restored, the query cleared and the
     * keyboard dismissed, so the next search starts empty.
     */
    public void hideLnSearch(){
        lnSearch.setVisibility(View.GONE);
        lnHeader.setVisibility(View.VISIBLE);
        edtSearch.setText("");
        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
    }
    /**
     * hideHeader turns paging off so the user cannot swipe away while the header is hidden.
     * showHeader restores the header, tabs, paging and back button.
     */
    InteractHomeworkDetail callback = new InteractHomeworkDetail() {
        @Override
        public void hideHeader() {
            tabSharing.setVisibility(View.GONE);
            lnHeader.setVisibility(View.GONE);
            pagerSharing.setPagingEnabled(false);
            // The back button is hidden too, so with the header, tabs and paging all off, the only
            // way back is showHeader.
            imgBack.setVisibility(View.GONE);
        }

        @Override
        public void showHeader() {
            tabSharing.setVisibility(View.VISIBLE);
            lnHeader.setVisibility(View.VISIBLE);
            // Each view hidden by hideHeader is restored here in the same order, so the two calls
            // undo each other exactly.
            pagerSharing.setPagingEnabled(true);
            imgBack.setVisibility(View.VISIBLE);
        }
    };
}

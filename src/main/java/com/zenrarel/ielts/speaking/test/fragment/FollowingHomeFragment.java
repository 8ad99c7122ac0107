/*
 * Hosts a two-page pager of following and follower lists under a tab bar, with a header that
 * switches into a search bar. Search text and the close-search signal go to the list on the
 * current page, through interfaces the home activity holds for each list. currentPage selects the
 * target: 0 means the following list, any other value the follower list. Tab labels show counts:
 * the first tab's number comes from the activity's follower list size, the second from a static
 * total on ListFollowMeFragment. Both labels are refreshed on page change, and the first also when
 * the activity reports a follow change through the callback registered here.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.FollowingPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingHome;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.google.android.material.tabs.TabLayout;

public class FollowingHomeFragment extends Fragment {
    View rootView;
    /**
     * Set in onAttach by a cast, so the host must be HomeActivity.
     */
    HomeActivity rootActivity;
    ViewPager pagerListFollow;
    TabLayout tabFollow;
    ImageView imgMenu, imgSearch, imgClose;
    TextView tvTitle;
    EditText edtSearch;
    FollowingPagerAdapter adapter;
    RelativeLayout lnSearch, lnHeader;

    /**
     * Index of the selected page; it starts at 0 to match the pager's first page and changes only
     * in onPageSelected.
     */
    int currentPage = 0;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) (activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list_follow_home, container, false);

        initView();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_following_home).convertToJson(), rootActivity);
        // Registers this screen's index with the activity each time the view is created.
        rootActivity.setIndexFragment(13);
        return rootView;
    }

    public void initView() {
        pagerListFollow = rootView.findViewById(R.id.pagerListFollow);
        tabFollow = rootView.findViewById(R.id.tabFollowing);
        imgMenu = rootView.findViewById(R.id.imgLeftAction);
        imgSearch = rootView.findViewById(R.id.imgSearch);
        imgClose = rootView.findViewById(R.id.imgClose);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        lnSearch = rootView.findViewById(R.id.lnSearch);
        lnHeader = rootView.findViewById(R.id.header);
        edtSearch = rootView.findViewById(R.id.edtSearch);

        adapter = new FollowingPagerAdapter(getChildFragmentManager());
        pagerListFollow.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter, so getTabAt(0) and getTabAt(1)
        // return tabs only after this call; the labels set below replace the adapter titles.
        tabFollow.setupWithViewPager(pagerListFollow);
        tabFollow.getTabAt(0).setText("      FOLLOWING (" + (rootActivity.getListFollower().size()) + ")       ");
        // While the static total is 0 the second tab keeps the adapter's title, so no "(0)" count
        // is shown.
        if (ListFollowMeFragment.total != 0) {
            tabFollow.getTabAt(1).setText("       FOLLOWERS (" + ListFollowMeFragment.total + ")       ");
        }
    }

    public void initEvent() {
        View.OnClickListener eventClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgSearch:
                        lnHeader.setVisibility(View.GONE);
                        lnSearch.setVisibility(View.VISIBLE);
                        // The field is focused first because an implicit soft-input request
                        // applies to the focused view.
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgClose:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.following_home_click_close_search).convertToJson(), rootActivity);
                        lnSearch.setVisibility(View.GONE);
                        lnHeader.setVisibility(View.VISIBLE);
                        // The text is cleared and the keyboard hidden before the current page is
                        // told to leave search mode.
                        edtSearch.setText("");
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        // If the current page's interface is null, nothing is notified and the
                        // list keeps whatever it showed.
                        if (currentPage == 0) {
                            InteractFollowingFragment inter = rootActivity.getInteractFollowingFragment();
                            if (inter != null) {
                                inter.onCloseSearch();
                            }
                        } else {
                            InteractFollowerFragment inter = rootActivity.getInteractFollowerFragment();
                            if (inter != null) {
                                inter.onCloseSearch();
                            }
                        }
                        break;
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                }
            }
        };

        imgMenu.setOnClickListener(eventClick);
        imgSearch.setOnClickListener(eventClick);
        imgClose.setOnClickListener(eventClick);
        pagerListFollow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Labels are rebuilt on each page change so that counts updated elsewhere appear
                // when the user swipes.
                currentPage = i;
                tabFollow.getTabAt(0).setText("      FOLLOWING (" + (rootActivity.getListFollower().size()) + ")       ");
                if (ListFollowMeFragment.total != 0) {
                    tabFollow.getTabAt(1).setText("       FOLLOWERS (" + ListFollowMeFragment.total + ")       ");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Offline, or with empty or whitespace-only
                // text, nothing is sent and the keyboard stays open. Returning true consumes every
                // editor action, including ones that are not search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Utils.isOnline(rootActivity)) {
                        if (!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {
                            LogApiModel log = new LogApiModel(LogActionName.following_home_click_search);
                            // The untrimmed text is both logged and sent, so leading and trailing
                            // spaces reach the list page.
                            log.addData("text_search", edtSearch.getText().toString());
                            LogUtils.writeToFileLog(log.convertToJson(), rootActivity);

                            if (currentPage == 0) {
                                InteractFollowingFragment inter = rootActivity.getInteractFollowingFragment();
                                if (inter != null) {
                                    inter.onSearching(edtSearch.getText().toString());
                                }
                            } else {
                                InteractFollowerFragment inter = rootActivity.getInteractFollowerFragment();
                                if (inter != null) {
                                    inter.onSearching(edtSearch.getText().toString());
                                }
                            }
                            Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        }
                    }
                }
                return true;
            }
        });

        // The activity calls this back after a follow change. It refreshes the first tab's count
        // and resets search on the following list whichever page is current; the search bar and
        // the second tab's label are left unchanged.
        rootActivity.setInteractFollowingHome(new InteractFollowingHome() {
            @Override
            public void onChangeFollow() {
                tabFollow.getTabAt(0).setText("      FOLLOWING (" + (rootActivity.getListFollower().size()) + ")       ");
                InteractFollowingFragment inter = rootActivity.getInteractFollowingFragment();
                if (inter != null) {
                    inter.onCloseSearch();
                }
            }
        });

    }
}

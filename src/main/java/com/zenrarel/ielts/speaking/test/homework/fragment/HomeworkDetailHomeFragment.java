/*
 * Hosts the detail screen for one homework as a tabbed pager, with a header holding menu, search,
 * back and close buttons. newInstant stores the homework in a static field, and the pager adapter
 * reads it when the view is built. On attach the fragment registers an InteractHomeworkDetail
 * callback with HomeActivity, so child pages can hide the header and stop paging, then show both
 * again. The page listener records the current tab, and closing the search uses it: on pages 1 and
 * 2 it logs and, when the list flag is false, asks the sharing or follow callback from
 * HomeActivity to reload from a fixed endpoint.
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
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.InteractHomeworkDetail;
import com.zenrarel.ielts.speaking.test.homework.adapter.HomeWorkDetailPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractSocialSharing;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public class HomeworkDetailHomeFragment extends Fragment {
    /**
     * Set from onPageSelected and 0 until a page is selected. The close button logs and reloads
     * only on pages 1 and 2; on other pages it just hides the search bar.
     */
    int currentFragment;
    HomeActivity rootActivity;
    ImageView imgMenu,imgSearch,imgBack;
    TextView tvTitle;
    TabLayout tabSharing;
    CustomViewPager pagerSharing;
    HomeWorkDetailPagerAdapter adapter;
    RelativeLayout lnSearch;
    EditText edtSearch;
    ImageView imgClose;
    RelativeLayout lnHeader;
    InteractSocialSharing socialSharingCallback;
    InteractTestFollow testFollowCallback;
    /**
     * When true, closing the search on page 1 only hides the bar; when false, closeSearch reloads
     * the sharing list. The close handler resets it to true each time.
     */
    boolean unChangeList = true;
    /**
     * Same rule as unChangeList, for page 2 and closeSearchFollow.
     */
    boolean unChangeListFollow = true;


    /**
     * Static, so each newInstant call overwrites it for every instance; onCreateView passes it to
     * the pager adapter.
     */
    static HomeWorkModel homeWork;
    public static HomeworkDetailHomeFragment newInstant(HomeWorkModel mHw){
        HomeworkDetailHomeFragment hf = new HomeworkDetailHomeFragment();
        homeWork = mHw;
        return hf;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
        // Registers the header callback before the child pages exist, so they can hide or show the
        // header as soon as they start.
        rootActivity.setHomeworkDetailCallback(callback);
        // The swipe menu stays locked from attach until onCreateView unlocks it; onDetach unlocks
        // it again.
        rootActivity.lockSwipeMenu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homework_detail_home,container,false);
        rootActivity.unlockSwipeMenu();
        rootActivity.hideBanner();
        pagerSharing = v.findViewById(R.id.pagerSharing);
        tabSharing = v.findViewById(R.id.tabSharing);
        imgMenu = v.findViewById(R.id.imgLeftAction);
        imgSearch = v.findViewById(R.id.imgSearch);
        imgClose = v.findViewById(R.id.imgClose);
        imgBack = v.findViewById(R.id.imgBack);

        lnSearch = v.findViewById(R.id.lnSearch);
        edtSearch = v.findViewById(R.id.edtSearch);
        lnHeader = v.findViewById(R.id.header);

        tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.app_name));


        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        adapter = new HomeWorkDetailPagerAdapter(getChildFragmentManager(),homeWork);
        pagerSharing.setAdapter(adapter);

        // The left action shows a back icon, but its click still opens the menu through showMenu.
        imgMenu.setImageResource(R.drawable.ic_back);
        tabSharing.setupWithViewPager(pagerSharing);
        // Keeps every page alive, e.g. 3 pages means all 3 are kept, so the state of each page
        // survives tab switches.
        pagerSharing.setOffscreenPageLimit(adapter.getCount());

        View.OnClickListener myClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    case R.id.imgSearch:
                        lnSearch.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the header's space in the layout while the search bar
                        // covers it.
                        lnHeader.setVisibility(View.INVISIBLE);
                        // Focus must be on the field before showSoftInput, since the keyboard
                        // attaches to the focused view.
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgClose:
                        //onClose
                        if(currentFragment == 1){
                            LogApiModel model = new LogApiModel(LogActionName.social_sharing_click_close_search);
                            LogUtils.writeToFileLog(model.convertToJson(), rootActivity);

                            if (unChangeList)
                                hideLnSearch();
                            else{
                                closeSearch();
                            }

                            unChangeList = true;
                        }else if(currentFragment == 2){
                            LogApiModel model = new LogApiModel(LogActionName.following_sharing_click_close_search);
                            LogUtils.writeToFileLog(model.convertToJson(), rootActivity);

                            if (unChangeListFollow)
                                hideLnSearch();
                            else{
                                closeSearchFollow();
                            }

                            unChangeListFollow = true;
                        }else{
                            hideLnSearch();
                        }
                        break;
                    case R.id.imgBack:
                        // Back is passed to the activity's handler rather than handled here.
                        if (rootActivity != null)
                            rootActivity.getOnBackPress().onBackPress();
                        break;
                    default:
                        break;
                }
            }
        };
        imgMenu.setOnClickListener(myClick);
        imgSearch.setOnClickListener(myClick);
        imgClose.setOnClickListener(myClick);
        imgBack.setOnClickListener(myClick);

        pagerSharing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only this listener sets currentFragment, so it stays 0 until the user changes
                // pages.
                currentFragment = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return v;
    }

    /**
     * Child pages call these to take over the screen. hideHeader also stops paging so the user
     * cannot swipe away. showHeader restores lnHeader too.
     */
    InteractHomeworkDetail callback = new InteractHomeworkDetail() {
        @Override
        public void hideHeader() {
            tabSharing.setVisibility(View.GONE);
            lnHeader.setVisibility(View.GONE);
            // With paging off, the user cannot swipe to another tab while a child page has the
            // screen.
            pagerSharing.setPagingEnabled(false);
            imgBack.setVisibility(View.GONE);
        }

        @Override
        public void showHeader() {
            tabSharing.setVisibility(View.VISIBLE);
            lnHeader.setVisibility(View.VISIBLE);
            pagerSharing.setPagingEnabled(true);
            imgBack.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Unlocks the swipe menu even if detach happens without onCreateView having run.
        rootActivity.unlockSwipeMenu();
    }

    /**
     * Hides the bar, then fetches the sharing callback from the activity at call time and passes
     * it the share endpoint; if no callback is set, nothing is reloaded.
     */
    public void closeSearch() {
        hideLnSearch();
        socialSharingCallback = rootActivity.getSocialSharingCallback();
        String shareUrl = "https://api.speaking-app.example/api/v1/ielts-test/share/index";
        if (socialSharingCallback != null) {
            socialSharingCallback.onSearch(shareUrl);
        }
    }
    /**
     * Same as closeSearch, but uses the follow callback and the follow endpoint.
     */
    public void closeSearchFollow() {
        hideLnSearch();
        this.testFollowCallback = rootActivity.getTestFollowCallback();
        String followUrl = "https://api.speaking-app.example/api/v1/ielts-test/share/follow";
        if (testFollowCallback != null) {
            testFollowCallback.onSearch(followUrl);
        }
    }
    /**
     * Clears the text so the next search starts empty, hides the keyboard and brings back the
     * header.
     */
    public void hideLnSearch() {
        lnSearch.setVisibility(View.GONE);
        lnHeader.setVisibility(View.VISIBLE);
        edtSearch.setText("");
        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
    }
}

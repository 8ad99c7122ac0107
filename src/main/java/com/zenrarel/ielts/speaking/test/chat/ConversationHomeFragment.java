/*
 * Shows a two-tab pager with a header that can swap to a search bar, and forwards search and close
 * actions to one of two list fragments fetched from the host activity. Which fragment gets them
 * depends on currentPage, which the pager listener keeps up to date. The host activity is the
 * shared hub. It is cast once in onAttach, it opens the menu, it supplies both list callbacks, and
 * it receives an InteractFollowingHome callback that relabels the first tab. initView must run
 * before initEvent because every listener is attached to a view that initView looks up.
 */
package com.zenrarel.ielts.speaking.test.chat;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.fragment.ListFollowMeFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingHome;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.google.android.material.tabs.TabLayout;

public class ConversationHomeFragment extends Fragment {
    /**
     * Set only in onAttach. Every later call goes through it, so those calls assume the fragment
     * was attached to a HomeActivity.
     */
    HomeActivity rootActivity;
    View rootView;
    ConversationPagerAdapter adapter;
    ViewPager pagerConversationHome;
    TabLayout tabConversation;
    ImageView imgMenu, imgSearch, imgClose;
    TextView tvTitle;
    RelativeLayout lnSearch, lnHeader;
    EditText edtSearch;
    /**
     * Index of the selected pager page. 0 routes search and close to the following fragment, and
     * any other index routes them to the follower fragment. It starts at 0 to match the pager's
     * first page before any selection event arrives.
     */
    int currentPage = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other Activity type.
        rootActivity = (HomeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_follow_home, container, false);
        // initView has to come first. initEvent dereferences the view fields it fills, and any of
        // them left null would throw.
        initView();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_following_home).convertToJson(), rootActivity);
        // Reports index 13 to the host activity each time this view is created.
        rootActivity.setIndexFragment(13);
        return rootView;
    }

    public void initView() {
        pagerConversationHome = (ViewPager) rootView.findViewById(R.id.pagerListFollow);
        tabConversation = (TabLayout) rootView.findViewById(R.id.tabFollowing);
        imgMenu = (ImageView) rootView.findViewById(R.id.imgLeftAction);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        imgClose = (ImageView) rootView.findViewById(R.id.imgClose);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        lnSearch = (RelativeLayout) rootView.findViewById(R.id.lnSearch);
        lnHeader = (RelativeLayout) rootView.findViewById(R.id.header);
        edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        // The child fragment manager ties the pager's pages to this fragment's lifecycle rather
        // than the activity's.
        adapter = new ConversationPagerAdapter(getChildFragmentManager());
        pagerConversationHome.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom titles
        // below must be set after this call. getTabAt returns null when the adapter has fewer
        // pages than the index asked for.
        tabConversation.setupWithViewPager(pagerConversationHome);
        tabConversation.getTabAt(0).setText("Conversation");
        // The second tab is renamed only when the static ListFollowMeFragment.total is nonzero.
        // Otherwise it keeps the title the adapter supplied.
        if (ListFollowMeFragment.total != 0) {
            tabConversation.getTabAt(1).setText("Online User");
        }
    }

    public void initEvent() {
        // One listener serves the menu, search and close icons, and it branches on the clicked
        // view's id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.imgSearch:
                        lnHeader.setVisibility(View.GONE);
                        lnSearch.setVisibility(View.VISIBLE);
                        // Focus is requested before showSoftInput because the keyboard attaches to
                        // the focused field. SHOW_IMPLICIT is only a hint, so the keyboard may not
                        // appear.
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    case R.id.imgClose:
                        // Closing restores the header, clears the text and hides the keyboard. It
                        // then tells the list for the current page to drop its search. The null
                        // checks cover the activity not holding that fragment yet.
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.following_home_click_close_search).convertToJson(), rootActivity);
                        lnSearch.setVisibility(View.GONE);
                        lnHeader.setVisibility(View.VISIBLE);
                        edtSearch.setText("");
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        if (currentPage == 0) {
                            InteractFollowingFragment interactFollowingFragment = rootActivity.getInteractFollowingFragment();
                            if (interactFollowingFragment != null) {
                                interactFollowingFragment.onCloseSearch();
                            }
                        } else {
                            InteractFollowerFragment interactFollowerFragment = rootActivity.getInteractFollowerFragment();
                            if (interactFollowerFragment != null) {
                                interactFollowerFragment.onCloseSearch();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        imgMenu.setOnClickListener(clickListener);
        imgSearch.setOnClickListener(clickListener);
        imgClose.setOnClickListener(clickListener);


        // Only onPageSelected has a body. It keeps currentPage in step with swipes and tab taps.
        pagerConversationHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled. Every path returns true, so every editor
                // action, including non-search ones, is consumed and the default IME behaviour
                // never runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // When offline the action is swallowed silently. Nothing is logged, no search
                    // runs, and the keyboard stays open.
                    if (!Utils.isOnline(rootActivity)) {
                        return true;
                    }
                    // Whitespace-only input is ignored, but the untrimmed text is what gets logged
                    // and searched. For example, "  cat " passes the check and is sent as "  cat
                    // ".
                    if (!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {

                        LogApiModel model = new LogApiModel(LogActionName.following_home_click_search);
                        model.addData("text_search", edtSearch.getText().toString());

                        LogUtils.writeToFileLog(model.convertToJson(), rootActivity);

                        if (currentPage == 0) {
                            InteractFollowingFragment interactFollowingFragment = rootActivity.getInteractFollowingFragment();
                            if (interactFollowingFragment != null) {
                                interactFollowingFragment.onSearching(edtSearch.getText().toString());
                            }
                        } else {
                            InteractFollowerFragment interactFollowerFragment = rootActivity.getInteractFollowerFragment();
                            if (interactFollowerFragment != null) {
                                interactFollowerFragment.onSearching(edtSearch.getText().toString());
                            }
                        }
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                    }
                }
                return true;
            }
        });

        // Registers a callback the activity can fire when follow state changes. It rewrites tab 0
        // with the size of getListFollower(); three entries give "      FOLLOWING (3)       " with
        // its padding spaces. It then resets the following list's search, but it does not hide the
        // search bar here.
        rootActivity.setInteractFollowingHome(new InteractFollowingHome() {
            @Override
            public void onChangeFollow() {
                tabConversation.getTabAt(0).setText("      FOLLOWING (" + rootActivity.getListFollower().size() + ")       ");
                InteractFollowingFragment interactFollowingFragment = rootActivity.getInteractFollowingFragment();
                if (interactFollowingFragment != null) {
                    interactFollowingFragment.onCloseSearch();
                }
            }
        });
    }

}

/*
 * Hosts the tabbed social sharing screen: a ViewPager filled by SocialSharingPagerAdapter, a
 * header with menu and search buttons, and a search bar that takes the header's place. The
 * selected page index is kept in currentFragment and decides which list a search targets. A
 * submitted query is URL-encoded and passed to the search callback that the matching page
 * registered on HomeActivity. The unChangeList flags record whether a search was submitted, so
 * closing the bar either just hides it or also reloads that list unfiltered.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.zenrarel.ielts.speaking.test.adapter.SocialSharingPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractSocialSharing;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSharingHomeFragment extends Fragment {
    ViewPager pagerSharing;
    TabLayout tabSharing;
    HomeActivity rootActivity;
    ImageView imgMenu, imgSearch, imgClose;
    RelativeLayout lnSearch, lnHeader;
    EditText edtSearch;
    TextView tvTitle;

    /**
     * Index of the selected page, updated by onPageSelected; only pages 1 and 2 offer search.
     */
    int currentFragment;
    SocialSharingPagerAdapter adapter;
    SocialSharingFragment socialSharingFragment;
    InteractSocialSharing socialSharingCallback;
    InteractTestFollow testFollowCallback;
    /**
     * True while no search has been sent on page 1 since the bar was last closed;
     * unChangeListFollow does the same for page 2, and closing with the flag false reloads the
     * unfiltered list.
     */
    boolean unChangeList = true;
    boolean unChangeListFollow = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; the callbacks and UI helpers used below come from it.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_sharing_home, container, false);

        HomeActivity.sendFirebaseLog("SHOW_SOCIAL_SHARING", "");
        rootActivity.unlockSwipeMenu();
        rootActivity.hideBanner();

        pagerSharing = (ViewPager) view.findViewById(R.id.pagerSharing);
        tabSharing = (TabLayout) view.findViewById(R.id.tabSharing);
        imgMenu = (ImageView) view.findViewById(R.id.imgLeftAction);
        imgSearch = (ImageView) view.findViewById(R.id.imgSearch);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        lnSearch = (RelativeLayout) view.findViewById(R.id.lnSearch);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        lnHeader = (RelativeLayout) view.findViewById(R.id.header);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.app_name));

        adapter = new SocialSharingPagerAdapter(getChildFragmentManager());
        pagerSharing.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so tab order matches the
        // page indices used in currentFragment.
        tabSharing.setupWithViewPager(pagerSharing);

        socialSharingFragment = adapter.getSocialSharingFragment();
        rootActivity.setIndexFragment(2);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    case R.id.imgSearch:
                        // Opening search hides the header with INVISIBLE rather than GONE, so the
                        // header keeps its space in the layout while the bar shows.
                        lnSearch.setVisibility(View.VISIBLE);
                        lnHeader.setVisibility(View.INVISIBLE);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;

                    case R.id.imgClose:
                        // Page 1 is the sharing list, page 2 the following list
                        if (currentFragment == 1) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_close_search).convertToJson(), rootActivity);

                            // With no submitted search the list still shows unfiltered data, so
                            // hiding the bar is enough; otherwise closeSearch also reloads the
                            // list.
                            if (unChangeList)
                                hideLnSearch();
                            else
                                closeSearch();

                            // Reset so that the next close without a new search skips the reload.
                            unChangeList = true;
                        } else if (currentFragment == 2) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.following_sharing_click_close_search).convertToJson(), rootActivity);

                            if (unChangeListFollow)
                                hideLnSearch();
                            else
                                closeSearchFollow();

                            unChangeListFollow = true;
                        }
                        break;
                }
            }
        };

        imgMenu.setOnClickListener(onClickListener);
        imgSearch.setOnClickListener(onClickListener);
        imgClose.setOnClickListener(onClickListener);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every action, so the editor action is always consumed; when
                // offline, or when the trimmed text is blank, a search does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.isOnline(rootActivity))
                        return true;

                    if (currentFragment == 1) {
                        if (!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {
                            // The callback is fetched at each search because SocialSharingFragment
                            // registers it in its onCreateView; a null callback skips the request,
                            // yet the flag and the log still record the search.
                            socialSharingCallback = rootActivity.getSocialSharingCallback();
                            if (socialSharingCallback != null)
                                socialSharingCallback.onSearch("https://api.example/api/v1/ielts-test/share/index?test_search=" + encodeQuery(edtSearch.getText().toString().trim()));

                            Utils.hideSoftKeyBoard(rootActivity, edtSearch);

                            // Marks page 1 as filtered so that closing the bar reloads it.
                            unChangeList = false;

                            LogApiModel log = new LogApiModel(LogActionName.social_sharing_click_search);
                            JSONObject data = new JSONObject();

                            try {
                                data.put("text_search", edtSearch.getText().toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            log.setData(data);

                            LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
                        }
                    } else if (currentFragment == 2) {
                        if (!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {
                            // Same flow as page 1, using the follow list's callback and endpoint.
                            testFollowCallback = rootActivity.getTestFollowCallback();
                            if (testFollowCallback != null) {
                                testFollowCallback.onSearch("https://api.example/api/v1/ielts-test/share/follow?test_search=" + encodeQuery(edtSearch.getText().toString().trim()));
                                Log.e("dev", "dev https://api.example/api/v1/ielts-test/share/follow?test_search=" + encodeQuery(edtSearch.getText().toString().trim()));
                            }


                            Utils.hideSoftKeyBoard(rootActivity, edtSearch);

                            unChangeListFollow = false;

                            LogApiModel log = new LogApiModel(LogActionName.following_sharing_click_search);
                            JSONObject data = new JSONObject();

                            try {
                                data.put("text_search", edtSearch.getText().toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            log.setData(data);

                            LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
                        }
                    }


                }
                return true;
            }
        });
        pagerSharing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Indices follow the adapter's page order; the search button shows only on pages 1
                // and 2.
                currentFragment = position;

                if (currentFragment == 1 || currentFragment == 2)
                    imgSearch.setVisibility(View.VISIBLE);
                else
                    imgSearch.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    // Encodes the search text so it stays a single query value
    private static String encodeQuery(String text) {
        // URLEncoder turns spaces into "+" and reserved characters into %XX using UTF-8; e.g.
        // "part 2&3" becomes "part+2%263", so the "&" cannot start a new query parameter.
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Hides the bar and reloads the sharing list from its unfiltered URL through the same callback
     * used for searches.
     */
    public void closeSearch() {
        hideLnSearch();

        socialSharingCallback = rootActivity.getSocialSharingCallback();
        if (socialSharingCallback != null)
            socialSharingCallback.onSearch("https://api.example/api/v1/ielts-test/share/index");
    }

    /**
     * Hides the bar and reloads the following list from its unfiltered URL through that page's
     * search callback.
     */
    public void closeSearchFollow() {
        hideLnSearch();

        testFollowCallback = rootActivity.getTestFollowCallback();
        if (testFollowCallback != null)
            testFollowCallback.onSearch("https://api.example/api/v1/ielts-test/share/follow");
    }

    /**
     * Clears the typed query so that reopening search starts empty, and hides the keyboard.
     */
    public void hideLnSearch() {
        lnSearch.setVisibility(View.GONE);
        lnHeader.setVisibility(View.VISIBLE);
        edtSearch.setText("");
        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
    }
}

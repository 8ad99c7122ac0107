/*
 * Shows the user's point total above a tabbed pager whose tabs come from MycoinPagerAdapter. The
 * adapter receives myInterface so a child page can report a new total, which updates the label,
 * the stored user data and the activity menu. rlLoading and checkLoad are static so they can be
 * reached without this instance; onDestroy resets checkLoad to 0. Selecting page 1 logs the view
 * and asks that page to load its data.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.MycoinPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractGetFreeCoin;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.google.android.material.tabs.TabLayout;

public class MycoinFragment extends Fragment {
    ImageView imgMenu;
    TextView tvPoint;
    TabLayout tabMycoin;
    ViewPager pagerMycoin;
    /**
     * Static, so it holds the overlay from the last view created, even after this fragment's view
     * is gone.
     */
    public static RelativeLayout rlLoading;
    public static int checkLoad;
    MycoinPagerAdapter adapter;
    HomeActivity rootActivity;
    /**
     * Kept as a field because initView reads it instead of taking a parameter.
     */
    View view;
    /**
     * Shared by initView and myInterface: first filled from stored data, then updated and saved
     * again by the callback.
     */
    UserModel user = new UserModel();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mycoin, container, false);
        rootActivity.hideBanner();

        initView();
        initEvent();

        return view;
    }

    public void initView() {
        imgMenu = view.findViewById(R.id.imgMenu);
        tvPoint = view.findViewById(R.id.tvPoint);
        tabMycoin = view.findViewById(R.id.tabMycoin);
        pagerMycoin = view.findViewById(R.id.pagerMycoin);
        rlLoading = view.findViewById(R.id.rlLoading);

        // Passing myInterface here is how child pages report coin changes back to this screen.
        adapter = new MycoinPagerAdapter(getChildFragmentManager(), myInterface);
        pagerMycoin.setAdapter(adapter);
        // Builds the tabs from the pager's adapter, so tab taps and swipes select the same page.
        tabMycoin.setupWithViewPager(pagerMycoin);


        user.getDataFromShare(rootActivity);
        tvPoint.setText(user.getTotalPoint() + " ");
    }

    public void initEvent() {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootActivity.showMenu();
            }
        });
        pagerMycoin.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only page 1 logs and is asked to load; selecting any other page does nothing
                // here.
                if (i == 1) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_transaction_gold).convertToJson(), rootActivity);

                    Fragment tempFragment = adapter.getItem(i);
                    if (tempFragment instanceof InteractPagerFragment) {
                        ((InteractPagerFragment) tempFragment).onLoadData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    InteractGetFreeCoin myInterface = new InteractGetFreeCoin() {
        @Override
        public void onGetFreeCoin(int coin, String message, boolean check) {
            // The reported coin value replaces the total rather than being added to it.
            user.setTotalPoint(coin);
            tvPoint.setText(user.getTotalPoint() + " ");
            // check only controls the toast; the total is updated and saved either way.
            if (check)
                Utils.showShortToast(rootActivity, message);
            user.saveDataToShare(rootActivity);
            // The menu gets the same updated user object after it has been saved.
            rootActivity.updateMenu(user);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        checkLoad = 0;
    }
}

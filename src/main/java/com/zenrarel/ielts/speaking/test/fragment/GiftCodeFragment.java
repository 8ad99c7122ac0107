/*
 * Hosts the gift-code area: a two-page ViewPager with the user's gift codes on page 0 and a shop
 * on page 1. A header with two tabs and underline markers mirrors the selected page. A tap on a
 * tab moves the pager, and a swipe updates the tabs through the page listener. The fragment also
 * registers a purchase callback on HomeActivity, so a bought code goes into the first page and the
 * shown point total is refreshed.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.GiftCodePagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractBuyGiftCode;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;

public class GiftCodeFragment extends Fragment {
    HomeActivity rootActivity;
    UserModel user = new UserModel();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_code, container, false);
        initView(view);
        initEvent();
        // Tells the host which screen is showing, by the index the host defines.
        rootActivity.setIndexFragment(8);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_gift_code_home).convertToJson(),rootActivity);
        return view;
    }

    TextView tvPoint, tvGiftCode, tvShop, tvDeviderLeft, tvDeviderRight;
    LinearLayout lnContainer, lnHeaderLeft, lnHeaderRight;
    ViewPager pagerContainer;

    /**
     * Clears the child back stack completely before replacing the contents of lnContainer, so no
     * earlier child fragment can be popped back into view.
     */
    void changeFragment(Fragment f) {
        FragmentManager manager = getChildFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.lnContainer, f);
        ft.commit();
    }

    ImageView imgMenu;

    void initView(View view) {
        tvPoint = view.findViewById(R.id.tvPoint);
        tvGiftCode = view.findViewById(R.id.tvGiftCode);
        tvShop = view.findViewById(R.id.tvShop);

        tvDeviderLeft = view.findViewById(R.id.tvDeviderLeft);
        tvDeviderRight = view.findViewById(R.id.tvDeviderRight);

        lnContainer = view.findViewById(R.id.lnContainer);
        lnHeaderLeft = view.findViewById(R.id.lnHeaderLeft);
        lnHeaderRight = view.findViewById(R.id.lnHeaderRight);
        pagerContainer = view.findViewById(R.id.pagerContainer);
        imgMenu = view.findViewById(R.id.imgMenu);
        // Points are loaded from shared storage on each view creation, so the total shows the last
        // saved value.
        user.getDataFromShare(rootActivity);
        tvPoint.setText(user.getTotalPoint() + " ");
        adapter = new GiftCodePagerAdapter(getChildFragmentManager());
        pagerContainer.setAdapter(adapter);
        // Keeps up to two pages on each side alive, so both pages keep their state while the user
        // switches tabs.
        pagerContainer.setOffscreenPageLimit(2);
    }

    GiftCodePagerAdapter adapter;

    void initEvent() {
        // The callback lives on the host activity. It casts adapter page 0 to MyGiftCodeFragment,
        // so the adapter must place that type first or the cast throws.
        rootActivity.setBuyGiftCodeCallBack(new InteractBuyGiftCode() {
            @Override
            public void onBuySucess(GiftCodeModel model) {
                ((MyGiftCodeFragment) adapter.getItem(0)).addGiftCode(model);
                // The purchase is expected to have already updated the stored points, so they are
                // re-read here instead of being computed.
                user.getDataFromShare(rootActivity);
                tvPoint.setText(user.getTotalPoint() + " ");
                showGiftCode();
            }
        });
        pagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the shop. showShop calls
                // setCurrentItem(1) on the page that is already selected, and ViewPager does not
                // report that as a new selection, so this does not loop.
                if (position == 0) {
                    showGiftCode();
                } else {
                    showShop();
                    Fragment f = adapter.getItem(position);
                    // Only shop pages that implement InteractPagerFragment are asked to load data,
                    // and they are asked each time they are selected.
                    if (f instanceof InteractPagerFragment) {
                        ((InteractPagerFragment) f).onLoadData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lnHeaderLeft:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.gift_code_home_click_gift_code).convertToJson(),rootActivity);
                        showGiftCode();
                        break;
                    case R.id.lnHeaderRight:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.gift_code_home_click_shop).convertToJson(),rootActivity);
                        showShop();
                        break;
                    case R.id.imgMenu:
                        rootActivity.showMenu();
                        break;
                }
            }
        };
        imgMenu.setOnClickListener(clickListener);
        lnHeaderLeft.setOnClickListener(clickListener);
        lnHeaderRight.setOnClickListener(clickListener);
    }

    /**
     * Tab styling and pager position are set together. Taps and swipes both come through here, so
     * the header and the page stay in step.
     */
    void showGiftCode() {
        tvDeviderLeft.setVisibility(View.VISIBLE);
        tvDeviderRight.setVisibility(View.GONE);
        tvGiftCode.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        tvShop.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        pagerContainer.setCurrentItem(0);
    }

    void showShop() {
        tvDeviderLeft.setVisibility(View.GONE);
        tvDeviderRight.setVisibility(View.VISIBLE);
        tvGiftCode.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        tvShop.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        pagerContainer.setCurrentItem(1);
    }
}

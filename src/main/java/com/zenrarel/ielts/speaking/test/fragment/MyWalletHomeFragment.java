/*
 * Shows the user's USD balance above a two-tab pager where page 0 is deposit and page 1 is
 * transactions. Header taps and page swipes both go through showDeposit or showTransaction, which
 * set the tab colours and dividers and move the pager, keeping header and page in step.
 * isShowTransaction, set by the caller before the view is created, picks the first tab shown.
 * paymentCallBack is registered with the activity in initEvent and removed in onDetach, letting a
 * completed payment update the balance text while the fragment is attached.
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.WalletPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractWallet;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;

public class MyWalletHomeFragment extends Fragment {
    ImageView imgMenu;
    ViewPager pagerContainer;
    TextView tvUsd, tvDeposit, tvTransaction, tvDeviderLeft, tvDeviderRight;
    LinearLayout lnContainer, lnHeaderLeft, lnHeaderRight;
    WalletPagerAdapter adapter;
    HomeActivity rootActivity;

    /**
     * Boxed Boolean that onCreateView unboxes, so setting it to null makes view creation throw a
     * NullPointerException.
     */
    Boolean isShowTransaction = false;

    public Boolean getShowTransaction() {
        return isShowTransaction;
    }

    public void setShowTransaction(Boolean showTransaction) {
        isShowTransaction = showTransaction;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // Each view creation sends the analytics event and also unlocks the side menu swipe and
        // hides the banner.
        HomeActivity.sendFirebaseLog("SHOW_WALLET", "");
        rootActivity.unlockSwipeMenu();
        rootActivity.hideBanner();

        initView(view);
        initEvent();
        rootActivity.setIndexFragment(5);
        // Must follow initView, because both show methods touch the header views and the pager it
        // looks up.
        if (isShowTransaction)
            showTransaction();
        else
            showDeposit();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_my_wallet).convertToJson(), rootActivity);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the payment callback so the activity no longer calls into a fragment whose
        // views are gone.
        rootActivity.removeDepositCallBack(paymentCallBack);
    }

    /**
     * Pops every entry from the child back stack (a null name with POP_BACK_STACK_INCLUSIVE clears
     * it) and then puts the given fragment in lnContainer.
     */
    void changeFragment(Fragment fragment) {
        FragmentManager fmanager = getChildFragmentManager();
        fmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fTransaction = fmanager.beginTransaction();
        fTransaction.replace(R.id.lnContainer, fragment);
        fTransaction.commit();
    }

    void initView(View view) {
        tvUsd = view.findViewById(R.id.tvUSD);
        tvDeposit = view.findViewById(R.id.tvDeposit);
        tvTransaction = view.findViewById(R.id.tvTransaction);
        tvDeviderLeft = view.findViewById(R.id.tvDeviderLeft);
        tvDeviderRight = view.findViewById(R.id.tvDeviderRight);
        lnContainer = view.findViewById(R.id.lnContainer);
        lnHeaderLeft = view.findViewById(R.id.lnHeaderLeft);
        lnHeaderRight = view.findViewById(R.id.lnHeaderRight);
        pagerContainer = view.findViewById(R.id.pagerContainer);
        imgMenu = view.findViewById(R.id.imgMenu);

        // The balance is read once from stored user data when the view is built; later changes
        // arrive only through paymentCallBack.
        UserModel user = new UserModel();
        user.getDataFromShare(rootActivity);

        tvUsd.setText(user.getUsd() + " ");
        adapter = new WalletPagerAdapter(getChildFragmentManager());
        pagerContainer.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        pagerContainer.setOffscreenPageLimit(2);

    }

    void initEvent() {
        rootActivity.setDepositCallBack(paymentCallBack);
        pagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 0 means deposit; any other index is handled as the transaction page, which
                // is logged and then asked to load if it implements InteractPagerFragment.
                if (i == 0) {
                    showDeposit();
                } else {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_transaction_diamond).convertToJson(), rootActivity);

                    showTransaction();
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
        // A single listener serves the menu icon and both headers, choosing the action by view id;
        // other ids do nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgMenu:
                        rootActivity.showMenu();
                        break;
                    case R.id.lnHeaderLeft:
                        showDeposit();
                        break;
                    case R.id.lnHeaderRight:
                        showTransaction();
                        break;
                }
            }
        };
        imgMenu.setOnClickListener(onClickListener);
        lnHeaderLeft.setOnClickListener(onClickListener);
        lnHeaderRight.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the balance text with the new amount as Double.toString gives it, for example 12.5
     * becomes "12.5", without the trailing space the initial text has.
     */
    InteractWallet paymentCallBack = new InteractWallet() {
        @Override
        public void onPaySucess(Double newMoney) {
            tvUsd.setText("" + newMoney);

        }
    };

    /**
     * Deposit tab highlighted with baseColor, transactions dimmed with baseDimColor, left divider
     * shown, then the pager is moved to page 0; showTransaction is the mirror for page 1.
     */
    void showDeposit() {
        tvDeviderLeft.setVisibility(View.VISIBLE);
        tvDeviderRight.setVisibility(View.GONE);
        tvDeposit.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        tvTransaction.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        pagerContainer.setCurrentItem(0);
    }

    void showTransaction() {
        tvDeviderLeft.setVisibility(View.GONE);
        tvDeviderRight.setVisibility(View.VISIBLE);
        tvDeposit.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        tvTransaction.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        pagerContainer.setCurrentItem(1);
    }
}

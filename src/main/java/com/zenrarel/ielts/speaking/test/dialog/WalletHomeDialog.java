/*
 * Shows the user's wallet as a full-screen dialog with two pages in a ViewPager: page 0 is deposit
 * and page 1 is transactions. Header taps and page swipes both go through `showDeposit` or
 * `showTransaction`, which set the tab highlight and pager position together. The balance starts
 * from shared preferences, and `paymentCallback` updates it. That callback is registered with the
 * host activity in `initEvent` and removed in `onDismiss`. `setShowTransaction` must be called
 * before the view is created to open on the transactions page.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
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

public class WalletHomeDialog extends DialogFragment {
    TextView tvTransaction;
    TextView tvUsd;
    TextView tvDeposit;
    TextView tvDeviderRight;
    TextView tvDeviderLeft;
    LinearLayout lnContainer;
    LinearLayout lnHeaderRight;
    LinearLayout lnHeaderLeft;
    ImageView imgMenu;
    ViewPager pagerContainer;
    WalletPagerAdapter adapter;
    HomeActivity rootActivity;

    /**
     * Read once in `onCreateView` to choose the first page; changing it later does not move the
     * pager.
     */
    Boolean isShowTransaction = false;
    public Boolean getShowTransaction() {
        return isShowTransaction;
    }

    public void setShowTransaction(Boolean showTransaction) {
        isShowTransaction = showTransaction;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Cast to `HomeActivity` because the dialog registers its payment callback and reads
        // preferences through it.
        rootActivity = (HomeActivity) activity;

    }

    @Override
    public void onStart() {
        // The window exists only after `super.onStart`, so the full-screen size is applied here;
        // the null check covers a fragment that has no dialog.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Must run before the dialog's content is set, which happens after `onCreateView` returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.fragment_wallet,container,false);

        HomeActivity.sendFirebaseLog("SHOW_WALLET","");
        initView(rootView);
        initEvent();
        if(isShowTransaction)
        {
            showTransaction();
        }
        else {
            showDeposit();
        }
        return  rootView;
    }
    void changeFragment(Fragment fragment)
    {
        FragmentManager fm = getChildFragmentManager();
        // Pops the whole child back stack, then replaces the content of `lnContainer` with the
        // given fragment, leaving no earlier entries to return to.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.lnContainer, fragment);
        trans.commit();
    }
    void initView(View v)
    {
        tvUsd         =   v.findViewById(R.id.tvUSD);
        tvDeposit       =   v.findViewById(R.id.tvDeposit);
        tvTransaction   =   v.findViewById(R.id.tvTransaction);
        tvDeviderLeft   =   v.findViewById(R.id.tvDeviderLeft);
        tvDeviderRight  =   v.findViewById(R.id.tvDeviderRight);
        lnContainer     =   v.findViewById(R.id.lnContainer);
        lnHeaderLeft    =   v.findViewById(R.id.lnHeaderLeft);
        lnHeaderRight   =   v.findViewById(R.id.lnHeaderRight);
        pagerContainer  =   v.findViewById(R.id.pagerContainer);
        imgMenu         =   v.findViewById(R.id.imgMenu);
        imgMenu.setImageResource(R.mipmap.ic_back);

        UserModel user = new UserModel();
        user.getDataFromShare(rootActivity);
        // Initial balance from preferences, shown with a " $" suffix.
        tvUsd.setText(user.getUsd() + " $");
        adapter = new WalletPagerAdapter(getChildFragmentManager());
        pagerContainer.setAdapter(adapter);
        // With a limit of 2, both pages of the two-page adapter stay alive while the user switches
        // between them.
        pagerContainer.setOffscreenPageLimit(2);
    }
    InteractWallet paymentCallback = new InteractWallet() {
        @Override
        public void onPaySucess(Double amount) {
            try {
                // Shows the new amount as plain text without the suffix; any exception from the
                // update is caught and printed, so it does not reach the activity that calls back.
                tvUsd.setText(amount + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    void initEvent()
    {
        // Paired with `removeDepositCallBack` in `onDismiss`, so the activity calls back into this
        // dialog only while it is shown.
        rootActivity.setDepositCallBack(paymentCallback);
        pagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    showDeposit();
                }
                else {
                    // Any page other than 0 is treated as transactions, and it asks its fragment
                    // to load data if it implements `InteractPagerFragment`.
                    showTransaction();
                    Fragment currentFragment = adapter.getItem(position);
                    if(currentFragment instanceof InteractPagerFragment)
                    {
                        InteractPagerFragment i =((InteractPagerFragment) currentFragment);
                        i.onLoadData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgMenu:
                        WalletHomeDialog.this.dismiss();
                        break;
                    case R.id.lnHeaderLeft:
                        showDeposit();
                        break;
                    case R.id.lnHeaderRight:
                        showTransaction();
                        break;
                    default:break;

                }
            }
        };
        imgMenu.setOnClickListener(click);
        lnHeaderLeft.setOnClickListener(click);
        lnHeaderRight.setOnClickListener(click);
    }
    void showDeposit()
    {
        tvDeviderLeft.setVisibility(View.VISIBLE);
        tvDeviderRight.setVisibility(View.GONE);
        tvDeposit.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        tvTransaction.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        // Moving the pager here also covers header taps, so the tab styling and page shown stay
        // matched however the user switches.
        pagerContainer.setCurrentItem(0);
    }
    void showTransaction()
    {
        tvDeviderLeft.setVisibility(View.GONE);
        tvDeviderRight.setVisibility(View.VISIBLE);
        tvDeposit.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        tvTransaction.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        pagerContainer.setCurrentItem(1);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_wallet_home_dialog).convertToJson() , rootActivity);
        // Unregisters the callback so balance updates stop once the dialog is gone.
        rootActivity.removeDepositCallBack(paymentCallback);

    }
}

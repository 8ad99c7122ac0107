/*
 * Lets the user pick a gift code from a two-page pager, with header tabs and the user's point
 * total above it. showDeposit ties page 0 to the left header and showTransaction ties page 1 to
 * the right one. Swiping and tapping end in the same state, because each tab method moves the
 * pager and each page change calls the matching tab method. When a page reports a picked gift, the
 * dialog closes and forwards the gift to the caller's callback, and both showing and dismissing
 * are logged.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.GiftCodePagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractPickGiftCodeDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;

public class PickGiftCodeDialog extends DialogFragment {
    HomeActivity rootActivity;
    TextView tvPoint, tvGiftCode, tvShop, tvDeviderLeft, tvDeviderRight;
    LinearLayout lnContainer, lnHeaderLeft, lnHeaderRight;
    GiftCodePagerAdapter adapter;
    ViewPager pagerContainer;
    ImageView imgBack;
    /**
     * Caller's listener, set only through newInstant; it receives the gift after the dialog has
     * been dismissed.
     */
    InteractPickGiftCodeDialog callBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public static PickGiftCodeDialog newInstant(InteractPickGiftCodeDialog callBack) {
        PickGiftCodeDialog d = new PickGiftCodeDialog();
        d.callBack = callBack;
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_code, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);
        initEvent();
        // Logged each time the view is built, so a recreated view logs another show.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_choose_gift_code).convertToJson(), rootActivity);
        return view;
    }

    void initView(View v) {
        tvPoint = v.findViewById(R.id.tvPoint);
        tvGiftCode = v.findViewById(R.id.tvGiftCode);
        tvShop = v.findViewById(R.id.tvShop);
        tvDeviderLeft = v.findViewById(R.id.tvDeviderLeft);
        tvDeviderRight = v.findViewById(R.id.tvDeviderRight);
        lnContainer = v.findViewById(R.id.lnContainer);
        lnHeaderLeft = v.findViewById(R.id.lnHeaderLeft);
        lnHeaderRight = v.findViewById(R.id.lnHeaderRight);
        pagerContainer = v.findViewById(R.id.pagerContainer);
        imgBack = v.findViewById(R.id.imgMenu);
        imgBack.setImageResource(R.mipmap.ic_back);
        // A new UserModel is filled by getDataFromShare only to read the point total, so a total
        // of 120 is shown as 120 Point.
        UserModel user = new UserModel();
        user.getDataFromShare(rootActivity);
        tvPoint.setText(user.getTotalPoint() + " Point");
        // The pages get a wrapper rather than callBack itself, so picking a gift first dismisses
        // this dialog and then tells the caller.
        adapter = new GiftCodePagerAdapter(this.getChildFragmentManager(), new InteractPickGiftCodeDialog() {
            @Override
            public void onPickedGift(GiftCodeModel gift) {
                dismiss();
                callBack.onPickedGift(gift);
            }
        });
        pagerContainer.setAdapter(adapter);
        // With a limit of 2, both pages stay created while the dialog is open, so switching tabs
        // does not rebuild them.
        pagerContainer.setOffscreenPageLimit(2);
    }

    void initEvent() {
        pagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 only needs the tab styling; any other page also gets onLoadData when its
                // fragment implements InteractPagerFragment, so its data is loaded each time it is
                // selected.
                if (position == 0)
                    showDeposit();
                else {
                    showTransaction();
                    Fragment pager = adapter.getItem(position);
                    if (pager instanceof InteractPagerFragment)
                        ((InteractPagerFragment) pager).onLoadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Header taps only call the tab methods, whose setCurrentItem fires onPageSelected when
        // the page really changes; that is how a tap on the right header also reaches onLoadData.
        // Selecting the page already shown fires no event, so the two paths do not call each other
        // endlessly.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.lnHeaderLeft:
                        showDeposit();
                        break;
                    case R.id.lnHeaderRight:
                        showTransaction();
                        break;
                    case R.id.imgMenu:
                        dismiss();
                        break;
                }
            }
        };
        imgBack.setOnClickListener(click);
        lnHeaderLeft.setOnClickListener(click);
        lnHeaderRight.setOnClickListener(click);
    }

    /**
     * Styles the gift code tab as active: left divider shown, gift code text in the base color,
     * shop text dimmed, then page 0.
     */
    void showDeposit() {
        tvDeviderLeft.setVisibility(View.VISIBLE);
        tvDeviderRight.setVisibility(View.GONE);
        tvGiftCode.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        tvShop.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        pagerContainer.setCurrentItem(0);
    }

    /**
     * Mirror of showDeposit for the shop tab: right divider shown, shop text in the base color,
     * then page 1.
     */
    void showTransaction() {
        tvDeviderLeft.setVisibility(View.GONE);
        tvDeviderRight.setVisibility(View.VISIBLE);
        tvGiftCode.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseDimColor));
        tvShop.setTextColor(ContextCompat.getColor(rootActivity, R.color.baseColor));
        pagerContainer.setCurrentItem(1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged for every dismissal, including the one made when a gift is picked.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_pick_gift_code_dialog).convertToJson(), rootActivity);
    }
}

/*
 * Shows a full-screen filter dialog with a tabbed pager of class and status options, then hands
 * the chosen ids back through the filter callback. Callers build it with newInstant, which stores
 * the callback, the class list and the tab to open; onAttach then takes the host, which must be a
 * HomeActivity. onCreateView inflates the layout and calls initView before initEvent, because the
 * listeners need the views found there. On apply, the selections are read from static fields of
 * FragmentChooseClass and FragmentChooseStatus, so those fields must be filled before OK is
 * pressed.
 */
package com.zenrarel.ielts.speaking.test.homework.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.adapter.HomeworkFilterOptionPagerAdapter;
import com.zenrarel.ielts.speaking.test.homework.fragment.FragmentChooseClass;
import com.zenrarel.ielts.speaking.test.homework.fragment.FragmentChooseStatus;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractFilterHomework;
import com.zenrarel.ielts.speaking.test.interact.InteractSearchCountry;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.ClassModel;
import com.zenrarel.ielts.speaking.test.model.FilterOptionModel;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class HomewordFilterDialog extends DialogFragment {
    View v;
    RelativeLayout lnBackground, lnContainer;
    InteractFilterHomework interactLoadFilter;
    ViewPager pagerOPtion;
    HomeworkFilterOptionPagerAdapter adapter;
    ButtonFlat btnCancel, btnOk;
    HomeActivity rootActivity;
    /**
     * Pager page to open on. It is updated as the user switches tabs and passed back on apply.
     */
    int lastSelected = 0;
    TabLayout tabSharing;
    List<ClassModel> listClass;
    TextView tvNumberCountry;
    /**
     * Last number reported by the country search callback; it is also written into
     * tvNumberCountry, which starts hidden.
     */
    String numberCountry;

    public static HomewordFilterDialog newInstant(InteractFilterHomework interactLoadFilter, List<ClassModel> listClass, int lastSelected) {
        HomewordFilterDialog ret = new HomewordFilterDialog();
        ret.interactLoadFilter = interactLoadFilter;
        ret.listClass = listClass;
        ret.lastSelected = lastSelected;
        return ret;
    }


    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context means the dialog works only when attached to a HomeActivity; any
        // other host throws ClassCastException.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the default frame and title bar so that only the inflated layout is drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_filter, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves the layout's own background layer as the visible
        // backdrop.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_sharing_filter).convertToJson(), rootActivity);
        return v;
    }

    public void initView() {
        pagerOPtion = (ViewPager) v.findViewById(R.id.pagerOption);
        btnCancel = (ButtonFlat) v.findViewById(R.id.btnCancel);
        btnOk = (ButtonFlat) v.findViewById(R.id.btnOk);
        tabSharing = v.findViewById(R.id.tabSharing);
        lnBackground = v.findViewById(R.id.lnBackGround);
        lnContainer = v.findViewById(R.id.lnContainer);
        tvNumberCountry = v.findViewById(R.id.tvNumberCountry);
        tvNumberCountry.setVisibility(View.GONE);
        // Registers search callbacks on the host activity. Opening search hides the background
        // layer, closing it shows the layer again, and picking a country stores the number and
        // writes it in brackets, so 12 shows as (12).
        rootActivity.setInteractSearchCountry(new InteractSearchCountry() {
            @Override
            public void onClickSearch() {
                lnBackground.setVisibility(View.GONE);
            }

            @Override
            public void onClickCloseSearch() {
                lnBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickItemCountry(String number) {
                tvNumberCountry.setText("(" + number + ")");
                numberCountry = number;
            }
        });
        // The child fragment manager is used because the pager's pages live inside this dialog
        // fragment.
        adapter = new HomeworkFilterOptionPagerAdapter(getChildFragmentManager(), listClass);
        pagerOPtion.setAdapter(adapter);
        // The tabs take their titles from the adapter, so the adapter must be set on the pager
        // first.
        tabSharing.setupWithViewPager(pagerOPtion);
    }

    public void initEvent() {
        // A single listener serves all three clickable views and tells them apart by id.
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lnBackGround:
                        dismiss();
                        break;
                    case R.id.btnCancel:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_click_cancel).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    case R.id.btnOk:
                        // Apply runs only when Utils.isOnline reports a connection; otherwise OK
                        // does nothing and the dialog stays open.
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_click_apply).convertToJson(), rootActivity);
                            applyFilter();
                        }
                        break;
                }
            }
        };
        lnBackground.setOnClickListener(onclick);
        btnCancel.setOnClickListener(onclick);
        btnOk.setOnClickListener(onclick);
        // The starting page is chosen before the change listener is attached, so that first
        // selection is not logged and lastSelected keeps the value it was given.
        pagerOPtion.setCurrentItem(lastSelected);
        pagerOPtion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float a, int a2) {

            }

            @Override
            public void onPageSelected(int pos) {
                lastSelected = pos;
                // Page 0 is logged as the country tab and every other page as the test tab.
                if (pos == 0) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_country).convertToJson(), rootActivity);
                } else {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_test).convertToJson(), rootActivity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int p) {

            }
        });
    }

    /**
     * Builds a comma-joined id string from the options whose selected flag is 1 in each static
     * list and counts those options. It passes both strings and counts to the callback along with
     * the current tab, then closes the dialog. For example, selected classes with data 3 and 7
     * give ,3,7 and a count of 2.
     */
    public void applyFilter() {
        // The class check comes first, so when both counts are zero only the noClass message
        // appears. In either error case the dialog stays open.
        if (FragmentChooseClass.countSelected != 0 && FragmentChooseStatus.countSelected != 0) {
            String selectedClassIds = "";
            String selectedStatusIds = "";
            int selectedClassCount = 0;
            for (FilterOptionModel option : FragmentChooseClass.listOption) {
                if (option.getSelected() == 1) {
                    selectedClassCount++;
                    if (selectedClassIds.equalsIgnoreCase("")) {
                        selectedClassIds = selectedClassIds + "," + option.getData();
                    } else {
                        selectedClassIds = selectedClassIds + "," + option.getData();
                    }
                }
            }
            selectedStatusIds = "";
            int selectedStatusCount = 0;
            for (FilterOptionModel option : FragmentChooseStatus.listOption) {
                if (option.getSelected() == 1) {
                    selectedStatusCount++;
                    if (selectedClassIds.equalsIgnoreCase("")) {
                        selectedStatusIds = selectedStatusIds + "," + option.getData();
                    } else {
                        selectedStatusIds = selectedStatusIds + "," + option.getData();
                    }
                }
            }
            interactLoadFilter.onSelected(selectedClassIds, selectedStatusIds, selectedClassCount, selectedStatusCount, lastSelected);
            dismiss();
        } else if (FragmentChooseClass.countSelected == 0) {
            Toast.makeText(rootActivity, rootActivity.getString(R.string.noClass), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(rootActivity, rootActivity.getString(R.string.noStatus), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal is logged whatever closed the dialog: the background, Cancel or a successful
        // apply.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_filter_dialog).convertToJson(), rootActivity);
    }
}

/*
 * Shows a frameless, full-screen dialog with two tabbed option pages, country and test type, and
 * turns the ticked options into a query string for the sharing list. The dialog reads the
 * selections from static fields of FragmentChooseCountry and FragmentChooseTest, so the pages and
 * the dialog share that state through those classes, not through arguments. On apply, the built
 * address and the last country count reported by the host activity go to the InteractLoadFilter
 * given to newInstant, and the dialog closes. Showing, tab changes, cancel, apply and dismiss are
 * each written to the file log through LogUtils.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.zenrarel.ielts.speaking.test.adapter.ChooseOptionPagerAdapter;
import com.zenrarel.ielts.speaking.test.fragment.FragmentChooseCountry;
import com.zenrarel.ielts.speaking.test.fragment.FragmentChooseTest;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadFilter;
import com.zenrarel.ielts.speaking.test.interact.InteractSearchCountry;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.material.tabs.TabLayout;

public class FilterDialog extends DialogFragment {
    View view;
    RelativeLayout lnBackground, lnContainer;
    TextView tvNumberCountry;
    ViewPager pagerOPtion;
    TabLayout tabSharing;
    ChooseOptionPagerAdapter adapter;
    ButtonFlat btnCancel, btnOk;
    /**
     * Receiver of the built address; it is set only by newInstant.
     */
    InteractLoadFilter interactLoadFilter;
    HomeActivity rootActivity;
    /**
     * Count text last passed to onClickItemCountry; it stays null until a country item is clicked
     * and is handed on to onFilterData unchanged.
     */
    String numberCountry;

    /**
     * The callback is stored straight on the instance, not in the fragment arguments.
     */
    public static FilterDialog newInstant(InteractLoadFilter interactLoadFilter) {
        FilterDialog dialog = new FilterDialog();
        dialog.interactLoadFilter = interactLoadFilter;
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a HomeActivity host; any other activity throws ClassCastException
        // here.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_filter, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets the layout's own lnBackGround layer fill the screen and act
        // as the tap-outside area.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // initView must run first, because initEvent attaches listeners to the views that initView
        // looks up.
        initView();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_sharing_filter).convertToJson(), rootActivity);
        return view;
    }

    public void initView() {
        pagerOPtion = (ViewPager) view.findViewById(R.id.pagerOption);
        btnCancel = (ButtonFlat) view.findViewById(R.id.btnCancel);
        btnOk = (ButtonFlat) view.findViewById(R.id.btnOk);
        tabSharing = (TabLayout) view.findViewById(R.id.tabSharing);
        lnBackground = (RelativeLayout) view.findViewById(R.id.lnBackGround);
        lnContainer = (RelativeLayout) view.findViewById(R.id.lnContainer);
        tvNumberCountry = (TextView) view.findViewById(R.id.tvNumberCountry);
        // Registers with the host activity so that its country search reaches this dialog: opening
        // search hides the background layer, closing search shows it again, and picking a country
        // updates the label and numberCountry.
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
            public void onClickItemCountry(String numberCountry) {
                // A count of 12, for example, shows as "(12)".
                tvNumberCountry.setText("(" + numberCountry + ")");
                FilterDialog.this.numberCountry = numberCountry;
            }
        });

        // The child fragment manager is used because the pages are fragments nested inside this
        // dialog fragment.
        adapter = new ChooseOptionPagerAdapter(getChildFragmentManager());
        pagerOPtion.setAdapter(adapter);
        tabSharing.setupWithViewPager(pagerOPtion);
    }

    public void initEvent() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnCancel:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_click_cancel).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    case R.id.btnOk:
                        // When offline, this method does nothing: no log entry, no filter, and the
                        // dialog stays open.
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_click_apply).convertToJson(), rootActivity);
                            applyFilter();

                        }

                        break;
                    // Tapping the background closes the dialog without the cancel log entry; only
                    // onDismiss logs it.
                    case R.id.lnBackGround:
                        dismiss();
                        break;
                }
            }
        };
        lnBackground.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        // Only page selection is logged: index 0 counts as the country tab, and any other index
        // counts as the test tab.
        pagerOPtion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_country).convertToJson(), rootActivity);
                } else {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_test).convertToJson(), rootActivity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the query from the static option lists, test types first and then countries; for
     * example, tests A and B with country X give "test_type[]=A&test_type[]=B&country_code[]=X".
     */
    public void applyFilter() {
        // Both counters must be nonzero. Otherwise a toast appears, and the country check comes
        // first, so when both are zero only the country message shows.
        if (FragmentChooseCountry.countSelected != 0 && FragmentChooseTest.countSelected != 0) {
            String query = "";

            for (int i = 0; i < FragmentChooseTest.listTestOption.size(); i++) {
                if (FragmentChooseTest.listTestOption.get(i).getSelected() == 1) {
                    // An "&" goes only between test parts, so the first selected test starts the
                    // string bare.
                    if (!query.equalsIgnoreCase("")) {
                        query += "&";

                    }
                    query += "test_type[]=" + FragmentChooseTest.listTestOption.get(i).getTestOption();

                }
            }
            for (int j = 0; j < FragmentChooseCountry.listCountry.size(); j++) {
                if (FragmentChooseCountry.listCountry.get(j).getSelected() == 1) {
                    // Each country part carries its own leading "&" and is appended after all the
                    // test parts.
                    query += "&country_code[]=" + FragmentChooseCountry.listCountry.get(j).getCountryCode();

                }
            }
            // everything selected means no filter at all
            if (FragmentChooseCountry.countSelected == FragmentChooseCountry.listCountry.size() && (FragmentChooseTest.countSelected == FragmentChooseTest.listTestOption.size())) {
                // The callback then receives the base address ending in "?" with nothing after it.
                query = "";
            }


            // numberCountry may still be null here if no country item was clicked while the dialog
            // was open.
            interactLoadFilter.onFilterData("https://api.example/api/v1/ielts-test/share/index?" + query, numberCountry);
            Log.e("hao123", "https://api.example/api/v1/ielts-test/share/index?" + query);
            dismiss();
        } else {
            if (FragmentChooseCountry.countSelected == 0) {
                Toast.makeText(rootActivity, rootActivity.getString(R.string.noCountry), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(rootActivity, rootActivity.getString(R.string.chooseNoTest), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close path (cancel, background tap, or successful apply), so each close
        // leaves one dismiss entry.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_filter_dialog).convertToJson(), rootActivity);
    }
}

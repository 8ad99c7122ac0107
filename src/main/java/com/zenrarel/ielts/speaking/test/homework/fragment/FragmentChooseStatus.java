/*
 * Shows a checklist of homework statuses with a select-all toggle. The five status options are
 * built in code the first time the list is empty. The options and the selected count are static,
 * so every instance shares them and they outlive the view. initView binds the adapter and sets the
 * select-all box from the saved count, initEvent wires the select-all toggle, and myInterface
 * adjusts the count when the adapter reports a single row change.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.homework.adapter.ChooseOptionAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.FilterOptionModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentChooseStatus extends Fragment {
    /**
     * Shared across instances and kept for the life of the process; initData adds the five
     * statuses only while it is empty, so they are never added twice.
     */
    public static List<FilterOptionModel> listOption = new ArrayList<>();
    /**
     * Count of selected statuses. The box counts as checked only when this equals
     * listOption.size().
     */
    public static int countSelected = 0;
    HomeActivity rootActivity;
    TextView tvSelectAll;
    ImageView imgSelect;
    /**
     * Read by the select-all handler to choose between selecting and clearing every row.
     */
    boolean isSelectAll;
    ListView lvOptrion;
    ChooseOptionAdapter adapter;
    View v;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; rootActivity is passed to the adapter and used for log
        // writes.
        rootActivity = (HomeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // v must be set before initView, which finds its views through it.
        v = inflater.inflate(R.layout.fragment_choose_option, container, false);
        initView();
        initEvent();
        HomeActivity.sendFirebaseLog("SHOW_TEST_OPTION", "");
        return v;
    }

    public void initView() {
        tvSelectAll = v.findViewById(R.id.tvSelectAll);
        imgSelect = v.findViewById(R.id.imgSelect);
        lvOptrion = v.findViewById(R.id.lvOption);
        adapter = new ChooseOptionAdapter(rootActivity, listOption, myInterface);
        lvOptrion.setAdapter(adapter);

        // Restores the box from the saved count, e.g. 5 of 5 shows checked and 4 of 5 unchecked;
        // the zero check keeps an empty list from showing checked.
        if (countSelected == listOption.size() && countSelected != 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }

        // First build: show the box checked and create the statuses with all of them counted as
        // selected.
        if (listOption.size() == 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            initData();
        }
    }

    public void initData() {
        // Each option pairs a display title with a status code string in its data field, which is
        // the value used to filter by.
        FilterOptionModel submit = new FilterOptionModel();
        submit.setTitle("Submitted");
        submit.setData("1");

        FilterOptionModel corrected = new FilterOptionModel();
        corrected.setTitle("Corrected");
        corrected.setData("2");

        FilterOptionModel notSub = new FilterOptionModel();
        notSub.setTitle("Not completed");
        notSub.setData("0");

        FilterOptionModel late = new FilterOptionModel();
        late.setTitle("Late");
        late.setData("-1");

        FilterOptionModel outOfDate = new FilterOptionModel();
        outOfDate.setTitle("Out of date");
        outOfDate.setData("-2");


        // Insertion order is the row order the adapter receives.
        listOption.add(submit);
        listOption.add(corrected);
        listOption.add(notSub);
        listOption.add(late);
        listOption.add(outOfDate);

        adapter.notifyDataSetChanged();
        // The count becomes 5, matching the checked box.
        countSelected = listOption.size();
        isSelectAll = true;
    }

    public void initEvent() {
        View.OnClickListener myClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selects every status whenever they are not all selected, even if only one row is
                // unchecked.
                if (!isSelectAll) {
                    LogApiModel model = new LogApiModel(LogActionName.sharing_filter_tab_test_select_all);
                    LogUtils.writeToFileLog(model.convertToJson(), rootActivity);
                    imgSelect.setImageResource(R.drawable.cb_selected);
                    for (int i = 0; i < listOption.size(); i++) {
                        listOption.get(i).setSelected(1);
                    }

                    isSelectAll = true;
                    countSelected = listOption.size();
                } else {
                    LogApiModel model = new LogApiModel(LogActionName.sharing_filter_tab_test_un_select_all);
                    LogUtils.writeToFileLog(model.convertToJson(), rootActivity);
                    imgSelect.setImageResource(R.drawable.cb_un_selected);
                    for (int i = 0; i < listOption.size(); i++) {
                        listOption.get(i).setSelected(0);
                    }

                    isSelectAll = false;
                    countSelected = 0;
                }
                // Redraws the rows so each checkbox shows its new flag.
                adapter.notifyDataSetChanged();
            }
        };

        imgSelect.setOnClickListener(myClick);
        tvSelectAll.setOnClickListener(myClick);
    }

    /**
     * Given to the adapter, which calls it when the user toggles a single status row.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {
        @Override
        public void onSelected() {
            // When this selection brings the count to the list size, e.g. from 4 to 5, the
            // select-all box becomes checked.
            countSelected += 1;
            if (countSelected == listOption.size()) {
                imgSelect.setImageResource(R.drawable.cb_selected);
                isSelectAll = true;
            }
        }

        @Override
        public void onUnSelected() {
            // Any single unselect unchecks the select-all box, whatever the count.
            countSelected -= 1;
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
    };
}

/*
 * Shows a checklist of classes with a select-all toggle, built from the ClassModel list given to
 * NewInstanse. The options and the selected count are static, so they are shared by every instance
 * and kept after the view is destroyed; the list is built only while it is empty. initView binds
 * the adapter and sets the select-all box from the saved count, initEvent wires the select-all
 * toggle, and myInterface keeps the count in step when the adapter reports a single row change.
 * onAttach must run first, because the adapter and the logging use rootActivity.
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
import com.zenrarel.ielts.speaking.test.model.ClassModel;
import com.zenrarel.ielts.speaking.test.model.FilterOptionModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentChooseClass extends Fragment {
    /**
     * Shared by all instances and kept for the life of the process; initData fills it only once,
     * while it is empty.
     */
    public static List<FilterOptionModel> listOption = new ArrayList<>();
    /**
     * Count of selected options. initData, the select-all click and myInterface all update it, and
     * it equals listOption.size() exactly when the select-all box is checked.
     */
    public static int countSelected = 0;
    HomeActivity rootActivity;
    /**
     * Must be set through NewInstanse before the view is created while listOption is still empty,
     * because initData reads it.
     */
    List<ClassModel> listClass;
    TextView tvSelectAll;
    ImageView imgSelect;
    /**
     * Mirrors the select-all box; the shared click handler reads it to decide whether to select or
     * clear every option.
     */
    boolean isSelectAll;
    ListView lvOptrion;
    ChooseOptionAdapter adapter;
    View v;

    public static FragmentChooseClass NewInstanse(List<ClassModel> listClass) {
        FragmentChooseClass fc = new FragmentChooseClass();
        fc.listClass = listClass;
        return fc;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; the cast sets up rootActivity for the adapter and the
        // log writes.
        rootActivity = (HomeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // v must be assigned before initView, which finds its views through it; initEvent then
        // attaches listeners to those views.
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

        // Restores the box from the saved count, e.g. 3 of 3 selected shows checked and 2 of 3
        // unchecked; the zero check keeps an empty list from showing checked.
        if (countSelected == listOption.size() && countSelected != 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }

        // An empty list means nothing has been built yet: build the options and show every one as
        // selected.
        if (listOption.size() == 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            initData();
        }
    }

    public void initData() {
        // One option per class in listClass order, titled with the class name and carrying the
        // class ID as data.
        for (int i = 0; i < listClass.size(); i++) {
            FilterOptionModel model = new FilterOptionModel();
            model.setTitle(listClass.get(i).getClassName());
            model.setData(listClass.get(i).getClassID());

            listOption.add(model);
        }
        adapter.notifyDataSetChanged();
        // The count becomes the full size, e.g. 4 classes gives 4, matching the checked box.
        countSelected = listOption.size();
        isSelectAll = true;
    }

    public void initEvent() {
        View.OnClickListener myClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any state short of all selected switches to all selected, even when only one row
                // is unchecked.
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
                // Redraws the rows so their checkboxes show the new flags.
                adapter.notifyDataSetChanged();
            }
        };

        imgSelect.setOnClickListener(myClick);
        tvSelectAll.setOnClickListener(myClick);
    }

    /**
     * Given to the adapter, which calls it when the user toggles a single row.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {
        @Override
        public void onSelected() {
            // When this selection completes the set, e.g. going from 2 to 3 of 3, the select-all
            // box becomes checked.
            countSelected += 1;
            if (countSelected == listOption.size()) {
                imgSelect.setImageResource(R.drawable.cb_selected);
                isSelectAll = true;
            }
        }

        @Override
        public void onUnSelected() {
            // Unchecks the select-all box whatever the remaining count is.
            countSelected -= 1;
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
    };
}

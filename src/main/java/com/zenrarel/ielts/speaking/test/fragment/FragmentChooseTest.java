/*
 * Shows a checklist of test options with a select-all box, following the same pattern as the
 * country list but without search. The static `listTestOption` and `countSelected` survive view
 * recreation and are filled once from the JSON returned by `ShareUtils.getTestOption`. The
 * adapter's callback adjusts the counter per toggle, and the select-all handler sets every option
 * and the counter at once. `initView` must run before `initEvent`.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ChooseTestAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TestOption;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChooseTest extends Fragment {

    /**
     * Static, so the options and their selection persist across instances and are loaded only
     * while empty.
     */
    public static List<TestOption> listTestOption = new ArrayList<>();
    ChooseTestAdapter adapter;
    public static int countSelected = 0;
    ImageView imgSelect;
    ListView lvOptrion;
    HomeActivity rootActivity;
    View rootView;
    boolean isSelectAll;

    /**
     * Unlike the country list, these callbacks only update the counter and box; nothing is
     * reported to the activity.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {
        @Override
        public void onSelected() {
            countSelected++;
            // With 4 options, the fourth select makes the count 4 and checks the box; any unselect
            // clears it.
            if (countSelected == listTestOption.size()) {
                imgSelect.setImageResource(R.drawable.cb_selected);
                isSelectAll = true;
            }
        }

        @Override
        public void onUnSelected() {
            countSelected--;
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a `HomeActivity`, otherwise the cast throws.
        rootActivity = (HomeActivity) activity;


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_option, container, false);
        initView();
        initEvent();
        // Sent on every view creation, not only on first load.
        HomeActivity.sendFirebaseLog("SHOW_TEST_OPTION","");
        return rootView;
    }

    public void initView() {
        imgSelect = rootView.findViewById(R.id.imgSelect);
        lvOptrion = rootView.findViewById(R.id.lvOption);
        adapter = new ChooseTestAdapter(rootActivity, listTestOption, myInterface);
        lvOptrion.setAdapter(adapter);
        // The `!= 0` guard keeps an empty list from counting as all selected.
        if (countSelected == listTestOption.size() && countSelected != 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
        // First load: the box is shown checked because `initData` counts every parsed option as
        // selected.
        if (listTestOption.size() == 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            initData();
        }
    }

    /**
     * Parses each array element into a `TestOption`. On a `JSONException`, options parsed before
     * the failure remain, and the count is set to how many there are.
     */
    public void initData() {
        String testData = ShareUtils.getTestOption(rootActivity);
        try {
            JSONArray jsonArray = new JSONArray(testData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                TestOption record = new TestOption();
                record.initFromJson(json);
                listTestOption.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        countSelected = listTestOption.size();
        isSelectAll = true;
    }


    public void initEvent() {
        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between marking every option 1 and every option 0, setting the counter
                // to the list size or 0 to match.
                if (!isSelectAll) {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_test_select_all).convertToJson(), rootActivity);
                    imgSelect.setImageResource(R.drawable.cb_selected);
                    for (int i = 0; i < listTestOption.size(); i++) {
                        listTestOption.get(i).setSelected(1);
                    }
                    isSelectAll = true;
                    countSelected = listTestOption.size();
                } else {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_test_un_select_all).convertToJson(), rootActivity);
                    imgSelect.setImageResource(R.drawable.cb_un_selected);
                    for (int i = 0; i < listTestOption.size(); i++) {
                        listTestOption.get(i).setSelected(0);
                    }
                    isSelectAll = false;
                    countSelected = 0;
                }
                // Redraws so the rows show the new selection flags.
                adapter.notifyDataSetChanged();
            }
        });
    }


}

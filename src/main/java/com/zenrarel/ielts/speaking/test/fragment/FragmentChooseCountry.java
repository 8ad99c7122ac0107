/*
 * Shows a checklist of countries with a select-all box and a text search. `listCountry` holds
 * every country and is loaded from the JSON given by `ShareUtils.getCountryList` only while it is
 * empty. `listSearch` is this instance's filtered subset, and it is what the adapter displays. The
 * selection count lives in the static `countSelected`, which the item callback and the select-all
 * handler keep in step; each change sends a "selected/total" string to the activity's search
 * listener. Because both statics outlive the view, `initView` rebuilds the checkbox state from
 * them. `initView` must run before `initEvent`, since the listeners use the views and the adapter
 * it creates.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ChooseCountryAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractSearchCountry;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.CountryModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChooseCountry extends Fragment {

    /**
     * Static, so it is shared by every instance and survives view recreation. `listSearch` holds
     * references to these same objects, so toggling an item while a filter is active changes the
     * entry here too.
     */
    public static List<CountryModel> listCountry = new ArrayList<>();
    List<CountryModel> listSearch = new ArrayList<>();
    ChooseCountryAdapter adapter;
    /**
     * Number of selected countries in `listCountry`; when it equals the list size, the select-all
     * box is shown checked.
     */
    public static int countSelected = 0;
    ImageView imgSelect, imgSearch, imgClose, imgCloseV2;
    ListView lvOptrion;
    RelativeLayout lnSearch;
    HomeActivity rootActivity;
    View rootView;
    EditText edtSearch , edtSearchV2;
    boolean isSelectAll;
    InteractSearchCountry interactSearchCountry;

    /**
     * Handed to the adapter as its selection callback. The counter is adjusted by one per toggle
     * instead of being recounted from the list.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {
        @Override
        public void onSelected() {
            countSelected++;
            // With 5 countries, the fifth `onSelected` brings the count to 5 and checks the box.
            if (countSelected == listCountry.size()) {
                imgSelect.setImageResource(R.drawable.cb_selected);
                isSelectAll = true;
            }
            // Reports progress as text such as "3/5".
            if (interactSearchCountry != null)
                interactSearchCountry.onClickItemCountry(countSelected + "/" + listCountry.size());
        }

        @Override
        public void onUnSelected() {
            countSelected--;
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
            if (interactSearchCountry != null)
                interactSearchCountry.onClickItemCountry(countSelected + "/" + listCountry.size());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a `HomeActivity`, otherwise this cast throws `ClassCastException`.
        rootActivity = (HomeActivity) context;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_country_v2, container, false);
        initView();
        initEvent();
        // `listSearch` is empty on a new instance and must be filled from the static list. If
        // `initData` already ran inside `initView`, it filled `listSearch`, so the size check
        // prevents duplicate rows.
        if (listSearch.size() == 0) {
            listSearch.addAll(listCountry);
            adapter.notifyDataSetChanged();
        }
        return rootView;
    }

    public void initView() {
        imgSelect = rootView.findViewById(R.id.imgSelect);
        lvOptrion = rootView.findViewById(R.id.lvOption);
        imgSearch = rootView.findViewById(R.id.imgSearch);
        imgClose = rootView.findViewById(R.id.imgClose);
        lnSearch = rootView.findViewById(R.id.lnSearch);
        edtSearch = rootView.findViewById(R.id.edtSearch);
        edtSearchV2 = rootView.findViewById(R.id.edtSearchV2);
        imgCloseV2 = rootView.findViewById(R.id.imgCloseV2);

        adapter = new ChooseCountryAdapter(rootActivity, listSearch, myInterface);
        lvOptrion.setAdapter(adapter);
        // The `!= 0` guard stops an empty list (0 == 0) from counting as all selected.
        if (countSelected == listCountry.size() && countSelected != 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
        // An empty static list means the data has never been loaded. `initData` counts every
        // loaded country as selected, so the box is shown checked.
        if (listCountry.size() == 0) {
            imgSelect.setImageResource(R.drawable.cb_selected);
            initData();
        }

        // Fetched after any first load, so the first report carries the loaded total.
        interactSearchCountry = rootActivity.getInteractSearchCountry();
        if (interactSearchCountry != null) interactSearchCountry.onClickItemCountry(countSelected + "/" + listCountry.size());
    }

    /**
     * Parses each array element into a `CountryModel` and adds it to both lists. On a
     * `JSONException` the stack trace is printed, records parsed before the failure are kept, and
     * the count becomes however many were loaded.
     */
    public void initData() {
        String countryListJson = ShareUtils.getCountryList(rootActivity);
        try {
            JSONArray jsonArray = new JSONArray(countryListJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CountryModel record = new CountryModel();
                record.initDataFromJson(json, rootActivity);
                listCountry.add(record);
                listSearch.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        countSelected = listCountry.size();
        isSelectAll = true;
    }

    public void initEvent() {
        // One listener serves all clickable views and dispatches on the view id.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgSelect:
                        if (!isSelectAll) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_country_select_all).convertToJson(), rootActivity);
                            imgSelect.setImageResource(R.drawable.cb_selected);
                            // Select-all marks every entry in `listCountry`, not only those
                            // visible under the current filter.
                            for (int i = 0; i < listCountry.size(); i++) {
                                listCountry.get(i).setSelected(1);
                            }
                            isSelectAll = true;
                            countSelected = listCountry.size();
                        } else {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_country_unselect_all).convertToJson(), rootActivity);
                            unCheckAll();
                        }
                        // Reported after either branch so the listener sees the new count;
                        // `unCheckAll` itself neither reports nor refreshes the adapter.
                        if (interactSearchCountry != null) interactSearchCountry.onClickItemCountry(countSelected + "/" + listCountry.size());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.imgSearch:
                        lnSearch.setVisibility(View.VISIBLE);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // `SHOW_IMPLICIT` asks for the keyboard only as an implicit request, after
                        // the field has taken focus.
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgClose:
                        if (interactSearchCountry != null) interactSearchCountry.onClickCloseSearch();
                        lnSearch.setVisibility(View.GONE);
                        edtSearch.setText("");
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        // Closing search drops the filter by refilling `listSearch` with the full
                        // list.
                        listSearch.clear();
                        listSearch.addAll(listCountry);
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.imgCloseV2:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_country_close_search).convertToJson(), rootActivity);
                        if (interactSearchCountry != null) interactSearchCountry.onClickCloseSearch();
                        edtSearchV2.setText("");
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        listSearch.clear();
                        listSearch.addAll(listCountry);
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.edtSearchV2:
                        // A tap on the search field that already has focus triggers no focus
                        // change, so the click path notifies the listener as well.
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_filter_tab_country_onsearch).convertToJson(), rootActivity);
                        if (interactSearchCountry != null) interactSearchCountry.onClickSearch();
                        break;
                }
            }
        };
        imgSearch.setOnClickListener(onClick);
        imgSelect.setOnClickListener(onClick);
        imgClose.setOnClickListener(onClick);
        imgCloseV2.setOnClickListener(onClick);
        edtSearchV2.setOnClickListener(onClick);

        edtSearchV2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus tells the listener search started; the list is redrawn only while
                // everything is selected.
                if (hasFocus) {
                    if (interactSearchCountry != null)
                        interactSearchCountry.onClickSearch();
                    if (isSelectAll) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        edtSearchV2.addTextChangedListener(new TextWatcher() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // case-insensitive match against the country names
                String key = String.valueOf(s).toLowerCase();
                // For key "an", "Japan" and "Canada" match. Both sides are lowercased with the
                // default locale, which the `DefaultLocale` suppression allows. Empty text
                // restores the full list.
                if (key.length() > 0) {
                    listSearch.clear();
                    for (int i = 0; i < listCountry.size(); i++) {
                        if (listCountry.get(i).getCountryName().toLowerCase().contains(key)) {
                            listSearch.add(listCountry.get(i));
                        }
                    }
                } else {
                    listSearch.clear();
                    listSearch.addAll(listCountry);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSearchV2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every keyboard action, so the default handling of the
                // action key is skipped.
                return true;
            }
        });
    }

    /**
     * Clears every country, including ones hidden by the filter, and resets the count to 0; the
     * caller must refresh the adapter and report the count.
     */
    public void unCheckAll() {
        imgSelect.setImageResource(R.drawable.cb_un_selected);
        for (int i = 0; i < listCountry.size(); i++) {
            listCountry.get(i).setSelected(0);
        }
        isSelectAll = false;
        countSelected = 0;
    }

}

/*
 * Shows a searchable country list. initListCountry parses the JSON array from ShareUtils into
 * listData and a matching listSearch, which hold the same CountryModel objects. The adapter is
 * bound to listSearch, and every filter clears and refills that list in place, then calls
 * notifyDataSetChanged. A row tap hands the CountryModel at that position of the current filtered
 * list to the InteractCountryDialog from newInstant, then closes the dialog. A search icon swaps
 * the header for a search bar, and a close icon swaps it back and restores the full list.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListCountryAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractCountryDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.CountryModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogListCountry extends DialogFragment {
    HomeActivity rootActivity;
    /**
     * The complete parsed list; filtering only reads it.
     */
    List<CountryModel> listData = new ArrayList<>();
    /**
     * The list the adapter shows; always rebuilt from listData rather than replaced, so the
     * adapter keeps seeing the same object.
     */
    List<CountryModel> listSearch = new ArrayList<>();
    InteractCountryDialog callback;
    ListView lvListCountry;
    RelativeLayout lnParent, lnSearch, lnHeader;
    ButtonFlat btnClose;
    ImageView imgBack, imgSearch, imgClose;
    ListCountryAdapter adapter;
    EditText edtSearch;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * The callback is stored only in a field, so instances must come from this factory to have
     * one.
     */
    public static DialogListCountry newInstant(InteractCountryDialog callback) {
        DialogListCountry dialog = new DialogListCountry();
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_list_country, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Parsing runs before initView so that listSearch is already filled when the adapter is
        // created over it.
        initListCountry();
        initView(rootView);
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_list_country).convertToJson(), rootActivity);
        return rootView;
    }

    void initListCountry() {

        // If the stored string is not a JSON array the list stays empty; if one entry fails, the
        // countries parsed before it are kept and the rest are skipped.
        String data = ShareUtils.getCountryList(rootActivity);
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                CountryModel country = new CountryModel();
                country.initDataFromJson(array.getJSONObject(i), rootActivity);
                listData.add(country);
                listSearch.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initView(View rootView) {
        imgBack = rootView.findViewById(R.id.imgBack);
        lvListCountry = rootView.findViewById(R.id.lvLisCountry);
        lnParent = rootView.findViewById(R.id.lnParent);
        btnClose = rootView.findViewById(R.id.btnClose);
        lnSearch = rootView.findViewById(R.id.lnSearch);
        lnHeader = rootView.findViewById(R.id.lnHeader);
        imgSearch = rootView.findViewById(R.id.imgSearch);
        imgClose = rootView.findViewById(R.id.imgClose);
        edtSearch = rootView.findViewById(R.id.edtSearch);
        // The adapter receives listSearch, not listData, which is why every filter mutates
        // listSearch.
        adapter = new ListCountryAdapter(rootActivity, listSearch);

        lvListCountry.setAdapter(adapter);
    }

    void initEvent() {
        lvListCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogApiModel logApi = new LogApiModel(LogActionName.list_country_click_item);
                JSONObject j = new JSONObject();
                try {
                    // Position i refers to the filtered list. For example, after typing "an", row
                    // 0 is the first country in listData order whose name contains "an".
                    j.put("country", listSearch.get(i).getCountryName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(j);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                callback.onSelectCountry(listSearch.get(i));
                dismiss();
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imgBack and lnParent share a case and then split on id: back closes without a
                // close log entry, while tapping the background only hides the keyboard.
                switch (view.getId()) {
                    case R.id.imgBack:
                    case R.id.lnParent:
                        if (view.getId() == R.id.imgBack) {
                            dismiss();
                        } else {
                            Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        }
                        break;
                    case R.id.btnClose:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_country_click_close).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    case R.id.imgSearch:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_country_click_search).convertToJson(), rootActivity);
                        lnSearch.setVisibility(View.VISIBLE);
                        lnHeader.setVisibility(View.INVISIBLE);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT asks the input method to show the keyboard as a soft
                        // request, right after the field has taken focus.
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgClose:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_country_click_close_search).convertToJson(), rootActivity);
                        lnSearch.setVisibility(View.GONE);
                        lnHeader.setVisibility(View.VISIBLE);
                        // Clearing the text already fires onTextChanged with an empty string,
                        // which restores the full list; the explicit restore below repeats that.
                        edtSearch.setText("");
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        listSearch.clear();
                        listSearch.addAll(listData);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        imgBack.setOnClickListener(listener);
        lnParent.setOnClickListener(listener);
        btnClose.setOnClickListener(listener);
        imgSearch.setOnClickListener(listener);
        imgClose.setOnClickListener(listener);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is a case-insensitive substring test on the untrimmed text. For
                // example, "an" keeps both "Japan" and "Canada", while "an " with a trailing space
                // keeps only names containing that space.
                String s = String.valueOf(charSequence);
                if (s.length() > 0) {
                    listSearch.clear();
                    for (int j = 0; j < listData.size(); j++) {
                        if (listData.get(j).getCountryName().toLowerCase().contains(s.toLowerCase())) {
                            listSearch.add(listData.get(j));
                        }
                    }
                } else {
                    listSearch.clear();
                    listSearch.addAll(listData);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action filters, and it trims the query first; a blank query
                // leaves the current list as it is. Returning true consumes every editor action,
                // including ones other than search.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {
                        listSearch.clear();
                        for (int j = 0; j < listData.size(); j++) {
                            if (listData.get(j).getCountryName().toLowerCase().contains(edtSearch.getText().toString().trim().toLowerCase())) {
                                listSearch.add(listData.get(j));
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_list_country_dialog).convertToJson(), rootActivity);
    }
}

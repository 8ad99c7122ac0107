/*
 * Shows a full-screen dialog where the user picks which followers to filter by, then hands the
 * chosen filter to an InteractLoadFilter callback. Selection flags live on the UserModel objects
 * from HomeActivity.getListFollower(). The dialog fills listSearch with those same objects, so the
 * adapter, the search box and the select-all toggle all act on shared state. The static
 * countSelected tracks how many flags are 1, and the select-all icon is kept in step with it. On
 * OK, applyFilter turns the flags into a follow_id[] query, passes a URL and the count to the
 * callback, and dismisses. Most taps are written to the log file through LogUtils.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListFollowerApdater;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadFilter;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.interact.InteractUnfollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFollowerDialog extends DialogFragment {

    View v;
    HomeActivity rootActivity;
    InteractLoadFilter interactLoadFilter;
    ImageView imgBack;
    ListView lvListFollower;
    ImageView imgSelectAll;
    boolean isSelectAll;
    ButtonFlat btnCancel, btnOk;
    TextView tvTitle;
    RelativeLayout lnParent;
    ImageView imgSearch, imgClose;
    RelativeLayout lnSearch;
    EditText edtSearch;
    ListFollowerApdater adapter;
    /**
     * Static, like listSearch, so the count carries across openings of the dialog. It must match
     * the number of followers in the activity's list whose select flag is 1, because applyFilter
     * and the select-all icon both trust it instead of recounting.
     */
    public static int countSelected = 0;

    /**
     * The callback is stored in a plain field. If it is null, applyFilter only dismisses instead
     * of loading data.
     */
    public static ChooseFollowerDialog newInstance(InteractLoadFilter interactLoadFilter) {
        ChooseFollowerDialog chooseFollowerDialog = new ChooseFollowerDialog();
        chooseFollowerDialog.interactLoadFilter = interactLoadFilter;
        return chooseFollowerDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity. Any other activity makes this cast throw
        // ClassCastException.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_choose_follower, container, false);
        // requestFeature has to run before the window's content is set, which is why it sits here
        // in onCreateView. The transparent background lets the inflated layout draw its own
        // surround.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
        LogApiModel apiLog = new LogApiModel(LogActionName.show_filter_follower);
        LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
        return v;
    }

    public void initView() {
        imgBack = (ImageView) v.findViewById(R.id.imgLeftAction);
        lvListFollower = (ListView) v.findViewById(R.id.lvFollower);
        btnCancel = (ButtonFlat) v.findViewById(R.id.btnCancel);
        btnOk = (ButtonFlat) v.findViewById(R.id.btnOk);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        lnParent = (RelativeLayout) v.findViewById(R.id.lnParent);
        imgSearch = (ImageView) v.findViewById(R.id.imgSearch);
        imgClose = (ImageView) v.findViewById(R.id.imgClose);
        lnSearch = (RelativeLayout) v.findViewById(R.id.lnSearch);
        edtSearch = (EditText) v.findViewById(R.id.edtSearch);
        imgSelectAll = (ImageView) v.findViewById(R.id.imgSelect);
        // The title shows the total follower count, not the selected count; for example, 12
        // followers give the string resource followed by " (12)".
        tvTitle.setText(rootActivity.getString(R.string.list_follower) + " (" + rootActivity.getListFollower().size() + ")");
        // An empty shown list, including one left empty by a search with no matches, triggers a
        // reset: the list is filled with every follower, all are marked selected, and
        // countSelected becomes the full size.
        if (listSearch.size() == 0) {
            listSearch.addAll(rootActivity.getListFollower());
            for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
                rootActivity.getListFollower().get(i).setSelect(1);
            }
            countSelected = rootActivity.getListFollower().size();
            isSelectAll = true;
        }
        adapter = new ListFollowerApdater(rootActivity, listSearch, myInterface);
        lvListFollower.setAdapter(adapter);

        // With 5 followers, a count of 5 shows the checked icon and a count of 4 shows the
        // unchecked one. The count != 0 guard keeps an empty follower list (0 == 0) from showing
        // as all selected.
        if (countSelected == rootActivity.getListFollower().size() && countSelected != 0) {
            imgSelectAll.setImageResource(R.drawable.cb_selected);
            isSelectAll = true;
        } else {
            imgSelectAll.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
    }

    public void initEvent() {
        View.OnClickListener myOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgLeftAction:
                        dismiss();
                        break;
                    case R.id.btnOk:
                        // OK does nothing at all while offline; the dialog stays open and nothing
                        // is logged.
                        if (Utils.isOnline(rootActivity)) {
                            applyFilter();
                        }
                        break;
                    case R.id.btnCancel:
                        LogApiModel apiLog = new LogApiModel(LogActionName.filter_follower_click_cancel);
                        LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
                        dismiss();
                        break;
                    // Tapping the outer container, outside the dialog's content, closes it the
                    // same way as back.
                    case R.id.lnParent:
                        dismiss();
                        break;
                    case R.id.imgSearch:
                        LogApiModel logClickSearch = new LogApiModel(LogActionName.filter_follower_click_search);
                        LogUtils.writeToFileLog(logClickSearch.convertToJson(), rootActivity);
                        lnSearch.setVisibility(View.VISIBLE);
                        edtSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.imgClose:
                        LogApiModel logCloseSearch = new LogApiModel(LogActionName.filter_follower_click_close_search);
                        LogUtils.writeToFileLog(logCloseSearch.convertToJson(), rootActivity);
                        lnSearch.setVisibility(View.GONE);
                        // Setting empty text fires onTextChanged, which already refills the list.
                        // The clear and addAll below then restore the full list again directly.
                        edtSearch.setText("");
                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        listSearch.clear();
                        listSearch.addAll(rootActivity.getListFollower());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.imgSelect:
                        LogApiModel logSelectAll = new LogApiModel(LogActionName.filter_follower_select_all);
                        LogUtils.writeToFileLog(logSelectAll.convertToJson(), rootActivity);
                        // Select-all flips every follower in the activity's list, not only the
                        // ones visible in a filtered search, and sets countSelected to either the
                        // full size or 0.
                        if (!isSelectAll) {
                            imgSelectAll.setImageResource(R.drawable.cb_selected);
                            for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
                                rootActivity.getListFollower().get(i).setSelect(1);
                            }
                            isSelectAll = true;
                            countSelected = rootActivity.getListFollower().size();
                        } else {
                            imgSelectAll.setImageResource(R.drawable.cb_un_selected);
                            for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
                                rootActivity.getListFollower().get(i).setSelect(0);
                            }
                            isSelectAll = false;
                            countSelected = 0;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        imgBack.setOnClickListener(myOnclick);
        btnOk.setOnClickListener(myOnclick);
        btnCancel.setOnClickListener(myOnclick);
        lnParent.setOnClickListener(myOnclick);
        imgSearch.setOnClickListener(myOnclick);
        imgClose.setOnClickListener(myOnclick);
        imgSelectAll.setOnClickListener(myOnclick);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-insensitive substring match on the display name; typing "an"
                // keeps "Anna" and "Dan". It only changes which rows are shown and never touches
                // the select flags.
                String text = String.valueOf(s);
                if (text.length() > 0) {
                    listSearch.clear();
                    for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
                        if (rootActivity.getListFollower().get(i).getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                            listSearch.add(rootActivity.getListFollower().get(i));
                        }
                    }
                } else {
                    // Empty text, for example after deleting the last character, shows every
                    // follower again.
                    listSearch.clear();
                    listSearch.addAll(rootActivity.getListFollower());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key reruns the same filter with trimmed text, and blank text leaves
                // the list as it is. Every editor action, search or not, is reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {
                        listSearch.clear();
                        for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
                            if (rootActivity.getListFollower().get(i).getDisplayName().toLowerCase().contains(edtSearch.getText().toString().trim().toLowerCase())) {
                                listSearch.add(rootActivity.getListFollower().get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * The adapter calls these as single rows are toggled. Selecting the last unselected follower
     * (3 of 3) checks the select-all icon, and any unselect clears it.
     */
    InteractSelectItem myInterface = new InteractSelectItem() {
        @Override
        public void onSelected() {
            countSelected++;
            if (countSelected == rootActivity.getListFollower().size()) {
                imgSelectAll.setImageResource(R.drawable.cb_selected);
                isSelectAll = true;
            }
        }

        @Override
        public void onUnSelected() {
            countSelected--;
            imgSelectAll.setImageResource(R.drawable.cb_un_selected);
            isSelectAll = false;
        }
    };

    // Static so the shown list survives reopening the dialog
    static List<UserModel> listSearch = new ArrayList<>();

    /**
     * Builds the query from the flags, joined by "&". For example, selected ids 7 and 9 give
     * "follow_id[]=7&follow_id[]=9". The apply is logged with this param before the checks below,
     * so rejected attempts are logged too.
     */
    public void applyFilter() {
        String param = "";
        for (int i = 0; i < rootActivity.getListFollower().size(); i++) {
            if (rootActivity.getListFollower().get(i).getSelect() == 1) {
                if (!param.equalsIgnoreCase("")) {
                    param += "&";
                }
                param += "follow_id[]=" + rootActivity.getListFollower().get(i).getUserId();
            }
        }
        LogApiModel apiLog = new LogApiModel(LogActionName.filter_follower_click_apply);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiLog.setData(jsonObject);
        LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
        // With nothing selected, a toast is shown and the dialog stays open.
        if (countSelected == 0) {
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noSelectFollow));
            return;
        }
        if (interactLoadFilter == null) {
            dismiss();
            return;
        }
        // With every follower selected, no id filter is sent
        if (countSelected < rootActivity.getListFollower().size()) {
            // The count is passed to the callback as a decimal string.
            interactLoadFilter.onFilterData("https://api.example/api/v1/ielts-test/share/follow?" + param, countSelected + "");
            Log.e("filter", countSelected + "");
        } else {
            interactLoadFilter.onFilterData("https://api.example/api/v1/ielts-test/share/follow", countSelected + "");
            Log.e("filter", countSelected + "");
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every dismissal path, including back, Cancel, OK and a tap outside, so the
        // dismiss event is logged once for each.
        super.onDismiss(dialog);
        LogApiModel apiLog = new LogApiModel(LogActionName.dismiss_choose_follower_dialog);
        LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
    }

    /**
     * Handles an unfollow for a row. The request is built first because unFollowUser reads the
     * user id at this position. Removing the row first would send the next follower's id, or go
     * out of bounds for the last row. The row is removed from the activity's list at once, without
     * waiting for the server's answer.
     */
    InteractUnfollow interactUnfollow = new InteractUnfollow() {
        @Override
        public void onUnfollow(int position) {
            unFollowUser(position);
            rootActivity.getListFollower().remove(position);
            adapter.notifyDataSetChanged();
            tvTitle.setText(rootActivity.getString(R.string.list_follower) + " (" + rootActivity.getListFollower().size() + ")");
        }

        @Override
        public void onFollow(UserModel userModel) {

        }
    };

    /**
     * Posts follow_id as a form with the stored authorization header through ConnectUtils. The
     * OkHttp callbacks run off the main thread, so all UI work is posted back with runOnUiThread.
     */
    public void unFollowUser(int pos) {
        final String url = "https://api.example/me/un-follow";
        // The log action name is CALL_API and unfollow joined together, and the URL is attached
        // before the request is sent.
        final LogApiModel apiLog = new LogApiModel(LogActionName.CALL_API + LogActionName.unfollow);
        apiLog.addData(LogActionName.URL, url);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("follow_id", rootActivity.getListFollower().get(pos).getUserId());
        ConnectUtils.connectApiWithHeader(formBuilder.build(), url,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.showErrorDialog();
                                apiLog.setMessage("fail " + e.getMessage());
                                apiLog.setStatus(LogActionName.FAIL);
                                LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the background thread, before switching to the
                        // UI thread, because reading it can block on the network.
                        final String dataString = response.body().string();
                        apiLog.addData(LogActionName.RESPONSE, dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(dataString);
                                    // Success means the JSON "status" equals "success", ignoring
                                    // case, and only non-success outcomes are written to the log
                                    // file. Any other status gives a failure toast. Unparseable
                                    // JSON or a missing "status" throws JSONException, which shows
                                    // the error dialog and the toast.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        Utils.showShortToast(rootActivity, "Unfollow successfully");
                                    } else {
                                        Utils.showShortToast(rootActivity, "Unfollow fail. Please Try again later!");
                                        apiLog.setStatus(LogActionName.FAIL);
                                        LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    Utils.showShortToast(rootActivity, "Unfollow fail. Please Try again later!");
                                    apiLog.setMessage("fail 2 " + e.getMessage());
                                    apiLog.setStatus(LogActionName.FAIL);
                                    LogUtils.writeToFileLog(apiLog.convertToJson(), rootActivity);
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
    }
}

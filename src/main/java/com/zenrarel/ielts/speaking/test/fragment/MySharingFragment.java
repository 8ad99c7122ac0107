/*
 * Shows the signed-in user's own shared items in a list loaded from a server endpoint.
 * onCreateView binds the list view to an adapter backed by listSharing and, when that list is
 * empty and idle, getListSharing starts the request on a new thread with the stored authorization
 * header. Both callbacks post back to the UI thread: failure only hides the loading view, while
 * success hands the body to initData, which appends parsed items, and then refreshes the adapter.
 * logApi18 gathers the URL, response and outcome of the request and is written to the log file
 * from whichever path ends it. rootActivity is set in onAttach and must be set before any view or
 * request code runs.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListSharingAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySharingFragment extends Fragment {
    SwipeRefreshLayout swipeContent;
    ListView lvSocialSharing;
    LinearLayout lnLoading, lnFilter, lnNodata;
    ListSharingAdapter adapter;
    List<SharingModel> listSharing = new ArrayList<>();
    HomeActivity rootActivity;
    /**
     * One log record per request; getListSharing replaces it on each call, and the callbacks and
     * initData add to it and write it.
     */
    LogApiModel logApi18;
    TextView tvNodata;
    /**
     * Set true just before a request starts and cleared on the UI thread in both callbacks, so
     * onCreateView does not start a second fetch while one is pending.
     */
    boolean isLoadingSharing = false;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_sharing_tab, container, false);
        lnLoading = view.findViewById(R.id.lnLoadingData);
        lnNodata = view.findViewById(R.id.lnNodata);
        tvNodata = view.findViewById(R.id.tvNodata);
        swipeContent = view.findViewById(R.id.swipe_content);
        lvSocialSharing = view.findViewById(R.id.lvSocialSharing);
        lnFilter = view.findViewById(R.id.lnFilter);
        lnFilter.setVisibility(View.GONE);
        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor));
        adapter = new ListSharingAdapter(rootActivity, listSharing);
        lvSocialSharing.setAdapter(adapter);

        // listSharing is a field, so it outlives view recreation while this instance lives.
        // initData appends to it, so fetching only when it is empty and no request is in flight
        // keeps entries from being added twice.
        if (listSharing.size() == 0 && !isLoadingSharing) {
            getListSharing();
        }

        lvSocialSharing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps while offline are dropped with no message and no log entry.
                if (!Utils.isOnline(rootActivity))
                    return;
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.my_sharing_click_item).convertToJson(), rootActivity);
                // Position i indexes listSharing directly, which holds because the adapter was
                // built on this same list object.
                rootActivity.changeFragment(SharingDetailFragment.newInstant(listSharing.get(i).getShareId()));
            }
        });
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only clears the spinner; no request is made and the list is not reloaded.
                swipeContent.setRefreshing(false);
            }
        });
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_my_sharing).convertToJson(), rootActivity);
        return view;
    }

    void getListSharing() {
        // This runs on the UI thread, so the loading view shows before the background thread
        // starts.
        lnLoading.setVisibility(View.VISIBLE);
        isLoadingSharing = true;
        logApi18 = new LogApiModel(LogActionName.CALL_API + LogActionName.list_my_Sharing);
        String url = "https://speaking-app.example/api/v1/ielts-test/share/mysharing";
        logApi18.addData(LogActionName.URL, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectGetApiWithHeader(url, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        // okhttp delivers callbacks off the main thread, so all view and flag
                        // changes are posted with runOnUiThread; on failure the no-data view stays
                        // hidden and the list stays as it was.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingSharing = false;
                                lnLoading.setVisibility(View.GONE);
                                logApi18.setStatus(LogActionName.FAIL);
                                logApi18.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi18.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The body is read here, off the main thread, because string() does I/O;
                        // an IOException from it leaves the flag and loading view unchanged.
                        final String dataString = response.body().string();
                        Log.e("fail", "___share sucess " + dataString);

                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingSharing = false;
                                logApi18.addData(LogActionName.RESPONSE, dataString);
                                lnLoading.setVisibility(View.GONE);
                                initData(dataString);
                                adapter.notifyDataSetChanged();
                                // Also true when parsing failed before adding anything, so a
                                // malformed reply shows the no-sharing text too.
                                if (listSharing.size() == 0) {
                                    lnNodata.setVisibility(View.VISIBLE);
                                    tvNodata.setText(rootActivity.getString(R.string.noSharing));
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Expects an object with "status", "messages" and a nested "data" object holding a "data"
     * array; items are parsed even when status is not success. Any exception is caught and logged
     * as EXCEPTION, and items added before it stay in the list. Example:
     * {"status":"error","messages":"x"} writes an ERROR record, then getJSONObject("data") throws
     * and a second record is written with status EXCEPTION.
     */
    void initData(String data) {
        try {
            JSONObject objData = new JSONObject(data);
            // equalsIgnoreCase means "SUCCESS" or "Success" also count as success; a missing
            // "status" key throws and goes to the catch.
            if (objData.getString("status").equalsIgnoreCase("success")) {
                logApi18.setStatus(LogActionName.SUCCESS);
                LogUtils.writeToFileLog(logApi18.convertToJson(), rootActivity);
            } else {
                logApi18.setStatus(LogActionName.ERROR);
                logApi18.setMessage(objData.getString("messages"));
                LogUtils.writeToFileLog(logApi18.convertToJson(), rootActivity);
            }
            JSONObject tempData = objData.getJSONObject("data");
            JSONArray tempListSharings = tempData.getJSONArray("data");
            // Each array element becomes one SharingModel appended to the shared list; an empty
            // array adds nothing.
            for (int i = 0; i < tempListSharings.length(); i++) {
                SharingModel tempModel = new SharingModel();
                tempModel.getDataFromJson(tempListSharings.getJSONObject(i), rootActivity);
                listSharing.add(tempModel);
            }
        } catch (Exception e) {
            logApi18.setStatus(LogActionName.EXCEPTION);
            logApi18.setMessage("fail 2 " + e.getMessage());
            logApi18.addException(e);
            LogUtils.writeToFileLog(logApi18.convertToJson(), rootActivity);
        }
    }
}

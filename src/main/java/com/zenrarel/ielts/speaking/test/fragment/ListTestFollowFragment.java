/*
 * Shows a paginated list of tests shared by followed users. The list is fetched from the server as
 * JSON and drives a ListView through ListSharingAdapter. initView attaches the adapter to
 * listSharing, starts the first fetch and registers a search callback with HomeActivity.
 * getListTestFollow runs each request on a new thread and passes results back to the UI thread,
 * where stale replies are dropped by sequence number. initData parses each reply into listSharing
 * and stores next_page_url, which the scroll listener uses to load the next page. Search, the
 * follower filter dialog and swipe refresh all clear the list and fetch again, and every request
 * outcome is written to the log file.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListSharingAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ChooseFollowerDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadFilter;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFloat;
import com.github.clans.fab.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTestFollowFragment extends Fragment {
    HomeActivity rootActivity;
    View v;
    List<SharingModel> listSharing = new ArrayList<>();
    ListView lvSocialSharing;
    ListSharingAdapter adapter;
    RelativeLayout lnFooter;
    LinearLayout lnLoading, lnNodata;
    TextView tvNodata;
    LinearLayout lnLoadingFooter;
    String nextPage = "";
    String currentUrl = "";
    int requestSeq;
    int totalSharing;
    SwipeRefreshLayout swipeContent;
    int totalItem, firstItem, visibleItem;
    ButtonFloat btnFloat;
    FloatingActionButton btnFilter;
    LinearLayout lnFilter;
    TextView tvFilter;
    LogApiModel logApi;
    /**
     * ChooseFollowerDialog calls this when the user applies a filter. It drops the current rows
     * and fetches currentUrlFilter as a fresh first page. The label then shows countDone over the
     * follower count, for example "Add your filter (3/10)". currentUrl is not changed here, so a
     * later swipe refresh reloads the URL stored in initView.
     */
    InteractLoadFilter interactLoadFilter = new InteractLoadFilter() {
        @Override
        public void onFilterData(String currentUrlFilter, String countDone) {
            listSharing.clear();
            getListTestFollow(currentUrlFilter,false);
            tvFilter.setText("Add your filter (" + countDone + "/" + rootActivity.getListFollower().size() + ")");
        }
    };
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_social_sharing_tab, container, false);
        initView();
        initEvent();
        // A "show following sharing" entry is logged each time the view is created, not only on
        // the first attach.
        LogApiModel log = new LogApiModel(LogActionName.show_following_sharing);
        LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
        return v;
    }

    public void initView() {
        lnLoading = v.findViewById(R.id.lnLoadingData);
        lvSocialSharing = v.findViewById(R.id.lvSocialSharing);
        lnNodata = v.findViewById(R.id.lnNodata);
        tvNodata = v.findViewById(R.id.tvNodata);
        lnLoadingFooter = v.findViewById(R.id.lnLoadingDataFooter);
        swipeContent = v.findViewById(R.id.swipe_content);
        lnFooter = v.findViewById(R.id.lnFooter);
        btnFloat = v.findViewById(R.id.buttonFloat);
        tvFilter = v.findViewById(R.id.tvFilter);
        // The label starts as all followers selected, for example 4 followers gives "(4/4)".
        tvFilter.setText("Add your filter (" + rootActivity.getListFollower().size() + "/" + rootActivity.getListFollower().size() + ")");
        lnFilter = v.findViewById(R.id.lnFilter);
        swipeContent.setColorSchemeColors(
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor));
        adapter = new ListSharingAdapter(rootActivity, listSharing);
        lvSocialSharing.setAdapter(adapter);
        // If the fragment instance still holds rows from an earlier view, the new adapter shows
        // them and no request is sent. Otherwise the first page is fetched and its URL is kept in
        // currentUrl for swipe refresh.
        if (listSharing.size() == 0) {
            getListTestFollow("https://tests-app.example/api/v1/ielts-test/share/follow", false);
            currentUrl = "https://tests-app.example/api/v1/ielts-test/share/follow";
        }
        // The search keyword is passed to getListTestFollow as the request URL, so the activity
        // must hand over a full URL rather than bare text.
        rootActivity.setTestFollowCallback(new InteractTestFollow() {
            @Override
            public void onSearch(String keyword) {
                listSharing.clear();
                getListTestFollow(keyword, false);
            }
        });

    }

    /**
     * Starts one page request. With isLoadMore true it shows the footer loader and appends rows;
     * otherwise it shows the full-screen loader. Callers clear listSharing first when they want a
     * fresh list. logApi is replaced on every call, so the log entry finished in initData or
     * onFailure belongs to the latest request. Clearing nextPage makes the scroll listener's check
     * fail until a reply stores a new URL, which prevents a second load-more while one is in
     * flight.
     */
    public void getListTestFollow(String url, boolean isLoadMore) {
        logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.follow_list_Social_Sharing);
        logApi.addData(LogActionName.URL, url);
        nextPage = "";
        // Each request captures its own number. For example, if a search starts request 1 and a
        // refresh then starts request 2, the late reply to request 1 sees 1 != 2 and is ignored,
        // so it cannot append old rows to the refreshed list.
        final int seq = ++requestSeq;
        if (isLoadMore) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
            lnFooter.setVisibility(View.VISIBLE);
        } else {
            lnLoading.setVisibility(View.VISIBLE);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Views are touched only inside runOnUiThread, because this callback may run off
                // the main thread.
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A stale failure must not hide the loader of the newer request
                                // that is still running.
                                if (seq != requestSeq)
                                    return;
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                lnFooter.setVisibility(View.GONE);
                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread before switching to the UI
                        // thread, so only the finished string crosses over.
                        final String dataString = response.body().string();
                        Log.e("fail", "___share sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (seq != requestSeq)
                                    return;
                                logApi.addData(LogActionName.RESPONSE, dataString);
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                lnFooter.setVisibility(View.GONE);
                                // initData only changes the backing list, so the adapter is
                                // notified afterwards to redraw.
                                initData(dataString);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

    /**
     * Parses one page reply. When status is "success" it marks the log entry, sets the no-data
     * view from the server total, stores next_page_url and appends the page's items. Any other
     * status logs the server's "messages" text and shows a generic no-results text. A
     * JSONException is logged and leaves in place any rows already appended from this page.
     */
    public void initData(String dataString) {
        try {
            JSONObject jsonRes = new JSONObject(dataString);
            if (jsonRes.getString("status").equalsIgnoreCase("success")) {
                logApi.setStatus(LogActionName.SUCCESS);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                JSONObject data = jsonRes.getJSONObject("data");
                JSONArray listSharingJson = data.getJSONArray("data");
                totalSharing = data.getInt("total");
                // The empty state depends on the server-wide total, not on the size of this page.
                if (totalSharing == 0) {
                    lnNodata.setVisibility(View.VISIBLE);
                    tvNodata.setText(rootActivity.getString(R.string.noFollowingShare));
                } else {
                    lnNodata.setVisibility(View.GONE);
                }
                nextPage = data.getString("next_page_url");
                for (int index = 0; index < listSharingJson.length(); index++) {
                    SharingModel sharing = new SharingModel();
                    sharing.getDataFromJson(listSharingJson.getJSONObject(index), rootActivity);
                    // Rows stop being added once the list reaches the server total. For example,
                    // with a total of 20, 18 rows held and 5 in this page, only 2 are added.
                    if (listSharing.size() < totalSharing)
                        listSharing.add(sharing);
                }
            } else {
                logApi.setStatus(LogActionName.ERROR);
                logApi.setMessage(jsonRes.getString("messages"));
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                lnNodata.setVisibility(View.VISIBLE);
                tvNodata.setText("Do not have any results!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logApi.setStatus(LogActionName.EXCEPTION);
            logApi.setMessage("fail 2 " + e.getMessage());
            logApi.addException(e);
            LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        }
    }

    public void initEvent() {
        lvSocialSharing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose getIsCheck() is 0 open the detail screen. A tap while offline
                // does nothing.
                if (listSharing.get(position).getIsCheck() == 0) {
                    if(!Utils.isOnline(rootActivity))
                        return;
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.following_sharing_click_item).convertToJson(),rootActivity);
                    SharingDetailFragment sharingDetailFragment = SharingDetailFragment.newInstant(listSharing.get(position).getShareId());
                    rootActivity.changeFragment(sharingDetailFragment);
                }
            }
        });
        lvSocialSharing.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load more only when the last row is on screen, scrolling has stopped,
                // and a next URL exists. For example, first 15 + visible 5 ==
                // total 20.
                if ((firstItem + visibleItem == totalItem) && scrollState == SCROLL_STATE_IDLE && nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                    getListTestFollow(nextPage, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // These cached positions are what onScrollStateChanged compares, because that
                // callback does not receive them.
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does nothing while offline, so the current rows stay.
                if(!Utils.isOnline(rootActivity))
                    return;
                listSharing.clear();
                getListTestFollow(currentUrl, false);
                // The label is reset to all followers, matching a reload of currentUrl.
                tvFilter.setText("Add your filter (" + rootActivity.getListFollower().size() + "/" + rootActivity.getListFollower().size() + ")");
                // The swipe spinner is hidden at once; the lnLoading view shows progress for the
                // new request instead.
                swipeContent.setRefreshing(false);
            }
        });
        lnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.following_sharing_click_float_btn).convertToJson(),rootActivity);
                // The dialog reports its choice through interactLoadFilter, which reloads the
                // list.
                ChooseFollowerDialog chooseFollowerDialog = ChooseFollowerDialog.newInstance(interactLoadFilter);
                chooseFollowerDialog.setCancelable(true);
                chooseFollowerDialog.show(rootActivity.getSupportFragmentManager(), "list follow");
            }
        });
    }

}

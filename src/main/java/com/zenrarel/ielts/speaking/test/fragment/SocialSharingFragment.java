/*
 * Shows a paged, filterable list of shared items that it loads as JSON from a remote endpoint.
 * Each load goes through getListSharing, which resets nextPage, bumps requestGeneration and
 * fetches on a worker thread. The response callback hops back to the UI thread, drops the result
 * if a newer load has started, and passes the body to initData, which appends items to listSharing
 * and stores the next page link. Searches from the host activity, the filter dialog and
 * pull-to-refresh all clear the list and reload from a URL kept in currentUrl, while scrolling to
 * the end appends nextPage.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListSharingAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.FilterDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadFilter;
import com.zenrarel.ielts.speaking.test.interact.InteractSocialSharing;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFloat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialSharingFragment extends Fragment {
    /**
     * Set in onAttach, before onCreateView uses it; the host must be a HomeActivity or the cast
     * there fails.
     */
    HomeActivity rootActivity;
    LinearLayout lnLoading, lnFilter, lnLoadingFooter;
    RelativeLayout lnFooter;
    TextView tvNodata, tvFilter;

    ListView lvSocialSharing;
    LinearLayout lnNodata;
    /**
     * Handed to the adapter in onCreateView; every change made here is followed by
     * notifyDataSetChanged so the list view shows it.
     */
    List<SharingModel> listSharing = new ArrayList<>();
    ListSharingAdapter adapter;
    /**
     * Last positions reported by onScroll, read when scrolling stops to tell whether the final row
     * is on screen.
     */
    int firstItem, visibleItem, totalItem;
    SwipeRefreshLayout swipeContent;
    /**
     * Item count the server reports for the current query; initData stops appending once
     * listSharing reaches it.
     */
    int totalSharing;
    ButtonFloat buttonFloat, btnFloat;

    /**
     * URL of the last first-page load, reused by pull-to-refresh; search and filter replace it.
     */
    String currentUrl = "";
    /**
     * Log entry for the latest request; each getListSharing call replaces it, and stale callbacks
     * return before touching it.
     */
    LogApiModel logApi16;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_sharing_tab, container, false);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(rootActivity.getString(R.string.socialSharing));
        lnLoading = (LinearLayout) view.findViewById(R.id.lnLoadingData);
        lnFilter = (LinearLayout) view.findViewById(R.id.lnFilter);

        lvSocialSharing = (ListView) view.findViewById(R.id.lvSocialSharing);
        lnNodata = (LinearLayout) view.findViewById(R.id.lnNodata);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        lnLoadingFooter = (LinearLayout) view.findViewById(R.id.lnLoadingDataFooter);
        swipeContent = (SwipeRefreshLayout) view.findViewById(R.id.swipe_content);
        lnFooter = (RelativeLayout) view.findViewById(R.id.lnFooter);
        tvFilter = (TextView) view.findViewById(R.id.tvFilter);
        tvFilter.setText("Add your filter (253/253)");

        btnFloat = (ButtonFloat) view.findViewById(R.id.buttonFloat);

        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor));

        adapter = new ListSharingAdapter(rootActivity, listSharing);
        lvSocialSharing.setAdapter(adapter);

        // Fetches only when the list is empty, so a view rebuilt over a fragment that still holds
        // items shows them without a new request.
        if (listSharing.size() == 0) {
            getListSharing("https://api.example/api/v1/ielts-test/share/index", false);
            currentUrl = "https://api.example/api/v1/ielts-test/share/index";
        }

        // Registers the search hook on the activity each time the view is built; a search clears
        // the list and loads the given URL as the new first page.
        rootActivity.setSocialSharingCallback(new InteractSocialSharing() {
            @Override
            public void onSearch(String link) {
                clearListSharing();
                getListSharing(link, false);
                currentUrl = link;
            }
        });

        lnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_filter).convertToJson(), rootActivity);
                FilterDialog fm = FilterDialog.newInstant(interactLoadFilter);
                fm.setCancelable(true);
                fm.show(rootActivity.getSupportFragmentManager(), "filter");
            }
        });


        lvSocialSharing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows open the detail screen only when getIsCheck() is 0, and taps made while
                // offline are ignored silently.
                if (listSharing.get(position).getIsCheck() == 0) {
                    if (!Utils.isOnline(rootActivity))
                        return;

                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_item).convertToJson(), rootActivity);

                    rootActivity.changeFragment(SharingDetailFragment.newInstant(listSharing.get(position).getShareId()));
                }

            }
        });

        lvSocialSharing.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list has been scrolled to its end
                if (firstItem + visibleItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    // nextPage is "" while a load is running and the text "null" when the server
                    // reports no further page, so both block another load; e.g. first 15, visible
                    // 5, total 20 gives 15+5 == 20, and an idle state then triggers the load.
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        getListSharing(nextPage, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll only records positions; the load decision waits for the idle state in
                // onScrollStateChanged, so it is made once scrolling settles.
                SocialSharingFragment.this.firstItem = firstVisibleItem;
                SocialSharingFragment.this.visibleItem = visibleItemCount;
                SocialSharingFragment.this.totalItem = totalItemCount;
            }
        });

        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from currentUrl's first page; the spinner is turned off at once
                // because lnLoading shows the progress instead.
                clearListSharing();
                getListSharing(currentUrl, false);
                swipeContent.setRefreshing(false);
            }
        });

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_social_sharing).convertToJson(), rootActivity);
        return view;


    }

    /**
     * Link for the next page, or "" while a load is in flight; the scroll listener pages only when
     * it holds a usable link.
     */
    String nextPage = "";
    /**
     * Counter that tags each load; only the callback whose tag still matches may touch the UI or
     * the list.
     */
    int requestGeneration;
    /**
     * Receives filter results from FilterDialog: reloads from the filtered URL as a new first page
     * and shows the reported count in the filter label.
     */
    InteractLoadFilter interactLoadFilter = new InteractLoadFilter() {
        @Override
        public void onFilterData(String urlSearch, String totalItem) {
            clearListSharing();
            getListSharing(urlSearch, false);

            currentUrl = urlSearch;
            tvFilter.setText("Add your filter (" + totalItem + ")");
        }
    };


    void getListSharing(String link, final boolean showFooter) {
        // Clearing nextPage first stops the scroll listener from starting a second page load until
        // this one finishes.
        nextPage = "";
        // Example: a paging load gets generation 2, then a filter starts generation 3; when the
        // page arrives, 2 != 3 and it is discarded, so old rows never mix into the filtered list.
        final int generation = ++requestGeneration;
        // showFooter marks a next-page load, which uses the footer spinner; first-page loads use
        // the full loading panel.
        if (showFooter) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
            lnFooter.setVisibility(View.VISIBLE);
        } else
            lnLoading.setVisibility(View.VISIBLE);

        logApi16 = new LogApiModel(LogActionName.CALL_API + LogActionName.list_Social_Sharing);
        logApi16.addData(LogActionName.URL, link);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (generation != requestGeneration)
                                    return;
                                // A failed page load puts its own link back so the next scroll to
                                // the end retries it; a failed first-page load leaves nextPage
                                // empty.
                                if (showFooter)
                                    nextPage = link;
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                lnFooter.setVisibility(View.GONE);

                                logApi16.setStatus(LogActionName.FAIL);
                                logApi16.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi16.convertToJson(), rootActivity);

                                Utils.showErrToast(rootActivity);
                            }
                        });
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read on the network callback thread because reading it is
                        // blocking I/O, and only the finished string is passed to the UI thread.
                        final String data = response.body().string();
                        Log.e("fail", "___share sucess " + data);

                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (generation != requestGeneration)
                                    return;
                                logApi16.addData(LogActionName.RESPONSE, data);

                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                lnFooter.setVisibility(View.GONE);
                                initData(data);
                                adapter.notifyDataSetChanged();
                                // If initData did not set nextPage, for example because parsing
                                // threw before reaching next_page_url, a page load puts its own
                                // link back so paging can retry.
                                if (showFooter && "".equals(nextPage))
                                    nextPage = link;
                            }
                        });

                    }
                };

                ConnectUtils.connectGetApiWithHeader(link, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }


    /**
     * Expects an object whose "data" field holds the item array under "data", the count under
     * "total" and the link under "next_page_url"; a missing key or malformed JSON lands in the
     * catch, which logs the exception and shows an error toast.
     */
    void initData(final String data) {
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject dataObj = obj.getJSONObject("data");


            JSONArray arraySharing = dataObj.getJSONArray("data");
            totalSharing = dataObj.getInt("total");

            // A total of 0 shows the no-results panel with the search message.
            if (totalSharing == 0) {
                lnNodata.setVisibility(View.VISIBLE);
                tvNodata.setText(rootActivity.getString(R.string.noDataSearch));
            } else
                lnNodata.setVisibility(View.GONE);

            nextPage = dataObj.getString("next_page_url");

            if (nextPage != null)
                Log.e("nextPage", "nextpage__" + nextPage);
            else
                Log.e("nextPage", "nextpage__isnull " + nextPage);


            for (int j = 0; j < arraySharing.length(); j++) {

                JSONObject sharingObj = arraySharing.getJSONObject(j);
                SharingModel sharingModel = new SharingModel();
                sharingModel.getDataFromJson(sharingObj, rootActivity);

                // Appending stops at the reported total; e.g. with total 25 and 20 rows already
                // held, a page of 10 adds only 5.
                if (listSharing.size() < totalSharing)
                    listSharing.add(sharingModel);

            }

            // The status is checked after the items are parsed, so only the log entry and the
            // toast depend on it.
            if (obj.getString("status").equalsIgnoreCase("success")) {
                logApi16.setStatus(LogActionName.SUCCESS);
                LogUtils.writeToFileLog(logApi16.convertToJson(), rootActivity);
            } else {
                logApi16.setStatus(LogActionName.ERROR);
                logApi16.setMessage(obj.getString("messages"));
                LogUtils.writeToFileLog(logApi16.convertToJson(), rootActivity);
                Utils.showErrToast(rootActivity);
            }
        } catch (Exception e) {
            logApi16.setStatus(LogActionName.EXCEPTION);
            logApi16.setMessage("fail 2 " + e.getMessage());
            logApi16.addException(e);
            LogUtils.writeToFileLog(logApi16.convertToJson(), rootActivity);
            Utils.showErrToast(rootActivity);
        }
    }

    /**
     * The adapter is notified here so the list view shows the emptied list at once.
     */
    public void clearListSharing() {
        listSharing.clear();
        // adapter is null until onCreateView has run.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


}

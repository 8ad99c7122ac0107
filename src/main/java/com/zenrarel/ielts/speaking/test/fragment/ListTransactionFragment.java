/*
 * Shows the user's transaction history as a paged list, loaded on demand from the backend. A pager
 * calls onLoadData, which fetches the first page only once the view exists and the list is empty;
 * otherwise it sets a flag that onCreateView replays. getListTransaction shows a full-screen or
 * footer spinner and sends an authorized GET from a new thread. The reply is handled on the UI
 * thread: initData appends items and stores the next page URL, which the scroll listener uses to
 * fetch more at the end of the list. Pull-to-refresh clears the list and reloads the first page.
 * Every request's outcome is written to the log file through LogUtils.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListTransactionAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TransactionModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTransactionFragment extends Fragment implements InteractPagerFragment {

    ListView lvTransaction;
    ListTransactionAdapter adapter;
    View rootView;
    HomeActivity rootActivity;
    /**
     * The latest values from onScroll, kept so that onScrollStateChanged can tell whether the last
     * row is on screen.
     */
    int firstItem, visibleItem, totalItem;
    SwipeRefreshLayout swipeContent;
    List<TransactionModel> mListTrans = new ArrayList<>();
    LinearLayout lnLoading, lnNodata, lnLoadingFooter;
    TextView tvNodata;
    /**
     * Holds next_page_url from the last reply. Empty or the text "null" means there are no more
     * pages, so load-more does nothing.
     */
    String nextPage = "";
    LogApiModel logApi;
    /**
     * isPendingLoadData remembers a load request made before the views existed.
     */
    boolean isViewCreated = false, isPendingLoadData = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;


    }

    @Override
    public void onLoadData() {
        // Runs only after initView has created the loading views, and only when the list is empty,
        // so a repeat call does not reload pages already shown.
        if (mListTrans.size() == 0 && isViewCreated) {
            isPendingLoadData = false;
            getListTransaction("https://app-backend.example/me/transection", false);
        }
        else
            isPendingLoadData = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        initView();
        isViewCreated = true;
        // Handles an onLoadData call that arrived before the view was created.
        if (isPendingLoadData)
            onLoadData();

        return rootView;
    }

    public void initView() {
        lvTransaction = rootView.findViewById(R.id.lvTransaction);
        lnLoading = rootView.findViewById(R.id.lnLoadingData);
        lnNodata = rootView.findViewById(R.id.lnNodata);
        tvNodata = rootView.findViewById(R.id.tvNodata);
        lnLoadingFooter = rootView.findViewById(R.id.lnLoadingDataFooter);
        adapter = new ListTransactionAdapter(rootActivity, mListTrans);
        swipeContent = rootView.findViewById(R.id.swipe_content);
        lvTransaction.setAdapter(adapter);
        tvNodata.setText(rootActivity.getString(R.string.noTransation));

        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor));

        lvTransaction.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, firstItem 10 + visibleItem 8 == totalItem 18 while idle means the
                // last row is visible.
                if (firstItem + visibleItem == totalItem && scrollState == SCROLL_STATE_IDLE) {   // load the next page once scrolled to the end
                    // A visible footer means a load-more request is still in flight, so a second
                    // request for the same page is not sent.
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")
                            && lnLoadingFooter.getVisibility() != View.VISIBLE)
                        getListTransaction(nextPage, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears at once so the fresh first page is not appended after old rows. The swipe
                // spinner stops immediately, and lnLoading shows progress until the reply arrives.
                mListTrans.clear();
                adapter.notifyDataSetChanged();
                getListTransaction("https://app-backend.example/me/transection", false);
                swipeContent.setRefreshing(false);
            }
        });
    }

    public void getListTransaction(String url, final boolean isLoadMore) {
        if (isLoadMore)
            lnLoadingFooter.setVisibility(View.VISIBLE);
        else
            lnLoading.setVisibility(View.VISIBLE);
        // Each request gets its own final LogApiModel, so its callbacks log against that request
        // even if a newer one has replaced the field.
        final LogApiModel logApi = this.logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.transection_history);
        logApi.addData(LogActionName.URL,url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail", "___fail ");
                                e.printStackTrace();
                                // Both spinners are hidden, because the callback does not know
                                // which one this request showed.
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail "+e.getMessage());
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        final String data = res.body().string();
                        Log.e("fail", "get transaction sucess " + data);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi.addData(LogActionName.RESPONSE,data);
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);

                                try {
                                    JSONObject mJsonObject = new JSONObject(data);
                                    String status_response = mJsonObject.getString("status");
                                    // On success the items are appended. Otherwise the server's
                                    // "messages" text is logged and shown in a dialog; if that key
                                    // is missing, getString throws and the catch below logs it.
                                    if (status_response.equalsIgnoreCase("success")){
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        // initData parses the same string again to pull out the
                                        // nested page object and its items.
                                        initData(data);
                                        adapter.notifyDataSetChanged();
                                    }
                                    else {
                                        logApi.setStatus(LogActionName.ERROR);
                                        logApi.setMessage(mJsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        rootActivity.showErrorDialog(mJsonObject.getString("messages"));

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.setMessage("fail 2 "+e.getMessage());
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);

                                }


                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));

            }
        }).start();
    }

    /**
     * Appends and never clears; clearing happens only on refresh, so load-more pages add to the
     * rows already shown. A parse error leaves earlier items in place, then the empty-state check
     * still runs.
     */
    public void initData(String data) {
        try {
            JSONObject mJsonObject = new JSONObject(data);
            JSONObject mJsonData = mJsonObject.getJSONObject("data");
            JSONArray mJsonArray = mJsonData.getJSONArray("data");
            // Read before the items, so nextPage changes even if a later element fails; if the key
            // is missing, nextPage keeps its old value.
            nextPage = mJsonData.getString("next_page_url");
            for (int i = 0; i < mJsonArray.length(); i++) {
                TransactionModel mTrans = new TransactionModel();
                mTrans.initDataFromJson(mJsonArray.getJSONObject(i));
                mListTrans.add(mTrans);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The no-data view follows the total list size, so an empty later page does not show it
        // while earlier rows are present.
        if (mListTrans.size() == 0)
            lnNodata.setVisibility(View.VISIBLE);
        else
            lnNodata.setVisibility(View.GONE);
    }


}

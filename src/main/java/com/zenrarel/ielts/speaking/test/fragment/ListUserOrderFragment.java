/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh inside HomeActivity.
 * onCreateView wires the views and listeners, loads the cached test options once, clears the list
 * and requests the first page. Scrolling to the end fetches the page named by nextPage, and a
 * refresh clears the list and starts over. getListOrder posts each result back to the UI thread,
 * appends parsed orders to listData (which the adapter reads directly) and switches the loading
 * and empty panels. A request counter lets only the most recently started request touch the views,
 * so a late response from an older request is dropped.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListUserOrderAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.OrderModel;
import com.zenrarel.ielts.speaking.test.model.TestOption;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * listData and listTestOption are the same list objects handed to the adapter, so they are changed
 * in place and then followed by notifyDataSetChanged instead of being replaced.
 */
public class ListUserOrderFragment extends Fragment {
    HomeActivity rootActivity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be HomeActivity, or this cast throws ClassCastException; every later UI,
        // logging and navigation call goes through this reference.
        rootActivity = (HomeActivity) context;
    }

    ListUserOrderAdapter adapter;
    SwipeRefreshLayout swipeContent;
    LinearLayout lnNodata, lnLoading;
    TextView tvNodata;

    List<OrderModel> listData = new ArrayList<>();
    List<TestOption> listTestOption = new ArrayList<>();
    /**
     * These hold the last values reported by onScroll, and onScrollStateChanged reads them to tell
     * whether the bottom row is on screen.
     */
    int firstItem;
    int visibleItem;
    int totalItem;

    /**
     * This holds the next page URL from the last successful response. It is empty before the first
     * load, and it is the text "null" when the server sends JSON null, because org.json's
     * getString turns null into that string.
     */
    String nextPage = "";
    LogApiModel logApi;
    /**
     * This is incremented for each request started; each callback compares its captured id with it
     * and does nothing if a newer request has begun.
     */
    int requestCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_user_order, container, false);
        ImageView imgLeftAction = view.findViewById(R.id.imgLeftAction);

        ListView lvListOrder= view.findViewById(R.id.lvListOrder);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        swipeContent = view.findViewById(R.id.swipe_content);
        tvTitle.setText(rootActivity.getString(R.string.myOrder));
        lnNodata = view.findViewById(R.id.lnNodata);
        lnLoading = view.findViewById(R.id.lnLoadingData);
        tvNodata = view.findViewById(R.id.tvNodata);
        tvNodata.setText(rootActivity.getString(R.string.noOrder));

        // The same color is passed four times so every phase of the refresh spinner uses it.
        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),getResources().getColor(R.color.baseColor),getResources().getColor(R.color.baseColor),getResources().getColor(R.color.baseColor));

        LogApiModel logApi = new LogApiModel(LogActionName.show_my_order);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        rootActivity.unlockSwipeMenu();
        rootActivity.showBanner();
        rootActivity.setIndexFragment(3);
        // Options are parsed only while the list is empty, so a second onCreateView on the same
        // instance does not append them again.
        if(listTestOption.size() == 0){
            getListTestOption();
        }
        adapter = new ListUserOrderAdapter(rootActivity, listData, listTestOption);

        lvListOrder.setAdapter(adapter);
        lvListOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utils.isOnline(rootActivity))
                    return;

                // position indexes listData directly, which matches the adapter because no header
                // views are added to this ListView.
                OrderModel order = listData.get(position);
                LogApiModel logApi = new LogApiModel(LogActionName.my_order_click_item);

                JSONObject jsData = new JSONObject();
                try {
                    jsData.put("orderId", order.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(jsData);


                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);

                rootActivity.changeFragment(OrderDetailFragmentFragment.newInstant(order.getId()));
            }
        });

        imgLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootActivity.showMenu();
            }
        });
        // listData survives between onCreateView calls on the same instance, so it is cleared
        // first; otherwise old rows would stay ahead of the new first page.
        listData.clear();
        getListOrder("https://speaking-app.example/api/v1/order/index");
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listData.clear();
                adapter.notifyDataSetChanged();
                getListOrder("https://speaking-app.example/api/v1/order/index");
                // The swipe spinner is hidden at once, and progress is shown instead by lnLoading,
                // which getListOrder makes visible.
                swipeContent.setRefreshing(false);
            }
        });

        lvListOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once scrolling stops at the end of the list
                if (firstItem + visibleItem == totalItem && scrollState == SCROLL_STATE_IDLE) {
                    // A visible lnLoading means a request is in flight, so this stops the same
                    // page from being requested twice. A blank or "null" nextPage means the last
                    // page was reached. Example: with 20 rows, the first visible at 14 and 6
                    // visible, 14 + 6 == 20, so stopping there loads more.
                    if (lnLoading.getVisibility() != View.VISIBLE && nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        getListOrder(nextPage);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;

            }
        });

        return view;
    }

    /**
     * Sends an authenticated GET for one page of orders and appends the results; callers clear
     * listData themselves when they want a fresh first page.
     */
    void getListOrder(String url) {
        lnLoading.setVisibility(View.VISIBLE);
        // Example: if a refresh starts while page 2 is loading, requestCount goes from 2 to 3, so
        // page 2's callback (id 2) returns without appending to the cleared list.
        final int requestId = ++requestCount;

        // One log entry per request collects the URL, then the response, status and message,
        // before it is written to the log file.
        logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.List_order_of_user);
        logApi.addData(LogActionName.URL, url);
        ConnectUtils.connectGetApiWithHeader(url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("fail", "___fail ");
                // View changes are posted to the UI thread instead of being made on the callback's
                // thread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestId != requestCount)
                            return;
                        lnLoading.setVisibility(View.GONE);
                        lnNodata.setVisibility(View.VISIBLE);
                        tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here on the callback thread and kept as a string for both
                // parsing and logging.
                final String dataString = response.body().string();
                logApi.addData(LogActionName.RESPONSE, dataString);
                Log.e("Sucess", "___Sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestId != requestCount)
                            return;
                        lnLoading.setVisibility(View.GONE);

                        try {
                            JSONObject jsData = new JSONObject(dataString);
                            // Only a status of "success" (any case) is read as data; any other
                            // status shows the server's messages text in the empty panel.
                            if (jsData.getString("status").equalsIgnoreCase("success")) {
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);

                                jsData = jsData.getJSONObject("data");
                                // The next page URL is stored before the rows are parsed, so a
                                // later scroll can use it even if a row fails to parse.
                                nextPage = jsData.getString("next_page_url");
                                JSONArray jsonArray = jsData.getJSONArray("data");
                                for(int i=0;i<jsonArray.length();i++){
                                    OrderModel order = new OrderModel();
                                    order.initDataFromJson(jsonArray.getJSONObject(i));
                                    listData.add(order);
                                }
                                adapter.notifyDataSetChanged();
                                // The empty panel reflects the whole accumulated list, not just
                                // this page.
                                if(listData.size() == 0)
                                    lnNodata.setVisibility(View.VISIBLE);
                                else
                                    lnNodata.setVisibility(View.GONE);
                            }else{
                                lnNodata.setVisibility(View.VISIBLE);
                                tvNodata.setText(jsData.getString("messages"));
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(jsData.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                            }
                        } catch (final Exception e) {
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lnNodata.setVisibility(View.VISIBLE);
                                    tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                                }
                            });
                            e.printStackTrace();
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2 " + e.getMessage());
                            logApi.addException(e);
                            LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Parses the JSON array cached by ShareUtils into listTestOption, which the adapter receives.
     * If the data is malformed, options parsed before the error stay in the list and the rest are
     * skipped.
     */
    public void getListTestOption(){
        String dataString = ShareUtils.getTestOption(rootActivity);
        try {
            JSONArray jsonArray = new JSONArray(dataString);
            for(int i=0;i< jsonArray.length();i++){
                TestOption option = new TestOption();
                option.initFromJson(jsonArray.getJSONObject(i));
                listTestOption.add(option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

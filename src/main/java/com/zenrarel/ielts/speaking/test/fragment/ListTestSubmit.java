/*
 * Shows the user's submitted tests as a paginated list fetched from the server. onCreateView
 * builds the views, wires the events, reports index 4 to HomeActivity and fetches the first page
 * when listData is empty. getListTestSubmit sends an authorized GET on a new thread. Its reply
 * handler runs on the UI thread, drops out-of-date replies, appends parsed TestModel rows and
 * stores next_page_url for the scroll listener's load-more. Swipe refresh clears the list and
 * reloads page one, and tapping a row opens SubmitTestDetailFragment for that test.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListTestSubmitAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.model.TestModel;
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

public class ListTestSubmit extends Fragment {
    HomeActivity rootActivity;
    View v;
    ListView lvListTest;
    LinearLayout lnLoading;
    SwipeRefreshLayout swipeContent;
    LinearLayout lnLoadingFooter;
    List<TestModel> listData = new ArrayList<>();
    ListTestSubmitAdapter adapter;
    String nextPage = "";
    int totalItem, firstItem, visibleItem;
    ImageView imgMenu;
    TextView tvTitle;
    int total;
    LinearLayout lnNodata;
    TextView tvNodata;
    int requestCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, since the cast throws otherwise. It provides the menu,
        // the fragment switching, the UI thread and the authorization context.
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_list_test_submit, container, false);
        initView();
        initEvent();
        rootActivity.setIndexFragment(4);
        // When the fragment instance comes back with rows still in listData, they are reused and
        // no request is sent.
        if (listData.size() == 0)
            getListTestSubmit("https://tests-app.example/api/v1/ielts-test/index", false);
        return v;
    }

    public void initView() {
        imgMenu = v.findViewById(R.id.imgLeftAction);
        tvTitle = v.findViewById(R.id.tvTitle);
        lnNodata = v.findViewById(R.id.lnNodata);
        tvNodata = v.findViewById(R.id.tvNodata);
        // The no-data text is set once here. The reply handler only toggles lnNodata and sets the
        // same string again.
        tvNodata.setText(rootActivity.getString(R.string.noTest));
        tvTitle.setText(rootActivity.getString(R.string.myTest));
        lvListTest = v.findViewById(R.id.lvLocalTest);
        lnLoading = v.findViewById(R.id.lnLoadingData);
        lnLoadingFooter = v.findViewById(R.id.lnLoadingDataFooter);
        swipeContent = v.findViewById(R.id.swipe_content);
        swipeContent.setColorSchemeColors(
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor));
        adapter = new ListTestSubmitAdapter(rootActivity, listData);
        lvListTest.setAdapter(adapter);
    }

    public void initEvent() {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootActivity.showMenu();
            }
        });
        lvListTest.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Next page only when the last row is visible, scrolling is idle, and
                // next_page_url was neither empty nor JSON null ("null").
                if ((firstItem + visibleItem == totalItem) && scrollState == SCROLL_STATE_IDLE && nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                    getListTestSubmit(nextPage, true);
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
                // The rows are cleared and the adapter is notified before the request, so old
                // tests disappear at once and the new first page is not appended after them.
                swipeContent.setRefreshing(false);
                listData.clear();
                adapter.notifyDataSetChanged();
                getListTestSubmit("https://tests-app.example/api/v1/ielts-test/index", false);
            }
        });

        lvListTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail fragment receives the TestModel object itself rather than an id, so
                // no second fetch is needed to open it.
                SubmitTestDetailFragment worksheetDetail = SubmitTestDetailFragment.newInstant(listData.get(position));
                rootActivity.changeFragment(worksheetDetail);
            }
        });
    }

    /**
     * Requests one page from url. isLoadMode chooses the footer loader, used for the next page,
     * over the full-screen loader used for the first page. Rows are always appended, so callers
     * that want a fresh list clear listData first. Clearing nextPage blocks further load-more
     * scrolls until this reply stores a new URL.
     */
    public void getListTestSubmit(String url, boolean isLoadMode) {
        nextPage = "";
        // The number is compared in the reply handler. For example, if a refresh starts request 3
        // while request 2 is in flight, the reply to request 2 sees 2 != 3 and adds nothing.
        final int requestNo = ++requestCount;
        if (isLoadMode) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
        } else {
            lnLoading.setVisibility(View.VISIBLE);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // A failure hides both loaders on the UI thread and leaves listData and
                        // nextPage as they are.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail", "___fail ");
                                e.printStackTrace();
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body string is read on the callback thread, and only the finished
                        // text is passed to the UI thread.
                        final String datareturn = response.body().string();
                        Log.e("tester", "tester " + datareturn);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replies to older requests return before touching the loaders or
                                // the list.
                                if (requestNo != requestCount) return;
                                try {
                                    lnLoading.setVisibility(View.GONE);
                                    lnLoadingFooter.setVisibility(View.GONE);
                                    JSONObject jsonRes = new JSONObject(datareturn);
                                    // With any status other than "success", only the loaders are
                                    // hidden. The list, nextPage and the no-data view stay as they
                                    // were.
                                    if (jsonRes.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject data = jsonRes.getJSONObject("data");
                                        JSONArray testArray = data.getJSONArray("data");
                                        // A JSON null here arrives as the text "null", which the
                                        // scroll listener treats as "no further page".
                                        nextPage = data.getString("next_page_url");
                                        total = data.getInt("total");

                                        for (int index = 0; index < testArray.length(); index++) {
                                            TestModel testModel = new TestModel();
                                            testModel.initDataFromJson(testArray.getJSONObject(index));
                                            // Items are appended in server order after any rows
                                            // from earlier pages.
                                            listData.add(testModel);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // This uses the items listed so far to show the
                                        // no-test message.
                                        if(listData.size()==0){
                                            lnNodata.setVisibility(View.VISIBLE);
                                            tvNodata.setText(rootActivity.getString(R.string.noTest));
                                        }else{
                                            lnNodata.setVisibility(View.GONE);
                                        }
                                    }

                                } catch (JSONException e) {
                                    // A parse error only prints the stack trace. Rows appended
                                    // before the error stay in listData, and the adapter is not
                                    // notified if the error came before that call.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };

                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

}

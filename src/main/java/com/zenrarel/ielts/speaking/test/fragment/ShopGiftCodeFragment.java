/*
 * Shows a list of gift codes that loads one page at a time from an authenticated GET endpoint, and
 * fetches the next page when the user scrolls to the bottom. getListGiftCode makes the call on a
 * new thread. Each callback moves to the UI thread through the host activity before it touches
 * views, loadingPage or the list. On success, initData appends the page to mListGiftCode and
 * stores the next page URL, and the adapter is then notified. Each request builds a LogApiModel
 * that is written to the file log with a success, error, fail or exception status.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ShopGiftCodeAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;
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

/**
 * Paged gift code list. mListGiftCode grows page by page, and nextPage holds the URL of the following
 * page.
 */
public class ShopGiftCodeFragment extends Fragment implements InteractPagerFragment {
    LinearLayout lnLoading;
    ListView lvGiftCode;
    LinearLayout lnNodata;
    List<GiftCodeModel> mListGiftCode = new ArrayList<>();
    ShopGiftCodeAdapter adapter;
    /**
     * firstItem, visibleItem and totalItem are copied on every onScroll call, so
     * onScrollStateChanged can tell whether the last row is on screen.
     */
    int firstItem;
    int visibleItem;
    int totalItem;
    /**
     * Empty until the first page arrives. The scroll listener treats null, empty and the text
     * "null" as meaning there is no further page; getString turns a JSON null next_page_url into
     * that text.
     */
    String nextPage = "";
    /**
     * True from the start of a request until its callback runs on the UI thread. It blocks a
     * second request in getListGiftCode and stops the scroll listener from starting one.
     */
    boolean loadingPage;
    View rootView;
    HomeActivity rootActivity;
    /**
     * Replaced on every request and shared with that request's callbacks, which add the response
     * and status before writing it to the log.
     */
    LogApiModel logApiGiftCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a HomeActivity. The callbacks need its
        // runOnUiThread and showErrorDialog.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onLoadData() {
        // Loads the first page only while nothing has been loaded yet, so returning to this page
        // keeps the rows already fetched.
        if (mListGiftCode.size() == 0) {
            getListGiftCode("https://app.example/api/v1/giftcode/index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        initView();
        // Same first-page check as onLoadData. If both run before the first response, the
        // loadingPage check in getListGiftCode drops the second call.
        if (mListGiftCode.size() == 0) {
            getListGiftCode("https://app.example/api/v1/giftcode/index");
        }
        // Records that the gift code screen was shown.
        String userAction = new LogApiModel(LogActionName.show_shop_gift_code).convertToJson();
        LogUtils.writeToFileLog(userAction, rootActivity);
        return rootView;
    }

    public void initView() {
        lvGiftCode = rootView.findViewById(R.id.lvTransaction);
        lnLoading = rootView.findViewById(R.id.lnLoadingData);
        lnNodata = rootView.findViewById(R.id.lnNodata);
        adapter = new ShopGiftCodeAdapter(rootActivity, mListGiftCode);
        lvGiftCode.setAdapter(adapter);
        lvGiftCode.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops (state 0 is SCROLL_STATE_IDLE), the last row is
                // visible and no request is running. For example, first 10 plus visible 5 equals
                // total 15, so the next page is requested.
                if ((firstItem + visibleItem == totalItem) && scrollState == 0 && !loadingPage) {
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        getListGiftCode(nextPage);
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
    }

    public void getListGiftCode(final String url) {
        // A call made while a page is loading is dropped, not queued.
        if (loadingPage)
            return;
        logApiGiftCode = new LogApiModel(LogActionName.CALL_API + LogActionName.danh_sach_gift_code);
        logApiGiftCode.addData(LogActionName.URL, url);
        // Set before the thread starts, so scroll events in the meantime cannot start another
        // request.
        loadingPage = true;
        lnLoading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        e.printStackTrace();
                        // Views and the shared fields are only changed on the UI thread.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag without changing nextPage means the next
                                // scroll to the bottom retries the same page.
                                loadingPage = false;
                                lnLoading.setVisibility(View.GONE);
                                logApiGiftCode.setStatus(LogActionName.FAIL);
                                logApiGiftCode.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApiGiftCode.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, before the work is posted to
                        // the UI thread.
                        final String dataString = response.body().string();
                        Log.e("data", "___Succes shop " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApiGiftCode.addData(LogActionName.RESPONSE, dataString);
                                loadingPage = false;
                                lnLoading.setVisibility(View.GONE);
                                try {
                                    JSONObject rootJson = new JSONObject(dataString);
                                    // A missing status throws JSONException and goes to the catch
                                    // below, which logs the error but shows no dialog.
                                    String status = rootJson.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        logApiGiftCode.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApiGiftCode.convertToJson(), rootActivity);
                                        // initData has to run before notifyDataSetChanged so the
                                        // adapter sees the appended rows.
                                        initData(dataString);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        logApiGiftCode.setStatus(LogActionName.ERROR);
                                        logApiGiftCode.setMessage(rootJson.getString("messages"));
                                        LogUtils.writeToFileLog(logApiGiftCode.convertToJson(), rootActivity);
                                        rootActivity.showErrorDialog(rootJson.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApiGiftCode.setStatus(LogActionName.EXCEPTION);
                                    logApiGiftCode.setMessage("fail 2 " + e.getMessage());
                                    logApiGiftCode.addException(e);
                                    LogUtils.writeToFileLog(logApiGiftCode.convertToJson(), rootActivity);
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
     * Appends one page to mListGiftCode, which is the same list the adapter shows, so the caller must
     * call notifyDataSetChanged afterwards. Expects data.data as an array and data.next_page_url.
     */
    public void initData(String response) {
        try {
            JSONObject rootObject = new JSONObject(response);
            JSONObject dataObject = rootObject.getJSONObject("data");
            JSONArray mArray = dataObject.getJSONArray("data");
            // Read before the loop. If one item fails to parse, the items before it stay in the
            // list and nextPage already points at the following page.
            nextPage = dataObject.getString("next_page_url");
            for (int i = 0; i < mArray.length(); i++) {
                GiftCodeModel model = new GiftCodeModel();
                model.initDataFromJson(mArray.getJSONObject(i));
                mListGiftCode.add(model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The no-data view is shown only when the whole list is still empty after this page;
        // nothing here hides it again.
        if (mListGiftCode.size() == 0) {
            lnNodata.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows the signed-in user's notifications as a paged list inside HomeActivity. Pages are fetched
 * on a background thread and appended to one shared list that backs the adapter. The first page
 * loads when the view is built with an empty list, pull-to-refresh clears the list and reloads the
 * first page, and scrolling to the bottom while idle loads the page named by nextPage. Tapping a
 * row logs the click, posts a mark-read request for that notification and passes its payload to
 * the activity for navigation. On destroy the activity's notification count is set to zero and an
 * empty mark-read request is posted.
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
import com.zenrarel.ielts.speaking.test.adapter.ListNotifyAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.NotifyModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNotifyFragment extends Fragment {
    /**
     * Set in onAttach by casting the context, so this fragment only works when hosted by a
     * HomeActivity; otherwise the cast throws ClassCastException.
     */
    HomeActivity rootActivity;
    View rootView;
    ImageView imgLeftAction;
    TextView tvTitle;
    ListView lvNotify;
    /**
     * The adapter holds this same list object, so it is cleared and appended in place and never
     * replaced; row positions from clicks index straight into it.
     */
    List<NotifyModel> listNotify = new ArrayList<>();
    ListNotifyAdapter adapter;
    LinearLayout lnNodata, lnLoading, lnLoadingFooter;
    TextView tvNodata;
    /**
     * Latest values reported by onScroll, read later by onScrollStateChanged to tell whether the
     * last row is on screen.
     */
    int firstItem, visibleItem, totalItem;
    SwipeRefreshLayout swipeContent;
    /**
     * Next-page URL taken from the last successful page; an empty string or the text null means
     * there is no further page to load.
     */
    String nextPage = "";
    /**
     * Log records for the current list request and the current mark-read request; their callbacks
     * add status, message and response before writing them to the log file.
     */
    LogApiModel logApi45, logApi46;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here because every later method, including network callbacks, calls back into the
        // host activity.
        rootActivity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_notify, container, false);
        initView();
        rootActivity.showBanner();
        rootActivity.setIndexFragment(9);
        rootActivity.unlockSwipeMenu();
        imgLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootActivity.showMenu();
            }
        });
        // Logged each time the view is created, including when it is rebuilt from the back stack.
        LogApiModel logApi = new LogApiModel(LogActionName.show_list_notify);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        return rootView;
    }

    public void initView() {
        imgLeftAction = rootView.findViewById(R.id.imgLeftAction);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        lvNotify = rootView.findViewById(R.id.lvNotify);
        tvTitle.setText(rootActivity.getApplication().getText(R.string.notification));
        lnNodata = rootView.findViewById(R.id.lnNodata);
        lnLoading = rootView.findViewById(R.id.lnLoadingData);
        tvNodata = rootView.findViewById(R.id.tvNodata);
        lnLoadingFooter = rootView.findViewById(R.id.lnLoadingDataFooter);
        swipeContent = rootView.findViewById(R.id.swipe_content);
        tvNodata.setText(rootActivity.getString(R.string.noNotify));
        // The same color is passed four times, so the refresh spinner cycles through one color
        // only.
        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor));

        // The adapter is built on the existing list, so items kept in the fragment instance
        // reappear when the view is recreated.
        adapter = new ListNotifyAdapter(rootActivity, listNotify);
        lvNotify.setAdapter(adapter);
        // Fetches the first page only when nothing is loaded; a view rebuilt for a fragment
        // instance that still holds items shows them without a new request.
        if (listNotify.size() == 0)
            getListNotify("https://api.example/me/notify/new", false);
        lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When offline, a tap does nothing at all: no log entry, no mark-read request and
                // no navigation.
                if (!Utils.isOnline(rootActivity))
                    return;
                LogApiModel logApi = new LogApiModel(LogActionName.list_notify_click_item);
                JSONObject dataObj = new JSONObject();
                try {
                    // The click is logged with the id of the tapped notification.
                    dataObj.put("notify_id", listNotify.get(i).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(dataObj);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

                // The mark-read request runs asynchronously and the redirect on the next line does
                // not wait for it; position i is passed so a success can update that same row.
                updateReadNotify("https://api.example/me/notify/mark-read", listNotify.get(i).getId(), i);
                rootActivity.redirectInApp(listNotify.get(i).getPayload());
            }
        });

        lvNotify.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires only when the last row is visible, scrolling has stopped and no footer
                // load is running. For example firstItem 10, visibleItem 5, totalItem 15 gives 10
                // + 5 == 15, so the next page is requested; the footer check stops a second
                // request while one is pending.
                if (firstItem + visibleItem == totalItem && i == SCROLL_STATE_IDLE && lnLoadingFooter.getVisibility() != View.VISIBLE) {
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase(""))
                        getListNotify(nextPage, true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                firstItem = i;
                visibleItem = i1;
                totalItem = i2;
            }
        });
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because initData appends; without it the first page would
                // be added after the old rows.
                listNotify.clear();
                adapter.notifyDataSetChanged();
                getListNotify("https://api.example/me/notify/new", false);
                // The swipe spinner is stopped at once, and the central loading view shown by
                // getListNotify shows progress instead.
                swipeContent.setRefreshing(false);
            }
        });
    }

    /**
     * Loads one page from url and appends it to listNotify. isLoadMore picks which spinner shows:
     * the list footer for a further page, the central panel for a first or refreshed load.
     */
    public void getListNotify(String url, boolean isLoadMore) {
        logApi45 = new LogApiModel(LogActionName.CALL_API + LogActionName.list_notify_New);
        logApi45.addData(LogActionName.URL, url);
        if (isLoadMore) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
        } else {
            lnLoading.setVisibility(View.VISIBLE);
        }
        // The request is started from a new thread. The callbacks may arrive off the UI thread, so
        // each one posts its view and list work through runOnUiThread.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                logApi45.setStatus(LogActionName.FAIL);
                                logApi45.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi45.convertToJson(), rootActivity);
                                // With no rows yet, the error goes into the empty-state panel;
                                // with rows already shown, they stay and the error appears in a
                                // dialog instead.
                                if(listNotify.size()==0){
                                    lnNodata.setVisibility(View.VISIBLE);
                                    tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                                }else
                                rootActivity.showErrorDialog(rootActivity.getString(R.string.errorMessage));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, before switching threads, and string() can
                        // consume it only once.
                        final String myResponse = response.body().string();
                        Log.e("fail", "___share sucess " + myResponse);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi45.addData(LogActionName.RESPONSE, myResponse);
                                // Both spinners are hidden whichever kind of load this was, before
                                // the response is parsed.
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(myResponse);
                                    // A missing status key makes getString throw JSONException,
                                    // which lands in the catch below rather than in the error
                                    // branch.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        logApi45.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi45.convertToJson(), rootActivity);
                                        // initData appends the new page and updates nextPage; the
                                        // adapter is notified afterwards so the list redraws once.
                                        initData(myResponse);
                                        adapter.notifyDataSetChanged();
                                        // Checked after appending, so an empty first page shows
                                        // the no-notification text, while an empty further page
                                        // leaves the existing rows visible.
                                        if(listNotify.size()==0) {
                                            lnNodata.setVisibility(View.VISIBLE);
                                            tvNodata.setText(rootActivity.getString(R.string.noNotify));
                                        } else
                                            lnNodata.setVisibility(View.GONE);
                                    } else {
                                        logApi45.setStatus(LogActionName.ERROR);
                                        // The server text under messages is logged and shown to
                                        // the user, in the panel or in a dialog depending on
                                        // whether rows exist.
                                        logApi45.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi45.convertToJson(), rootActivity);
                                        if(listNotify.size()==0){
                                            lnNodata.setVisibility(View.VISIBLE);
                                            tvNodata.setText(jsonObject.getString("messages"));
                                        }else
                                        rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // This block already runs on the UI thread, so runOnUiThread
                                    // runs the inner Runnable at once rather than posting it.
                                    rootActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listNotify.size()==0){
                                                lnNodata.setVisibility(View.VISIBLE);
                                                tvNodata.setText(rootActivity.getString(R.string.errorMessage));
                                            }else
                                            rootActivity.showErrorDialog(rootActivity.getString(R.string.errorMessage));
                                        }
                                    });
                                    // Malformed responses are logged with the exception attached,
                                    // after the user has been shown the generic error.
                                    logApi45.setStatus(LogActionName.EXCEPTION);
                                    logApi45.setMessage("fail 2 " + e.getMessage());
                                    logApi45.addException(e);
                                    LogUtils.writeToFileLog(logApi45.convertToJson(), rootActivity);
                                }
                            }
                        });
                    }
                };
                // A GET request carrying the stored authorization value as a header; the callback
                // above handles both outcomes.
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        });
        myThread.start();
    }

    /**
     * Parses data.data as the item array and data.next_page_url as the next page, appending one
     * NotifyModel per item. For example data with two items and a URL adds two rows and stores
     * that URL. The list is never cleared here.
     */
    public void initData(String myResponse) {
        try {
            JSONObject jsonObject = new JSONObject(myResponse);
            JSONObject dataObj = jsonObject.getJSONObject("data");
            JSONArray arrayItem = dataObj.getJSONArray("data");
            // Read before the loop, so if next_page_url is missing nothing is appended and
            // nextPage keeps its old value; a bad item stops the loop but keeps the items added
            // before it.
            nextPage = dataObj.getString("next_page_url");
            for (int i = 0; i < arrayItem.length(); i++) {
                NotifyModel obj = new NotifyModel();
                obj.initDataFromJson(arrayItem.getJSONObject(i), rootActivity);
                listNotify.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts notify_id as a form field to the mark-read URL. Only a success response changes the
     * local list, updating the row at position; failures and errors are logged only.
     */
    public void updateReadNotify(String url, String notifyId, int position) {
        logApi46 = new LogApiModel(LogActionName.CALL_API + LogActionName.mark_read);
        logApi46.addData(LogActionName.URL, url);
        logApi46.addData("notify_id", notifyId);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("notify_id", notifyId);
        ConnectUtils.connectApiWithHeader(formBuilder.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi46.setStatus(LogActionName.FAIL);
                        logApi46.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in getListNotify, the body is read once on the callback thread and parsed
                // later on the UI thread.
                final String myResponse = response.body().string();
                Log.e("fail", "___share sucess " + myResponse);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi46.addData(LogActionName.RESPONSE, myResponse);
                            JSONObject jsonObject = new JSONObject(myResponse);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi46.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                                // The model at the clicked position is updated and the list
                                // redrawn, so the row reflects the server change without reloading
                                // the page.
                                listNotify.get(position).setStatus(1);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A server-side error leaves the row unchanged and is recorded
                                // only in the log.
                                logApi46.setStatus(LogActionName.ERROR);
                                logApi46.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi46.setStatus(LogActionName.EXCEPTION);
                            logApi46.setMessage("fail 2 " + e.getMessage());
                            logApi46.addException(e);
                            LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity's notification count is set to zero at once, before the request below has
        // any result.
        rootActivity.setNotify(0);
        markReadAll("https://api.example/me/notify/mark-read");
    }

    /**
     * Posts to the same mark-read URL as updateReadNotify but with an empty form, so no notify_id
     * is sent. On success it sets the activity's notification count to zero again; other outcomes
     * are logged only.
     */
    public void markReadAll(String url) {
        // This replaces any log record a pending per-item mark-read call was still using, since
        // both methods share logApi46.
        logApi46 = new LogApiModel(LogActionName.CALL_API + LogActionName.mark_read);
        logApi46.addData(LogActionName.URL, url);
        // Built with no fields, which is the only difference in the request from the per-item
        // call.
        FormBody.Builder formBuilder = new FormBody.Builder();
        ConnectUtils.connectApiWithHeader(formBuilder.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi46.setStatus(LogActionName.FAIL);
                        logApi46.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.e("fail", "___share sucess " + myResponse);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi46.addData(LogActionName.RESPONSE, myResponse);
                            JSONObject jsonObject = new JSONObject(myResponse);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi46.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                                // Repeats the reset done in onDestroy, now that the server has
                                // reported success.
                                rootActivity.setNotify(0);
                            } else {
                                logApi46.setStatus(LogActionName.ERROR);
                                logApi46.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi46.setStatus(LogActionName.EXCEPTION);
                            logApi46.setMessage("fail 2 " + e.getMessage());
                            logApi46.addException(e);
                            LogUtils.writeToFileLog(logApi46.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }
}

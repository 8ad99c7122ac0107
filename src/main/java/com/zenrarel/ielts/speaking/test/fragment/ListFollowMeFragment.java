/*
 * Shows a paged list of the users who follow the current user, fetched from the follow-list API,
 * with search, pull-to-refresh and load-more at the bottom of the list. getListFollowMe is the
 * single loader. View creation, search, closing search and refresh each call it for a first page
 * after clearing the list, while the scroll listener passes the stored next-page URL so new items
 * are appended. Each call bumps requestId so only the newest request updates the list, and it
 * empties nextPage until the reply sets it, which keeps load-more from firing twice. Unfollow
 * events from the adapter post to the un-follow endpoint, and both follow and unfollow events
 * update the host activity's follower list and notify its following screen.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.net.Uri;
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
import com.zenrarel.ielts.speaking.test.adapter.ListFollowMeAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingHome;
import com.zenrarel.ielts.speaking.test.interact.InteractUnfollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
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

public class ListFollowMeFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; initView finds all child views in it, so it must be set
     * before initView runs.
     */
    View v;
    /**
     * Last values reported by onScroll: first visible position, visible count and total item
     * count, which the idle check uses to detect the end of the list.
     */
    int firstItem, visibleItem, totalItem;
    /**
     * Log records for the latest unfollow call and the latest list call; each new call replaces
     * the object in its field.
     */
    LogApiModel logApi77, logApi81;
    /**
     * Server-reported total from the latest successful page; it is static, so every instance of
     * this fragment shares it and it can be read without one.
     */
    public static int total;
    ListFollowMeAdapter adapter;
    LinearLayout lnLoading, lnLoadingFooter, lnNodata;
    TextView tvNodata;
    /**
     * Logged-in user, filled from shared storage in onCreateView; its id goes into every list URL.
     */
    UserModel userModel =new UserModel();
    ListView lvFollowme;
    HomeActivity rootActivity;
    /**
     * Backing list shared with the adapter; as a field it outlives view recreation, so
     * onCreateView skips the first load while it still has items.
     */
    List<UserModel> listFollowMe =new ArrayList<>();
    /**
     * URL of the latest first-page load, full or searched; pull-to-refresh reloads it.
     */
    String currentUrl ="";
    SwipeRefreshLayout swipeContent;
    /**
     * Next page URL from the server; it is emptied when any load starts, so the scroll listener
     * cannot start a second load while one is pending.
     */
    String nextPage ="";
    /**
     * Counter bumped once per load; a callback compares its captured value with this to tell
     * whether it is still the newest request.
     */
    int requestId;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment must be hosted by HomeActivity; any other host throws
        // ClassCastException here.
        rootActivity = (HomeActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v =inflater.inflate(R.layout.fragment_list_follow_me, container, false);
        // User data must be read before the initial load below, because the URL is built from the
        // user id.
        userModel.getDataFromShare(rootActivity);
        initView();
        initEvent();
        // Items kept from an earlier view are shown through the new adapter instead of being
        // fetched again.
        if (listFollowMe.size()==0)
            getListFollowMe("https://api-host.example/api/v1/user/follow/list?user_id="+userModel.getUserId(),false);
        return v;
    }

    public void initView(){
        lvFollowme = (ListView) v.findViewById(R.id.lvFollowme);
        lnNodata = (LinearLayout) v.findViewById(R.id.lnNodata);
        tvNodata = (TextView) v.findViewById(R.id.tvNodata);
        lnLoadingFooter = (LinearLayout) v.findViewById(R.id.lnLoadingDataFooter);
        lnLoading = (LinearLayout) v.findViewById(R.id.lnLoadingData);
        swipeContent = v.findViewById(R.id.swipe_content);
        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),getResources().getColor(R.color.baseColor),getResources().getColor(R.color.baseColor),getResources().getColor(R.color.baseColor));
        // interactUnfollow is set by a field initializer, so it already holds its listener when
        // the adapter receives it here.
        adapter =new ListFollowMeAdapter(rootActivity,listFollowMe,interactUnfollow);
        lvFollowme.setAdapter(adapter);
    }
    public void initEvent(){
        lvFollowme.setOnScrollListener(new AbsListView.OnScrollListener() {
            // With firstItem 10, visibleItem 5 and totalItem 15 the sum equals the total, so the
            // last row is on screen. The check also rejects the text "null", which org.json's
            // getString returns when next_page_url is JSON null.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // load the next page once scrolling stops at the end of the list
                if (firstItem+visibleItem == totalItem && i==SCROLL_STATE_IDLE && nextPage!=null
                        && !nextPage.equalsIgnoreCase("null")
                        &&!nextPage.equalsIgnoreCase(""))
                    getListFollowMe(nextPage,true);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                firstItem = i;
                visibleItem = i1;
                totalItem = i2;
            }
        });

        // Search events from the host activity restart the list: current items are cleared and a
        // first-page load fills it again.
        rootActivity.setInteractFollowerFragment(new InteractFollowerFragment() {
            @Override
            public void onSearching(String key) {
                listFollowMe.clear();
                adapter.notifyDataSetChanged();
                // Uri.encode escapes the search text for the query string, so a key such as "a b"
                // is sent as a%20b.
                getListFollowMe("https://api-host.example/api/v1/user/follow/list?user_id="+userModel.getUserId()+"&test_search="+Uri.encode(key),false);
            }

            @Override
            public void onCloseSearch() {
                listFollowMe.clear();
                adapter.notifyDataSetChanged();
                // Loading the unfiltered URL as a first page also makes it currentUrl again, so
                // later refreshes no longer apply the search.
                getListFollowMe("https://api-host.example/api/v1/user/follow/list?user_id="+userModel.getUserId(),false);

            }
        });
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listFollowMe.clear();
                adapter.notifyDataSetChanged();
                // Repeats the last first-page URL, full or searched.
                getListFollowMe(currentUrl,false);
                // The swipe spinner stops at once; the list's own loading view shows the reload's
                // progress.
                swipeContent.setRefreshing(false);
            }
        });
    }

    /**
     * Callbacks from adapter rows; in onUnfollow the position indexes listFollowMe, so it must be
     * a valid row.
     */
    InteractUnfollow interactUnfollow =new InteractUnfollow() {
        @Override
        public void onUnfollow(int position) {

            // The server request starts before the local lookup; listFollowMe is not changed here,
            // so the row is still at position for the comparison below.
            unFollowUser(position);
            int index =-1;
            // Finds the first follower entry with the same user id, compared ignoring case; if
            // none matches, index stays -1 and nothing is removed.
            for (int i=0;i<rootActivity.getListFollower().size();i++){
                if (rootActivity.getListFollower().get(i).getUserId().equalsIgnoreCase(listFollowMe.get(position).getUserId()))
                {
                    index =i;
                    break;
                }
            }
            if (index>=0)
                rootActivity.getListFollower().remove(index);
            // The following screen may not be registered, so it is notified only when the activity
            // holds one.
            InteractFollowingHome interactFollowingHome =rootActivity.getInteractFollowingHome();
            if (interactFollowingHome!=null)
                interactFollowingHome.onChangeFollow();
        }

        @Override
        public void onFollow(UserModel userModel) {
            // The followed user is appended as given, with no check for an entry that already has
            // its id.
            rootActivity.getListFollower().add(userModel);
            InteractFollowingHome interactFollowingHome =rootActivity.getInteractFollowingHome();
            if (interactFollowingHome!=null)
                interactFollowingHome.onChangeFollow();
        }
    };
    /**
     * Loads one page from url. With isLoadMore false it is a first page: it becomes currentUrl and
     * the full-screen loader shows. With true the footer loader shows instead. Results are
     * appended, so first-page callers clear listFollowMe beforehand.
     */
    public void getListFollowMe(String url, boolean isLoadMore){
        logApi81 =new LogApiModel(LogActionName.CALL_API+LogActionName.getListUserFollow);
        logApi81.addData(LogActionName.URL,url);
        if (!isLoadMore)
            this.currentUrl =url;
        // The captured value is compared with requestId in the callbacks so that replies to
        // replaced requests are ignored.
        final int request =++requestId;
        nextPage ="";
        if (isLoadMore)
            lnLoadingFooter.setVisibility(View.VISIBLE);
        else
            lnLoading.setVisibility(View.VISIBLE);
        // A worker thread only starts the request; every view change in the callbacks is posted
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback =new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail","___fail ");
                                e.printStackTrace();
                                // Loaders are hidden even for a replaced request, but only the
                                // newest request restores nextPage or shows the error dialog.
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                if (request==requestId) {
                                    if (isLoadMore)
                                        nextPage =url;
                                    rootActivity.showErrorDialog();
                                }
                                logApi81.setStatus(LogActionName.FAIL);
                                logApi81.setMessage("fail "+e.getMessage());
                                LogUtils.writeToFileLog(logApi81.convertToJson(),rootActivity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read into a string here, before the UI-thread hop, and
                        // only that string is passed on.
                        String dataString =response.body().string();
                        Log.e("hao", "hao "+dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response to a request that a newer one replaced is dropped.
                                if (request!=requestId)
                                    return;
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                try {
                                    logApi81.addData(LogActionName.RESPONSE,dataString);
                                    JSONObject jsonObject =new JSONObject(dataString);
                                    // Any status other than success only logs the server's
                                    // messages field; the list is unchanged and nextPage stays
                                    // empty, so no further pages load.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                                        logApi81.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi81.convertToJson(),rootActivity);
                                        JSONObject data =jsonObject.getJSONObject("data");
                                        JSONArray jsonArray =data.getJSONArray("data");
                                        // next_page_url drives the next load-more; the scroll
                                        // listener treats empty or "null" as no further page.
                                        nextPage =data.getString("next_page_url");
                                        total =data.getInt("total");
                                        // Each entry is parsed into a new UserModel and appended
                                        // after the items already shown.
                                        for (int i=0;i<jsonArray.length();i++){
                                            UserModel userModel =new UserModel();
                                            userModel.initDataFromJsonListFollowMe(rootActivity,jsonArray.getJSONObject(i));
                                            listFollowMe.add(userModel);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // The empty state is decided from the whole list, not
                                        // from this page's array alone.
                                        if (listFollowMe.size()==0){
                                            lnNodata.setVisibility(View.VISIBLE);
                                            tvNodata.setText(rootActivity.getString(R.string.no_follow_me));
                                        }else
                                            lnNodata.setVisibility(View.GONE);
                                    }else {
                                        logApi81.setStatus(LogActionName.ERROR);
                                        logApi81.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi81.convertToJson(),rootActivity);
                                    }
                                } catch (JSONException e) {
                                    // Parse failures, such as a missing status or data field, are
                                    // only logged and the list is left as it is.
                                    e.printStackTrace();
                                    logApi81.setStatus(LogActionName.EXCEPTION);
                                    logApi81.setMessage("fail 2 "+e.getMessage());
                                    logApi81.addException(e);
                                    LogUtils.writeToFileLog(logApi81.convertToJson(),rootActivity);
                                }
                            }
                        });
                    }
                };
                // The request carries the stored authorization value as its header.
                ConnectUtils.connectGetApiWithHeader(url,callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();


    }
    /**
     * Posts the follow_id of the row at position to the un-follow endpoint. The result only shows
     * a toast or an error dialog and writes a log entry; the list is not reloaded.
     */
    public void unFollowUser(int position){
        logApi77 =new LogApiModel(LogActionName.CALL_API+ LogActionName.unfollow);
        logApi77.addData(LogActionName.URL,"https://api-host.example/me/un-follow");
        logApi77.addData("follow_id", listFollowMe.get(position).getUserId());
        FormBody.Builder builder =new FormBody.Builder();
        builder.add("follow_id", listFollowMe.get(position).getUserId());
        ConnectUtils.connectApiWithHeader(builder.build(), "https://api-host.example/me/un-follow", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure shows the error dialog; onUnfollow has already updated
                        // the local follower list by then.
                        rootActivity.showErrorDialog();
                        logApi77.setStatus(LogActionName.FAIL);
                        logApi77.setMessage("fail "+e.getMessage());
                        LogUtils.writeToFileLog(logApi77.convertToJson(),rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String dataString =response.body().string();
                Log.e("fail","___share sucess "+dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi77.addData(LogActionName.RESPONSE,dataString);
                            JSONObject jsonObject =new JSONObject(dataString);
                            // A success status shows a short toast; other statuses are only
                            // logged.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")){
                                logApi77.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi77.convertToJson(),rootActivity);
                                Utils.showShortToast(rootActivity,"Unfollow successfully");
                            }else {
                                logApi77.setStatus(LogActionName.ERROR);
                                logApi77.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi77.convertToJson(),rootActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rootActivity.showErrorDialog();
                                }
                            });
                            logApi77.setStatus(LogActionName.EXCEPTION);
                            logApi77.setMessage("fail 2 "+e.getMessage());
                            logApi77.addException(e);
                            LogUtils.writeToFileLog(logApi77.convertToJson(),rootActivity);
                        }
                    }
                });
            }
        },ShareUtils.getAuthorization(rootActivity));
    }
}

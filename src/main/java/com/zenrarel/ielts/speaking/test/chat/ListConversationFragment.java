/*
 * Lists the user's chat conversations, loaded by an authorized GET request, with pull-to-refresh
 * starting again from the first page. getListConversation shows a loading indicator and runs the
 * request on a new thread. The response is read off the UI thread, then parsed on the UI thread,
 * where rows are appended to listConversation and the adapter built on that list is notified.
 * Tapping a row opens a detail dialog for that conversation's recipient id. The scroll listener
 * records the visible window so the idle handler can tell when the bottom is reached.
 */
package com.zenrarel.ielts.speaking.test.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractRefreshListData;
import com.zenrarel.ielts.speaking.test.model.ChatConversationModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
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

public class ListConversationFragment extends Fragment {
    HomeActivity rootActivity;
    View rootView;
    ListView lvListConversation;
    SwipeRefreshLayout swipeContent;
    LinearLayout lnLoading, lnLoadingFooter, lnNodata;
    ChatConversationAdapter adapter;
    /**
     * Filled from shared preferences in onCreateView, before the views and the first request.
     */
    UserModel userModel = new UserModel();
    /**
     * Rows are appended by each successful response and cleared only by pull-to-refresh. Because
     * this is a field, rows survive view recreation while the fragment instance is kept.
     */
    List<ChatConversationModel> listConversation = new ArrayList<>();
    String currentUrl = "";
    String nextPage = "";
    /**
     * The latest first-visible index, visible count and total count from onScroll, read when
     * scrolling settles.
     */
    int firstItem, visibleItem, totalItem;
    public static int total;
    TextView tvNodata;
    /**
     * Handed to every detail dialog. Its onRefresh body is empty, so calling it leaves this list
     * unchanged.
     */
    InteractRefreshListData interactRefreshListData = new InteractRefreshListData() {
        @Override
        public void onRefresh() {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads getActivity() rather than the context argument and casts it. A non-HomeActivity
        // host throws ClassCastException.
        rootActivity = (HomeActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_follow_me, container, false);
        userModel.getDataFromShare(rootActivity);
        initView();
        initEvent();
        // The first page is fetched only when the list is empty. A recreated view whose fragment
        // still holds rows makes no request.
        if (listConversation.size() == 0) {
            // false selects the full-screen loading indicator instead of the footer one.
            getListConversation(APIHelper.getListConverSation("0",1),false);
        }
        return rootView;
    }

    public void initView() {
        lvListConversation = (ListView) rootView.findViewById(R.id.lvFollowme);
        lnNodata = (LinearLayout) rootView.findViewById(R.id.lnNodata);
        tvNodata = (TextView) rootView.findViewById(R.id.tvNodata);
        lnLoadingFooter = (LinearLayout) rootView.findViewById(R.id.lnLoadingDataFooter);
        lnLoading = (LinearLayout) rootView.findViewById(R.id.lnLoadingData);
        swipeContent = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_content);
        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor));
        adapter = new ChatConversationAdapter(rootActivity, listConversation);
        lvListConversation.setAdapter(adapter);
    }

    public void initEvent() {
        lvListConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes listConversation directly, which lines up only while
                // the ListView has no header views.
                ChatConversationModel model = listConversation.get(i);

                ConversationDetailDialogFragment.newInstance(interactRefreshListData,model.getToUserId()).show(getFragmentManager(),null);
            }
        });

        lvListConversation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The bottom counts as reached when first + visible equals total and the scroll is
                // idle. For example, 10 + 5 == 15 with 15 rows. nextPage must also be non-null and
                // neither "null" nor "".
                if (firstItem + visibleItem == totalItem && i == SCROLL_STATE_IDLE) {
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null")) {
                        if (!nextPage.equalsIgnoreCase("")) {
                        }
                    }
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
                // Clearing and notifying before the request removes the old rows at once, because
                // the response only appends. The swipe spinner is stopped straight away, and the
                // full-screen indicator covers the wait.
                listConversation.clear();
                adapter.notifyDataSetChanged();
                getListConversation(APIHelper.getListConverSation("0",1),false);
                swipeContent.setRefreshing(false);
            }
        });

    }

    /**
     * Starts a request for url and appends its rows to listConversation. Each call resets nextPage
     * to "" and records url in currentUrl. isFooter chooses which loading indicator shows until
     * the callback hides both.
     */
    public void getListConversation(final String url, final boolean isFooter) {
        currentUrl = url;
        nextPage = "";
        if (isFooter) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
        } else {
            lnLoading.setVisibility(View.VISIBLE);
        }
        // The request is started from a fresh thread. Both callback branches post their view
        // changes through runOnUiThread, because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure both indicators are hidden and the list is left as it
                                // was, with no message to the user.
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string on the callback's thread, so only the
                        // finished string crosses to the UI thread.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                try {
                                    JSONObject jsonObject = new JSONObject(dataString);
                                    // Only a status of "success", in any letter case, adds rows.
                                    // Any other status only hides the indicators.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                        JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            try {
                                                ChatConversationModel model = new ChatConversationModel();
                                                // Each row is parsed in its own try, so a malformed
                                                // entry is skipped and the rest are still added.
                                                model.initDataFromJson(rootActivity, jsonArray.getJSONObject(i));
                                                listConversation.add(model);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // The empty state depends on this response's array length,
                                        // not on how many rows listConversation already holds.
                                        if (jsonArray.length() == 0) {
                                            lnNodata.setVisibility(View.VISIBLE);
                                            tvNodata.setText(rootActivity.getString(R.string.no_follow_me));
                                        } else {
                                            lnNodata.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                };
                // The stored authorization value is sent as a header together with the callback.
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }
}

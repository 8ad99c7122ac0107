/*
 * Shows the host activity's follower list in a ListView, with search by display name and an
 * unfollow action on each row. listSearch is the adapter's backing list: every filter or reset
 * clears it, refills it from the activity's full list, and then calls notifyDataSetChanged. An
 * unfollow posts the user's id to the backend, drops the user from the activity's list and
 * notifies the activity's other registered listeners. onAttach must run before onCreateView,
 * because the view setup reads the HomeActivity reference that onAttach stores.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListFollowOriginAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractFollowingFragment;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFollowFragment extends Fragment {

    View rootView;
    HomeActivity rootActivity;

    RelativeLayout lnHeader;
    ImageView imgMenu;
    ImageView imgSearch;
    ImageView imgClose;
    EditText edtSearch;
    LinearLayout lnNodata;
    TextView tvNodata;
    ListView lvFollow;

    RelativeLayout lnSearch;
    SwipeRefreshLayout swipeContent;

    TextView tvTitle;

    ListFollowOriginAdapter adapter;

    /**
     * The filtered view of the activity's follower list, shared by reference with the adapter. It
     * must be changed in place and never replaced, or the adapter would keep showing the old list.
     */
    List<UserModel> listSearch = new ArrayList<>();

    /**
     * Holds the log entry of the most recent unfollow request; the request callback uses its own
     * captured copy instead.
     */
    LogApiModel logApi;

    /**
     * Row callbacks from the adapter. Positions are indexes into listSearch, not into the
     * activity's full list.
     */
    InteractUnfollow interactUnfollow = new InteractUnfollow() {
        @Override
        public void onUnfollow(int position) {
            // This runs first because unFollowUser reads listSearch at this position, so it needs
            // the entry before any list is changed.
            unFollowUser(position);

            // Maps the filtered position to the full list by user id, ignoring case. For example,
            // row 2 of a filtered list might be the user at index 5 of the full list, and that is
            // the entry removed.
            int posistion = -1;
            for(int i=0;i<rootActivity.getListFollower().size();i++) {
                if(rootActivity.getListFollower().get(i).getUserId().equalsIgnoreCase(listSearch.get(position).getUserId())) {
                    posistion = i;
                    break;
                }
            }

            // -1 means no full-list entry has that id, so nothing is removed.
            if(posistion >= 0) {
                rootActivity.getListFollower().remove(posistion);
            }

            InteractFollowingHome interactFollowingHome = rootActivity.getInteractFollowingHome();
            if(interactFollowingHome != null) {
                interactFollowingHome.onChangeFollow();
            }

            InteractFollowerFragment interactFollowerFragment = rootActivity.getInteractFollowerFragment();
            if(interactFollowerFragment != null) {
                interactFollowerFragment.onCloseSearch();
            }
        }

        @Override
        public void onFollow(UserModel userModel) {
            // Appends without checking for duplicates, so the same user followed twice appears
            // twice.
            rootActivity.getListFollower().add(userModel);

            InteractFollowingHome interactFollowingHome = rootActivity.getInteractFollowingHome();
            if(interactFollowingHome != null) {
                interactFollowingHome.onChangeFollow();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_follow, container, false);
        initView();
        initEvent();

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_list_following).convertToJson(), rootActivity);

        return rootView;
    }

    public void initView() {
        lnHeader = (RelativeLayout) rootView.findViewById(R.id.header);
        imgMenu = (ImageView) rootView.findViewById(R.id.imgLeftAction);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        imgClose =(ImageView) rootView.findViewById(R.id.imgClose);
        edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        lnSearch = (RelativeLayout) rootView.findViewById(R.id.lnSearch);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        lnNodata = (LinearLayout) rootView.findViewById(R.id.lnNodata);
        tvNodata = (TextView) rootView.findViewById(R.id.tvNodata);
        lvFollow = (ListView) rootView.findViewById(R.id.lvFollower);
        swipeContent = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_content);

        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor),
                getResources().getColor(R.color.baseColor));

        lnSearch.setVisibility(View.GONE);
        lnHeader.setVisibility(View.GONE);

        // Fills the list only when it is empty. A filtered result therefore stays in place if the
        // view is created again for the same fragment instance.
        if(listSearch.size() == 0) {
            listSearch.addAll(rootActivity.getListFollower());
        }

        Log.e("listfollow", listSearch.size() + " hao");

        adapter = new ListFollowOriginAdapter(rootActivity, listSearch, interactUnfollow);
        lvFollow.setAdapter(adapter);

        // The count comes from the full list at view creation; later unfollows do not update the
        // title here.
        tvTitle.setText(rootActivity.getString(R.string.list_follower) + " (" + rootActivity.getListFollower().size() +")");

        // Only shows the empty state, and only when the full list is empty. A search that matches
        // nobody does not trigger it.
        if(rootActivity.getListFollower().size() == 0){
            lnNodata.setVisibility(View.VISIBLE);
            tvNodata.setText(rootActivity.getString(R.string.no_follower));
        }
    }

    public void initEvent() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgClose:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_following_click_close_search).convertToJson(), rootActivity);

                        lnSearch.setVisibility(View.GONE);
                        lnHeader.setVisibility(View.VISIBLE);
                        edtSearch.setText("");

                        Utils.hideSoftKeyBoard(rootActivity, edtSearch);
                        // Closing the search restores the full, unfiltered list.
                        listSearch.clear();
                        listSearch.addAll(rootActivity.getListFollower());

                        adapter.notifyDataSetChanged();
                        break;

                    case R.id.imgSearch:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.list_following_click_search).convertToJson(), rootActivity);

                        lnSearch.setVisibility(View.VISIBLE);
                        lnHeader.setVisibility(View.GONE);

                        //open_keyboard
                        edtSearch.requestFocus();
                        // Focus is requested first so the soft keyboard opens for the search box.
                        InputMethodManager imm = (InputMethodManager)
                                rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
                        //end open_keyboard
                        break;

                    case R.id.imgLeftAction:

                        rootActivity.showMenu();

                        break;
                }
            }
        };

        imgMenu.setOnClickListener(listener);
        imgSearch.setOnClickListener(listener);
        imgClose.setOnClickListener(listener);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = String.valueOf(s);

                // Matching is a lowercase substring test. Query "an" keeps "Anna" and "Dan" but
                // drops "Bob"; an empty query restores every entry.
                if(search.length() > 0) {
                    listSearch.clear();
                    for(int i=0; i<rootActivity.getListFollower().size(); i++) {
                        // The display name and the query are both lowercased before the contains
                        // check.
                        if(rootActivity.getListFollower().get(i).getDisplayName().toLowerCase().contains(search.toLowerCase())) {
                            listSearch.add(rootActivity.getListFollower().get(i));
                        }
                    }
                }else {
                    listSearch.clear();
                    listSearch.addAll(rootActivity.getListFollower());
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key re-runs the filter with a trimmed query. Unlike typing, a blank
                // query leaves the current list unchanged.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!edtSearch.getText().toString().trim().equalsIgnoreCase("")) {
                        listSearch.clear();
                        for(int i=0; i<rootActivity.getListFollower().size(); i++) {
                            if(rootActivity.getListFollower().get(i).getDisplayName().toLowerCase().contains(edtSearch.getText().toString().trim().toLowerCase())) {
                                listSearch.add(rootActivity.getListFollower().get(i));
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }

                }
                // Returns true for every action id, so this listener consumes all editor actions
                // from this field.
                return true;
            }
        });

        // Lets the activity filter or reset this list from outside. A new handler is registered
        // each time the view is created.
        rootActivity.setInteractFollowingFragment(new InteractFollowingFragment() {
            @Override
            public void onSearching(String search) {
                if(search.length() > 0) {
                    listSearch.clear();
                    for(int i=0; i<rootActivity.getListFollower().size(); i++) {
                        if(rootActivity.getListFollower().get(i).getDisplayName().toLowerCase().contains(search.toLowerCase())) {
                            listSearch.add(rootActivity.getListFollower().get(i));
                        }
                    }
                }else {
                    listSearch.clear();
                    listSearch.addAll(rootActivity.getListFollower());
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCloseSearch() {
                // Resets to the full list, the same as the close button but without changing any
                // views.
                listSearch.clear();
                listSearch.addAll(rootActivity.getListFollower());

                adapter.notifyDataSetChanged();
            }
        });

        // A pull only stops the spinner at once; no data is fetched here.
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContent.setRefreshing(false);
            }
        });
    }

    /**
     * position indexes listSearch and must be valid when this is called. The same follow_id goes
     * into both the log entry and the form body.
     */
    public void unFollowUser(int position) {
        // A local final copy, so the callback keeps this request's entry even if a later call
        // replaces the field.
        final LogApiModel logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.unfollow);
        this.logApi = logApi;
        logApi.addData(LogActionName.URL, "https://app-backend.example/me/un-follow");
        logApi.addData("follow_id", listSearch.get(position).getUserId());

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("follow_id", listSearch.get(position).getUserId());
        RequestBody requestBody = builder.build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The failure log and the error dialog are posted to the UI thread so they run
                // there whichever thread the callback arrives on.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string before switching threads, and it can be read only
                // once.
                String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);

                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi.addData(LogActionName.RESPONSE, dataString);

                            JSONObject jsonObject = new JSONObject(dataString);
                            // Success requires status equal to "success", ignoring case. A missing
                            // status key throws JSONException and goes to the catch below.
                            if(jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, "Unfollow successfully");
                            }else {
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2 " + ex.getMessage());
                            logApi.addException(ex);
                            LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                            rootActivity.showErrorDialog();
                        }
                    }
                });
            }
        };

        // Sends the form with the stored authorization header. Both outcomes reach only the
        // callback above; the local lists were already changed by the caller.
        ConnectUtils.connectApiWithHeader(requestBody, "https://app-backend.example/me/un-follow", callback, ShareUtils.getAuthorization(rootActivity));
    }
}

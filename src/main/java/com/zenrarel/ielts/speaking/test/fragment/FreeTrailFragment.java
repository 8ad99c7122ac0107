/*
 * Shows a paged list of shared test results from a top-trial endpoint, a panel for the current
 * user's own share, and a Send button that spends coins on a trial request. onCreateView builds
 * the views and wires listeners. Only when the in-memory list is empty does it start
 * getListSharing; otherwise it reuses the retained list and redraws the user panel. getListSharing
 * fetches off the UI thread, then on the UI thread hands the body to initData, which appends to
 * listSharing and sets nextPage, userShare and trialId before fillUserShare updates the panel.
 * sendSubmitTrial posts trialId and deducts the coin cost locally on success.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListSharingAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ExplainTrialServiceDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.model.TestOption;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, paging and userShare fields live on the instance, so they outlast a recreated view
 * while the same fragment instance is reused.
 */
public class FreeTrailFragment extends Fragment {
    /**
     * Set in onAttach and used by every view and network callback for context, stored data and
     * UI-thread posting.
     */
    HomeActivity rootActivity;

    RelativeLayout loadFooter, lnParent;
    LinearLayout lnLoading, lnLoadingFooter, lnNodata;
    TextView tvNodata;
    ListSharingAdapter adapter;
    ListView lvSocialSharing;
    ButtonFlat2 btnViewDetail, btnSendCoin;
    ImageView imgMenu, imgAvatar, imgClose, imgStar;
    TextView tvName, tvShareMessage, tvRating, tvUserShareTitle, tvPoint;
    SwipeRefreshLayout swipeContent;
    /**
     * Last positions reported by onScroll, read in onScrollStateChanged to tell that the last row
     * is on screen.
     */
    int firstItem, visibleItem, totalItem;
    CircleImageView btnFloat;
    /**
     * Backing list shared with the adapter; items are only appended, so each change is followed by
     * notifyDataSetChanged.
     */
    List<SharingModel> listSharing = new ArrayList<>();
    /**
     * totalSharing is the server's total count and caps how many items initData appends. trialId
     * comes from the "me" object, stays 0 until a response carries it, and is the only field sent
     * on submit.
     */
    int totalSharing, trialId = 0;
    /**
     * URL of the next page from the last response; empty, null or the text "null" means there is
     * no further page.
     */
    String nextPage = "";
    /**
     * Lets the panel open automatically only the first time a user share is filled in for this
     * instance.
     */
    boolean showedCongrat = false;
    UserModel user = new UserModel();
    /**
     * The current user's own share; null means none, which turns the floating button into an info
     * button.
     */
    SharingModel userShare = null;

    /**
     * Log records for the list call and the submit call, each replaced when its request starts and
     * filled in by that request's callbacks.
     */
    LogApiModel logApi69, logApi70;

    public FreeTrailFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        this.rootActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_free_trail, container, false);
        rootActivity.hideBanner();
        initView(rootView);
        initEvent();
        rootActivity.setIndexFragment(10);
        rootActivity.showBanner();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_free_trial).convertToJson(), rootActivity);
        // An empty list means no page has loaded yet, so page one is fetched. A retained list is
        // already held by the adapter made in initView, so only the user panel is rebound.
        if (listSharing.size() == 0) {
            getListSharing("https://service.example/api/v1/ielts-test/top-trial", false);
        } else {
            fillUserShare();
        }
        return rootView;
    }

    void initView(View rootView) {
        lnLoading = rootView.findViewById(R.id.lnLoadingData);
        lnNodata = rootView.findViewById(R.id.lnNodata);
        tvNodata = rootView.findViewById(R.id.tvNodata);
        imgAvatar = rootView.findViewById(R.id.imgAvatar);
        imgStar = rootView.findViewById(R.id.imgStartOrReview);
        tvRating = rootView.findViewById(R.id.tvRating);
        tvName = rootView.findViewById(R.id.tvUserName);
        tvShareMessage = rootView.findViewById(R.id.tvMessage);
        tvUserShareTitle = rootView.findViewById(R.id.tvShareTitle);
        swipeContent = rootView.findViewById(R.id.swipe_content);
        imgMenu = rootView.findViewById(R.id.imgLeftAction);
        lvSocialSharing = rootView.findViewById(R.id.lvSocialSharing);
        btnViewDetail = rootView.findViewById(R.id.btnViewDetail);
        btnSendCoin = rootView.findViewById(R.id.btnSend);
        lnParent = rootView.findViewById(R.id.lnParent);
        lnLoadingFooter = rootView.findViewById(R.id.lnLoadingDataFooter);
        loadFooter = rootView.findViewById(R.id.loadFooter);
        btnFloat = rootView.findViewById(R.id.buttonFloat);
        tvPoint = rootView.findViewById(R.id.tvPoint);
        // The label shows the coin cost read from ShareUtils; Integer.parseInt throws
        // NumberFormatException if that stored value is not an integer.
        btnSendCoin.setText("Send (" + Integer.parseInt(ShareUtils.getTrialServiceCoin(rootActivity)) + " C)");
        // Loads the user from stored data, so the balance shown here and checked on Send is the
        // saved one.
        user.getDataFromShare(rootActivity);
        tvPoint.setText(user.getTotalPoint() + " ");

        adapter = new ListSharingAdapter(rootActivity, listSharing);
        lvSocialSharing.setAdapter(adapter);

        // The same color is passed four times, so the refresh spinner uses a single color.
        swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor), getResources().getColor(R.color.baseColor));

        // Back press closes the user panel and returns false to the activity's handler; the
        // handler is cleared again in onDetach.
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                hideLnParent();
                return false;
            }

        });
    }

    void initEvent() {
        lvSocialSharing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with isCheck 0 open a detail screen, so the trailing entry initData
                // flags with 1 does nothing on tap. Offline taps also do nothing.
                if (listSharing.get(position).getIsCheck() == 0) {
                    if (Utils.isOnline(rootActivity)) {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.free_trial_click_item).convertToJson(), rootActivity);
                        rootActivity.changeFragment(SharingDetailFragment.newInstant(listSharing.get(position).getShareId()));
                    }

                }
            }
        });
        lvSocialSharing.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The footer's visibility acts as a guard, so a second idle event at the bottom while
            // a page loads does not start a duplicate request.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the list is scrolled to the end
                if (firstItem + visibleItem == totalItem && scrollState == SCROLL_STATE_IDLE && loadFooter.getVisibility() != View.VISIBLE) {
                    // The text "null" is tested as well as null, since nextPage is read with
                    // getString.
                    if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                        getListSharing(nextPage, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int mvisibleItem, int mtotalItem) {
                // Only records positions; whether to load is decided when scrolling stops.
                firstItem = firstVisibleItem;
                visibleItem = mvisibleItem;
                totalItem = mtotalItem;
            }
        });
        swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner; no data is reloaded.
                swipeContent.setRefreshing(false);
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the five views registered below, dispatched by view id.
                switch (v.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    case R.id.btnSend:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.free_trial_click_submit).convertToJson(), rootActivity);
                            // Compares the cached balance with the coin cost. For example, 3
                            // points against a cost of 5 shows a confirm dialog offering the coin
                            // screen instead of calling the API.
                            if (user.getTotalPoint() < Integer.parseInt(ShareUtils.getTrialServiceCoin(rootActivity))) {
                                ConfirmDialog.NewInstanst(rootActivity.getString(R.string.noCoinToSubmitTrial), new InteractConfirmDialog() {
                                    @Override
                                    public void onOkClick() {
                                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_not_enough_gold_free_trial_click_to_free_gold).convertToJson(), rootActivity);
                                        rootActivity.changeFragmentAndClearBackTrack(new MycoinFragment());
                                        rootActivity.clearAndGoFreecoin();
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_not_enough_gold_free_trail_cancel).convertToJson(), rootActivity);
                                    }
                                }).show(rootActivity.getSupportFragmentManager(), "");
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_not_enough_gold_free_trail).convertToJson(), rootActivity);
                            } else {
                                sendSubmitTrial("https://service.example/api/v1/order/submit-trial");
                            }
                        }
                        break;
                    case R.id.btnViewDetail:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.free_trial_click_view_detail).convertToJson(), rootActivity);
                            // Needs userShare from a loaded response; before that, the tap is only
                            // logged.
                            if (userShare != null) {
                                rootActivity.changeFragment(SharingDetailFragment.newInstant(userShare.getShareId()));
                                hideLnParent();
                            }
                        }
                        break;
                    case R.id.lnParent:
                        hideLnParent();
                        break;
                    case R.id.buttonFloat:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.free_trial_click_icon_i).convertToJson(), rootActivity);
                        // Without a user share the button opens the service explanation. With one
                        // it reopens the panel and hides itself until hideLnParent shows it again.
                        if (userShare == null) {
                            String trialServiceExplain = ShareUtils.getTrialServiceExplain(rootActivity);
                            new ExplainTrialServiceDialog();
                            ExplainTrialServiceDialog.newInstanst(trialServiceExplain).show(rootActivity.getSupportFragmentManager(), "");
                        } else {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.free_trial_show_test_chose).convertToJson(), rootActivity);
                            lnParent.setVisibility(View.VISIBLE);
                            rootActivity.setCheckShowTrial(true);
                            btnFloat.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        imgMenu.setOnClickListener(onClickListener);
        btnSendCoin.setOnClickListener(onClickListener);
        btnViewDetail.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
        btnFloat.setOnClickListener(onClickListener);
    }

    /**
     * Shows the full-screen loader for page one or the footer for later pages, then fetches on a
     * new thread. The footer's visibility is what the scroll listener checks.
     */
    void getListSharing(String url, boolean isLoadmore) {
        if (isLoadmore) {
            lnLoadingFooter.setVisibility(View.VISIBLE);
            loadFooter.setVisibility(View.VISIBLE);
        } else {
            lnLoading.setVisibility(View.VISIBLE);
        }

        //call api
        logApi69 = new LogApiModel(LogActionName.CALL_API + LogActionName.top_trail);
        logApi69.addData(LogActionName.URL, url);
        // Callbacks may arrive off the UI thread, so both branches post through runOnUiThread
        // before touching views.
        Thread thead = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        // Every loader is hidden, whichever one was shown, before the error dialog
                        // appears and the failure is logged.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoading.setVisibility(View.GONE);
                                lnLoadingFooter.setVisibility(View.GONE);
                                loadFooter.setVisibility(View.GONE);
                                rootActivity.showErrorDialog();
                                logApi69.setStatus(LogActionName.FAIL);
                                logApi69.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi69.convertToJson(), rootActivity);

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read here, off the UI thread, and only the resulting string
                        // is passed to the UI thread.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi69.addData(LogActionName.RESPONSE, dataString);

                                lnLoadingFooter.setVisibility(View.GONE);
                                loadFooter.setVisibility(View.GONE);

                                lnLoading.setVisibility(View.GONE);
                                // Order matters: initData must append items and set userShare
                                // before notifyDataSetChanged and fillUserShare read them.
                                initData(dataString);
                                adapter.notifyDataSetChanged();
                                fillUserShare();
                                // Also shown when initData hit an exception and appended nothing
                                // to an empty list.
                                if (listSharing.size() == 0) {
                                    lnNodata.setVisibility(View.VISIBLE);
                                    tvNodata.setText(rootActivity.getString(R.string.noFreeTrial));
                                }

                            }
                        });
                    }
                };


                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));

            }
        });
        thead.start();


    }

    void fillUserShare() {
        // Titles are matched on the test option; if none matches, the title text keeps its
        // previous value.
        List<TestOption> listTest = TestOption.getListTest(rootActivity);

        if (userShare != null) {
            if (!showedCongrat) {
                lnParent.setVisibility(View.VISIBLE);
                rootActivity.setCheckShowTrial(true);
                showedCongrat = true;
            }
            // The user's avatar replaces the info icon on the floating button, and the same image
            // fills the panel avatar below.
            Glide.with(rootActivity).load(userShare.getUserAvatar()).into(btnFloat);

            for (int i = 0; i < listTest.size(); i++) {
                if (userShare.getOption() == listTest.get(i).getTestOption()) {
                    tvUserShareTitle.setText(listTest.get(i).getTitle());
                    break;
                }
            }


            Glide.with(rootActivity).load(userShare.getUserAvatar()).into(imgAvatar);
            tvName.setText(userShare.getUserNane());
            tvShareMessage.setText(userShare.getMessage());
            // With no ratings, a fixed text and a grey star are shown instead of a value computed
            // from the grade.
            if (userShare.getNumOfRate() > 0) {
                double rate = userShare.getGrade();
                int whole = (int) rate;
                int tenths = (int) (rate * 10);
                // Truncates to one decimal rather than rounding, e.g. a grade of 4.37 gives whole 4
                // and tenths 43, so 43 - 40 = 3 and the text reads "4.3 of N".
                tvRating.setText(whole + "." + (tenths - whole * 10) + " " + rootActivity.getString(R.string.of) + " " + userShare.getNumOfRate());
                imgStar.setImageResource(R.drawable.ic_yellow_star);
            } else {
                tvRating.setText("0 Of 0");
                imgStar.setImageResource(R.drawable.ic_grey_star);
            }
        } else {
            // No share: close the panel and set the info icon, matching the click handler's branch
            // that opens the explanation dialog.
            hideLnParent();
            btnFloat.setImageResource(R.drawable.icon_info2);
        }
    }


    /**
     * Parses one page. The status only decides what is logged, and parsing goes on for error
     * responses too. Any exception ends parsing and is logged, and items appended before it stay
     * in the list.
     */
    void initData(final String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getString("status").equalsIgnoreCase("success")) {
                logApi69.setStatus(LogActionName.SUCCESS);
                LogUtils.writeToFileLog(logApi69.convertToJson(), rootActivity);
            } else {
                logApi69.setStatus(LogActionName.ERROR);
                logApi69.setMessage(object.getString("messages"));
                LogUtils.writeToFileLog(logApi69.convertToJson(), rootActivity);
            }

            JSONObject data1 = object.getJSONObject("data");
            JSONArray items = data1.getJSONArray("data");
            // getString gives the text "null" for a JSON null, which the scroll listener treats as
            // the last page.
            nextPage = data1.getString("next_page_url");
            totalSharing = data1.getInt("total");
            if (nextPage != null) {
                Log.e("nextPage", "nextpage__" + nextPage);
            } else {
                Log.e("nextPage", "nextpage__isnull " + nextPage);
            }

            // "me" is parsed only when present and not null. Otherwise userShare and trialId keep
            // their earlier values, so a later page without "me" does not clear them.
            if (object.has("me") && !object.getString("me").equalsIgnoreCase("null")) {
                userShare = new SharingModel();
                userShare.getDataFromJson(object.getJSONObject("me").getJSONObject("share"), rootActivity);
                trialId = object.getJSONObject("me").getInt("id");
            }
            for (int i = 0; i < items.length(); i++) {
                SharingModel model = new SharingModel();
                model.getDataFromJson(items.getJSONObject(i).getJSONObject("share"), rootActivity);
                // Items past totalSharing are dropped. For example, with a total of 25, 20 items
                // held and a page of 10, only 5 are added.
                if (listSharing.size() < totalSharing) {
                    listSharing.add(model);
                }
            }
            // all items loaded: append an extra entry flagged as checked
            if (listSharing.size() != 0) {
                // True only on the page that brings the count exactly to totalSharing. The extra
                // entry then makes the size exceed totalSharing, so later pages append nothing and
                // this block does not run again.
                if (listSharing.size() == totalSharing) {
                    SharingModel model = new SharingModel();
                    model.getDataFromJson(items.getJSONObject(items.length() - 1), rootActivity);
                    model.setIsCheck(1);
                    listSharing.add(model);
                }
            }

            Log.e("hao", totalSharing + " " + listSharing.size());
        } catch (Exception e) {
            logApi69.setStatus(LogActionName.EXCEPTION);
            logApi69.setMessage("fail 2 " + e.getMessage());
            logApi69.addException(e);
            LogUtils.writeToFileLog(logApi69.convertToJson(), rootActivity);
        }
    }

    /**
     * Sends trialId as a form field with the stored authorization. The full-screen loader stays up
     * until a callback hides it. ConnectUtils is called from the calling thread, not from a new
     * thread as in getListSharing.
     */
    public void sendSubmitTrial(String url) {

        logApi70 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit_trail);
        logApi70.addData(LogActionName.URL, url);
        logApi70.addData("trial_id", trialId + "");
        lnLoading.setVisibility(View.VISIBLE);
        RequestBody formBody = new FormBody.Builder()
                .add("trial_id", trialId + "")
                .build();

        Log.e("freetrial", trialId + " hao");
        ConnectUtils.connectApiWithHeader(formBody, url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lnLoading.setVisibility(View.GONE);
                        logApi70.setStatus(LogActionName.FAIL);
                        logApi70.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi70.convertToJson(), rootActivity);
                        Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi70.addData(LogActionName.RESPONSE, dataString);
                        lnLoading.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(dataString);
                            // On success, the coin cost is subtracted from the cached balance and
                            // saved, not reread from the server. For example, 12 points with a
                            // cost of 5 leave 7, which is shown in tvPoint and passed to the
                            // activity's menu. Send is hidden so it cannot be pressed again in
                            // this view.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi70.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi70.convertToJson(), rootActivity);
                                Toast.makeText(rootActivity, rootActivity.getString(R.string.submit_trial), Toast.LENGTH_SHORT).show();
                                hideLnParent();
                                btnSendCoin.setVisibility(View.GONE);
                                user.setTotalPoint(user.getTotalPoint() - Integer.parseInt(ShareUtils.getTrialServiceCoin(rootActivity)));
                                user.saveDataToShare(rootActivity);
                                tvPoint.setText(user.getTotalPoint() + " ");
                                rootActivity.updateMenu(user);
                            } else {
                                logApi70.setStatus(LogActionName.ERROR);
                                logApi70.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi70.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(object.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi70.setStatus(LogActionName.EXCEPTION);
                            logApi70.setMessage("fail 2 " + e.getMessage());
                            logApi70.addException(e);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                }
                            });
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Closes the panel, tells the activity it is closed, and shows the floating button; calling it
     * when the panel is already closed changes nothing visible.
     */
    public void hideLnParent() {
        lnParent.setVisibility(View.GONE);
        rootActivity.setCheckShowTrial(false);
        btnFloat.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the back handler set in initView, so the activity stops calling into this
        // fragment's views after it leaves.
        rootActivity.setOnBackPress(null);
    }
}

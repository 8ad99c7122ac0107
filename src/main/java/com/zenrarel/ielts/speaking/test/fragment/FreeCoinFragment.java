/*
 * Shows the screen of coin-earning tasks (daily luck card, watching an ad, liking a fan page,
 * sharing the app, a survey) and credits coins to the user. The event list is fetched from the
 * server once into mListEvents, and configFreecoin uses it to paint each row active or greyed and
 * to set the rd* flags that decide what a tap does. A finished task reaches updateUserCoin, which
 * posts the event name, hands the returned point total to myInterface and raises the local count
 * so a row greys out at its daily limit. The host must be a HomeActivity, and myInterface comes
 * only from newInstance.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractDailyLuck;
import com.zenrarel.ielts.speaking.test.interact.InteractGetFreeCoin;
import com.zenrarel.ielts.speaking.test.interact.InteractViewAdFreeCoin;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.EventsModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class FreeCoinFragment extends Fragment {
    /**
     * Root of the inflated layout; initView looks every child up from it, so it must be assigned
     * before initView runs.
     */
    View v;
    /**
     * Assigned in onAttach. The cast throws ClassCastException if the host activity is not a
     * HomeActivity. Every toast, string lookup, dialog and UI-thread hop in this class goes
     * through it.
     */
    HomeActivity rootActivity;
    LinearLayout lnDailyLuck, lnViewAds, lnLikeFb, lnShareApp, lnSurvey;
    TextView tvViewad, tvLikeFb, tvShareApp, tvSurvey;
    TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4, tvTitle5;
    /**
     * Becomes true only 4000 ms after shareApp opens the chooser. onResume sends the share credit
     * while it is true and then clears it.
     */
    boolean checkShare=false;
    /**
     * The rd* flags mark which rows are active. configFreecoin sets them, and updateUserCoin or
     * the daily luck callback clears them once a limit is reached. A tap on a row whose flag is
     * false only shows an explanatory toast.
     */
    boolean rdDailyCard =false;
    boolean rdViewAd =false;
    boolean rdLikeFb =false;
    boolean rdShareApp =false;
    boolean rdSurvey =false;
    /**
     * Passed to myInterface.onGetFreeCoin. It is cleared for share and like credits and set back
     * to true right after that call, so each change lasts for one credit only.
     */
    boolean showToast=true;

    /**
     * Event definitions from the server, with counts raised locally after each credit. While it is
     * non-empty, initData repaints from it instead of fetching again, for example when the view of
     * the same instance is recreated.
     */
    List<EventsModel> mListEvents=new ArrayList<>();
    /**
     * Set only by newInstance. An instance built any other way leaves it null, and updateUserCoin
     * calls it on every successful credit.
     */
    InteractGetFreeCoin myInterface;
    boolean isCompleteViewAds=false;
    /**
     * Recreated at the start of each updateUserCoin call and completed by that call's callbacks on
     * the UI thread before it is written to the log file.
     */
    LogApiModel logApiUpdateCoin;
    /**
     * Recreated by each getListEvents call and completed by its callbacks.
     */
    LogApiModel logApiGetEvents;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }
    /**
     * The interface is stored in a field rather than in the arguments Bundle.
     */
    public static FreeCoinFragment newInstance(InteractGetFreeCoin myInterface) {
        FreeCoinFragment fragment=new FreeCoinFragment();
        fragment.myInterface=myInterface;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(com.zenrarel.ielts.speaking.test.R.layout.fragment_freecoin, container, false);
        initView();
        initEvent();
        rootActivity.setIndexFragment(7);
        rootActivity.unlockSwipeMenu();
        initData();
        // The loading overlay is a static view owned by MycoinFragment. It is shown here and
        // hidden by the delayed task below, and also in onPause.
        MycoinFragment.rlLoading.setVisibility(View.VISIBLE);
        // A Handler built with no Looper binds to the calling thread's looper. onCreateView runs
        // on the main thread, so the delayed task can safely touch views.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initAd();
                MycoinFragment.rlLoading.setVisibility(View.GONE);
                MycoinFragment.checkLoad=1;
            }
        }, 2000);
        // A "screen shown" entry is logged each time the view is created.
        LogApiModel logApiModel=new LogApiModel(LogActionName.show_free_gold);
        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
        return v;
    }

    /**
     * Each id must exist in fragment_freecoin; a missing one leaves its field null and fails with
     * a NullPointerException in initEvent or configFreecoin.
     */
    public void initView(){
        lnDailyLuck = (LinearLayout) v.findViewById(R.id.lnDailyLuck);
        lnViewAds = (LinearLayout) v.findViewById(R.id.lnViewAd);
        lnLikeFb = (LinearLayout) v.findViewById(R.id.lnLikeFb);
        lnShareApp = (LinearLayout) v.findViewById(R.id.lnShareApp);
        lnSurvey = (LinearLayout) v.findViewById(R.id.lnSurvey);
        tvViewad = (TextView) v.findViewById(R.id.tvViewAd);
        tvLikeFb = (TextView) v.findViewById(R.id.tvLikeFb);
        tvShareApp = (TextView) v.findViewById(R.id.tvShareApp);
        tvSurvey = (TextView) v.findViewById(R.id.tvSurvey);
        tvTitle1 = (TextView) v.findViewById(R.id.tvTitle1);
        tvTitle2 = (TextView) v.findViewById(R.id.tvTitle2);
        tvTitle3 = (TextView) v.findViewById(R.id.tvTitle3);
        tvTitle4 = (TextView) v.findViewById(R.id.tvTitle4);
        tvTitle5= (TextView) v.findViewById(R.id.tvTitle5);
    }

    public void initEvent() {
        // One listener serves all five rows and dispatches on the tapped view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lnDailyLuck:
                        // The tap is logged even when the row is inactive.
                        LogApiModel logDailyLuck=new LogApiModel(LogActionName.free_gold_click_daily_luckcarnd);
                        LogUtils.writeToFileLog(logDailyLuck.convertToJson(),rootActivity);
                        if(rdDailyCard) {
                            // Called when the card dialog reports an opened card. Only the local
                            // count of the daily luck event is raised here; no coin request is
                            // sent from this class. Example: limit_day 1 and count 0 give count 1
                            // ≥ 1, so the row greys out and further taps only toast. A limit_day
                            // of 0 means unlimited, so the row never greys.
                            InteractDailyLuck interactDailyLuck = new InteractDailyLuck() {
                                @Override
                                public void onOpenCard() {
                                    for (int i = 0; i < mListEvents.size(); i++) {
                                        if (mListEvents.get(i).getAction_code().equalsIgnoreCase(rootActivity.getString(R.string.dailyLuck))) {
                                            mListEvents.get(i).setCount(mListEvents.get(i).getCount() + 1);
                                            if (mListEvents.get(i).getLimit_day() != 0 && mListEvents.get(i).getCount() >= mListEvents.get(i).getLimit_day()) {
                                                lnDailyLuck.setBackgroundResource(R.drawable.bg_freecoin);
                                                tvTitle1.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                                rdDailyCard = false;
                                            }
                                            // Stops at the first event whose action code matches.
                                            break;
                                        }
                                    }
                                }
                            };
                            // The dialog receives myInterface as well as the callback above and is
                            // shown through the activity's fragment manager, so it can be
                            // dismissed by back or by an outside tap.
                            DailyLuckCardFragment dailyLuckCardFragment = DailyLuckCardFragment.newInstance(myInterface, interactDailyLuck);
                            dailyLuckCardFragment.setCancelable(true);
                            dailyLuckCardFragment.show(rootActivity.getSupportFragmentManager(), "daily luck");
                        }else Utils.showShortToast(rootActivity,rootActivity.getString(R.string.use_daily_card));
                        break;

                    case R.id.lnViewAd:
                        LogApiModel logViewAd=new LogApiModel(LogActionName.free_gold_click_view_ad);
                        LogUtils.writeToFileLog(logViewAd.convertToJson(),rootActivity);
                        // The ad path needs both an active row and a connection. The coins are
                        // credited only when onReward fires, not when the ad is requested.
                        if(rdViewAd) {
                            if (rootActivity.checkInternet()) {
                                InteractViewAdFreeCoin interact = new InteractViewAdFreeCoin() {
                                    @Override
                                    public void onReward() {
                                        LogApiModel logApiModel=new LogApiModel(LogActionName.free_gold_complete_view_ad);
                                        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
                                        HomeActivity.sendFirebaseLog("FREE_COIN_COMPLETE_VIEW_ADS","");
                                        updateUserCoin("https://speaking-coach.example/api/v1/event/request", rootActivity.getString(R.string.viewAds));
                                    }
                                };
                                // The callback is registered on the activity before the ad is
                                // requested, so it is already in place when the activity reports a
                                // reward.
                                rootActivity.setInteractViewAdFreeCoin(interact);
                                HomeActivity.sendFirebaseLog("FREE_COIN_SHOW_ADS","");
                                showFullAd(true);
                            } else
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.checkInternet));
                        }else   Utils.showShortToast(rootActivity,rootActivity.getString(R.string.use_view_ad));
                        break;

                    case R.id.lnLikeFb:
                        // Offline taps on this row and the two rows below are dropped before
                        // logging, with no toast.
                        if (!Utils.isOnline(rootActivity)) {
                            break;
                        }
                        LogApiModel logLikeFb=new LogApiModel(LogActionName.free_gold_click_like_fb);
                        LogUtils.writeToFileLog(logLikeFb.convertToJson(),rootActivity);
                        if(rdLikeFb) {
                            likeFanpage();
                        }else Utils.showShortToast(rootActivity,rootActivity.getString(R.string.use_like_fb));
                        break;

                    case R.id.lnShareApp:
                        if (!Utils.isOnline(rootActivity)) {
                            break;
                        }
                        LogApiModel logShare=new LogApiModel(LogActionName.free_gold_click_share_app);
                        LogUtils.writeToFileLog(logShare.convertToJson(),rootActivity);
                        if (rdShareApp) {
                            shareApp();
                        }else Utils.showShortToast(rootActivity,rootActivity.getString(R.string.use_share));
                        break;

                    case R.id.lnSurvey:
                        if (!Utils.isOnline(rootActivity)) {
                            break;
                        }
                        LogApiModel logSurvey=new LogApiModel(LogActionName.free_gold_click_survey);
                        LogUtils.writeToFileLog(logSurvey.convertToJson(),rootActivity);
                        // rdSurvey changes only in configFreecoin or in updateUserCoin for the
                        // survey event name.
                        if(!rdSurvey){
                            Utils.showShortToast(rootActivity,rootActivity.getString(R.string.use_survey));
                        }
                        break;

                }
            }
        };
        lnDailyLuck.setOnClickListener(onClickListener);
        lnViewAds.setOnClickListener(onClickListener);
        lnLikeFb.setOnClickListener(onClickListener);
        lnShareApp.setOnClickListener(onClickListener);
        lnSurvey.setOnClickListener(onClickListener);
    }

    /**
     * Opens the fan page, then sends the like credit after a fixed 5000 ms delay, whatever happens
     * on the page.
     */
    public void likeFanpage() {
        try {
            // If no installed app handles this app-link scheme, startActivity throws
            // ActivityNotFoundException, and the catch falls back to the web address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345" )));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "https://www.facebook.com/123456789012345" )));
        }

        // Posted on the main looper, so the credit runs on the UI thread even if the fragment is
        // paused by then.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUserCoin("https://speaking-coach.example/api/v1/event/request",rootActivity.getString(R.string.likeFanpage));
            }
        },5000);

    }

    public void shareApp() {
        // The overlay shown here is hidden by onPause once the chooser covers the screen.
        MycoinFragment.rlLoading.setVisibility(View.VISIBLE);
        // Cleared first so that onResume cannot credit this share before the 4000 ms delay below
        // ends. Example: a return after 2 s finds checkShare false and sends nothing at that
        // moment.
        checkShare=false;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.zenrarel.ielts.speaking.test");
        // Started through the activity, so the result for REQUEST_SHARING is delivered to
        // HomeActivity rather than to this fragment.
        rootActivity.startActivityForResult(Intent.createChooser(sendIntent, "Apps"), UrlHelper.REQUEST_SHARING);
        // after the delay, returning to this fragment credits the share in onResume
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShare=true;
            }
        }, 4000);
    }

    /**
     * Posts one form field, event_name, with the stored authorization header. The activity's
     * loading indicator is shown first and hidden on both failure and response. All view and flag
     * work is moved to the UI thread through runOnUiThread, because OkHttp callbacks do not run on
     * the main thread.
     */
    public void updateUserCoin(String url, final String eventName) {
        logApiUpdateCoin=new LogApiModel(LogActionName.CALL_API+LogActionName.add_point_event);
        logApiUpdateCoin.addData(LogActionName.URL,url);
        logApiUpdateCoin.addData("event_name",eventName);
        rootActivity.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("event_name", eventName);
        RequestBody requestBody = builder.build();
        ConnectUtils.connectApiWithHeader(requestBody, url, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.e("fail", "___fail ");
                e.printStackTrace();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                        logApiUpdateCoin.setStatus(LogActionName.FAIL);
                        logApiUpdateCoin.setMessage("fail "+e.getMessage());
                        LogUtils.writeToFileLog(logApiUpdateCoin.convertToJson(),rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread because string() does blocking I/O and
                // can be consumed only once; the finished String is then passed to the UI thread.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess minh"+dataString);

                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApiUpdateCoin.addData(LogActionName.RESPONSE,dataString);
                        rootActivity.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // A success reply is read as
                            // {"status":"success","data":{"user_point":int,"messages":string}}.
                            // Any other status shows the top-level "messages" in an error dialog.
                            // A missing key throws JSONException and leads to the generic error
                            // dialog.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApiUpdateCoin.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApiUpdateCoin.convertToJson(),rootActivity);
                                jsonObject = jsonObject.getJSONObject("data");
                                int p = jsonObject.getInt("user_point");
                                final String messages = jsonObject.getString("messages");

                                // Share and like are greyed out after any successful credit,
                                // whatever their daily limit, and their coin toast is suppressed.
                                if (eventName.equalsIgnoreCase(rootActivity.getString(R.string.shareApp))) {
                                    lnShareApp.setBackgroundResource(R.drawable.bg_freecoin);
                                    tvTitle4.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                    rdShareApp=false;
                                    showToast=false;
                                }
                                if (eventName.equalsIgnoreCase(rootActivity.getString(R.string.likeFanpage))) {
                                    lnLikeFb.setBackgroundResource(R.drawable.bg_freecoin);
                                    tvTitle3.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                    rdLikeFb=false;
                                    showToast=false;
                                }
                                // p is the point total returned by the server. showToast goes back
                                // to true at once so that the next credit shows its toast by
                                // default.
                                myInterface.onGetFreeCoin(p, messages,showToast);
                                showToast=true;

                                // Mirrors the server count locally. Example: view_ad with
                                // limit_day 3 and count 2 becomes count 3, which reaches the
                                // limit, so the ad row greys out and rdViewAd becomes false. Only
                                // the first event whose action code matches is updated.
                                for(int i=0;i<mListEvents.size();i++){
                                    if(mListEvents.get(i).getAction_code().equalsIgnoreCase(eventName)){
                                        mListEvents.get(i).setCount(mListEvents.get(i).getCount()+1);
                                        Log.e("minh",eventName+mListEvents.get(i).getCount());
                                        if(mListEvents.get(i).getLimit_day()!=0&&mListEvents.get(i).getCount()>=mListEvents.get(i).getLimit_day()){
                                            //ẩn event
                                            if (eventName.equalsIgnoreCase(rootActivity.getString(R.string.likeFanpage))) {
                                                lnLikeFb.setBackgroundResource(R.drawable.bg_freecoin);
                                                tvTitle3.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                                rdLikeFb=false;
                                            }else  if(eventName.equalsIgnoreCase(rootActivity.getString(R.string.shareApp))){
                                                lnShareApp.setBackgroundResource(R.drawable.bg_freecoin);
                                                tvTitle4.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                                rdShareApp=false;
                                            }else  if(eventName.equalsIgnoreCase(rootActivity.getString(R.string.viewAds))){
                                                lnViewAds.setBackgroundResource(R.drawable.bg_freecoin);
                                                tvTitle2.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                                rdViewAd=false;
                                            }else  if(eventName.equalsIgnoreCase(rootActivity.getString(R.string.eventSurvey))){
                                                lnSurvey.setBackgroundResource(R.drawable.bg_freecoin);
                                                tvTitle5.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                                                rdSurvey=false;
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                logApiUpdateCoin.setStatus(LogActionName.ERROR);
                                logApiUpdateCoin.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApiUpdateCoin.convertToJson(),rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rootActivity.showErrorDialog();
                            logApiUpdateCoin.setStatus(LogActionName.EXCEPTION);
                            logApiUpdateCoin.setMessage("fail 2"+e.getMessage());
                            logApiUpdateCoin.addException(e);
                            LogUtils.writeToFileLog(logApiUpdateCoin.convertToJson(),rootActivity);
                        }
                    }
                });
            }

        }, ShareUtils.getAuthorization(rootActivity));
    }

    void initAd() {
    }

    /**
     * The ad is requested only when showAd is true.
     */
    public void showFullAd(boolean showAd){

        if(showAd) {
            rootActivity.showAds();
        }
    }

    private void loadRewardedVideoAd() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag after the request stops later resumes from crediting the same share
        // again.
        if(checkShare){
            updateUserCoin( "https://speaking-coach.example/api/v1/event/request", rootActivity.getString(R.string.shareApp));
            checkShare=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also hides the overlay from shareApp, since opening the chooser pauses this fragment.
        MycoinFragment.rlLoading.setVisibility(View.GONE);
    }

    /**
     * Fetches only while the list is empty, because getListEvents appends to mListEvents without
     * clearing it first; a non-empty list is repainted directly.
     */
    public void initData() {
        if(mListEvents.size()==0) {
            getListEvents("https://speaking-coach.example/me/point-events");
        }else {
            configFreecoin();
        }
    }

    /**
     * Builds the request on a new background thread. On success each element of "data" is parsed
     * into an EventsModel, appended, and the rows are painted. A failure is only logged: no dialog
     * is shown, the list stays empty, and the next initData tries again.
     */
    public void getListEvents(final String url){
        logApiGetEvents=new LogApiModel(LogActionName.CALL_API+LogActionName.danh_sach_event);
        logApiGetEvents.addData(LogActionName.URL,url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        // Logging is posted to the UI thread like the success path, because
                        // writeToFileLog receives the activity.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                Log.e("minh", "___load fail " );
                                logApiGetEvents.setStatus(LogActionName.FAIL);
                                logApiGetEvents.setMessage("fail "+e.getMessage());
                                LogUtils.writeToFileLog(logApiGetEvents.convertToJson(),rootActivity);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Read off the UI thread for the same reason as in updateUserCoin:
                        // string() blocks and consumes the body.
                        final String dataString = response.body().string();
                        Log.e("minh", "___share sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApiGetEvents.addData(LogActionName.RESPONSE,dataString);
                                    // A success reply is read as {"status":"success","data":[event
                                    // objects]}, and each object is handed to
                                    // EventsModel.initDataFromJson.
                                    JSONObject jsonObject = new JSONObject(dataString);
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        logApiGetEvents.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApiGetEvents.convertToJson(),rootActivity);
                                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                                        for(int i=0;i<jsonArray.length();i++){
                                            EventsModel eventsModel=new EventsModel();
                                            eventsModel.initDataFromJson(jsonArray.getJSONObject(i));
                                            mListEvents.add(eventsModel);
                                        }
                                        // Painting runs only after the whole array is parsed. A
                                        // JSONException part-way through leaves the events parsed
                                        // so far in the list without painting them.
                                        configFreecoin();
                                    } else {
                                        logApiGetEvents.setStatus(LogActionName.ERROR);
                                        logApiGetEvents.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApiGetEvents.convertToJson(),rootActivity);
                                        rootActivity.showErrorDialog(jsonObject.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    logApiGetEvents.setStatus(LogActionName.EXCEPTION);
                                    logApiGetEvents.setMessage("fail 2"+e.getMessage());
                                    logApiGetEvents.addException(e);
                                    LogUtils.writeToFileLog(logApiGetEvents.convertToJson(),rootActivity);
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
     * For each event whose action code matches one of the five string resources, the row is active
     * when limit_day is 0 (unlimited) or when hide is 0 and count < limit_day. Otherwise the row
     * is greyed and its flag cleared. Examples: limit 2, hide 0, count 1 gives an active row;
     * count 2 greys it; limit 5, hide 1, count 0 greys it; limit 0, hide 1 stays active because
     * the zero limit is tested first. A row with no matching event keeps its layout look, and its
     * flag stays false.
     */
    public void configFreecoin(){
        for(int i=0;i<mListEvents.size();i++){
            EventsModel eventsModel=mListEvents.get(i);
            if(eventsModel.getAction_code().equalsIgnoreCase(rootActivity.getString(R.string.dailyLuck))){
                if(eventsModel.getLimit_day()==0||(eventsModel.getHide()==0&&eventsModel.getCount()<eventsModel.getLimit_day())) {
                    lnDailyLuck.setBackgroundResource(R.drawable.bg_local_test_item);
                    tvTitle1.setTextColor(ContextCompat.getColor(rootActivity, R.color.black));
                    rdDailyCard = true;
                }else {
                    lnDailyLuck.setBackgroundResource(R.drawable.bg_freecoin);
                    tvTitle1.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                    rdDailyCard = false;
                }
            }
            if(eventsModel.getAction_code().equalsIgnoreCase(rootActivity.getString(R.string.viewAds))){
                // The label reads prefix, space, point_total, space and the coin word. The daily
                // luck row gets no such label.
                tvViewad.setText(rootActivity.getString(R.string.View_ad2)+" "+eventsModel.getPoint_total()+" "+rootActivity.getString(R.string.freecoin));
                if(eventsModel.getLimit_day()==0||(eventsModel.getHide()==0&&eventsModel.getCount()<eventsModel.getLimit_day())) {
                    lnViewAds.setBackgroundResource(R.drawable.bg_local_test_item);
                    tvTitle2.setTextColor(ContextCompat.getColor(rootActivity, R.color.black));
                    rdViewAd=true;
                }else {
                    lnViewAds.setBackgroundResource(R.drawable.bg_freecoin);
                    tvTitle2.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                    rdViewAd=false;
                }
            }
            if(eventsModel.getAction_code().equalsIgnoreCase(rootActivity.getString(R.string.likeFanpage))){
                tvLikeFb.setText(rootActivity.getString(R.string.like_fanpage2)+" "+eventsModel.getPoint_total()+" "+rootActivity.getString(R.string.freecoin));
                if(eventsModel.getLimit_day()==0||(eventsModel.getHide()==0&&eventsModel.getCount()<eventsModel.getLimit_day())) {
                    lnLikeFb.setBackgroundResource(R.drawable.bg_local_test_item);
                    tvTitle3.setTextColor(ContextCompat.getColor(rootActivity, R.color.black));
                    rdLikeFb=true;
                }else {
                    lnLikeFb.setBackgroundResource(R.drawable.bg_freecoin);
                    tvTitle3.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                    rdLikeFb=false;
                }
            }
            if(eventsModel.getAction_code().equalsIgnoreCase(rootActivity.getString(R.string.shareApp))){
                tvShareApp.setText(rootActivity.getString(R.string.share_app2)+" "+eventsModel.getPoint_total()+" "+rootActivity.getString(R.string.freecoin));
                if(eventsModel.getLimit_day()==0||(eventsModel.getHide()==0&&eventsModel.getCount()<eventsModel.getLimit_day())) {
                    lnShareApp.setBackgroundResource(R.drawable.bg_local_test_item);
                    tvTitle4.setTextColor(ContextCompat.getColor(rootActivity, R.color.black));
                    rdShareApp=true;
                }else {
                    lnShareApp.setBackgroundResource(R.drawable.bg_freecoin);
                    tvTitle4.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                    rdShareApp=false;
                }
            }
            if(eventsModel.getAction_code().equalsIgnoreCase(rootActivity.getString(R.string.eventSurvey))){
                tvSurvey.setText(rootActivity.getString(R.string.survey2)+" "+eventsModel.getPoint_total()+" "+rootActivity.getString(R.string.freecoin));
                if(eventsModel.getLimit_day()==0||(eventsModel.getHide()==0&&eventsModel.getCount()<eventsModel.getLimit_day())) {
                    lnSurvey.setBackgroundResource(R.drawable.bg_local_test_item);
                    tvTitle5.setTextColor(ContextCompat.getColor(rootActivity, R.color.black));
                    rdSurvey=true;
                }else {
                    lnSurvey.setBackgroundResource(R.drawable.bg_freecoin);
                    tvTitle5.setTextColor(ContextCompat.getColor(rootActivity, R.color.greyText));
                    rdSurvey=false;
                }
            }
        }
    }
}

/*
 * Drives the home screen where the user picks one of five speaking-test formats, and decides which
 * startup dialog to show when the screen is created. onCreateView loads the user from shared
 * storage, clears stale daily-mission counters, then walks a chain of dialog rules (rate app,
 * first deposit, premium warning, daily mission) before it binds views and click handlers. The
 * daily-mission list is fetched over the network on a worker thread and posted back to the UI
 * thread. Dialog flags and stored date strings in ShareUtils tie these methods together, so the
 * order of calls in onCreateView matters.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.chat.ConversationDetailDialogFragment;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.DailyMissionDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogFirstDepositDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogRateApp;
import com.zenrarel.ielts.speaking.test.dialog.HelloUserDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractRefreshListData;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.EventsModel;
import com.zenrarel.ielts.speaking.test.model.TestOption;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestOptionFragment extends Fragment {
    /**
     * Option rows and their title and description labels, bound in initView and filled by
     * initOption; row N shows entry N-1 of the test list.
     */
    LinearLayout lnOption1 , lnOption2 ,lnOption3 ,lnOption4 ,lnOption5 ;
    TextView tvDes1 , tvDes2 , tvDes3 , tvDes4  , tvDes5 ,tvTitle1 ,tvTitle2 ,tvTitle3 ,tvTitle4 ,tvTitle5 ;

    /**
     * Host activity, set in onAttach; every method here uses it for navigation, loading spinners
     * and shared storage, so nothing may run before attach.
     */
    HomeActivity rootActivity ;
    ImageView imgMenu ,imgNotify ,imgDailyMisson ,imgReportProblem;
    /**
     * Cached daily-mission events: once filled, showDialyMission reuses it instead of refetching,
     * and only getListEvents clears and refills it.
     */
    List<EventsModel> mListEvents=new ArrayList<>();
    /**
     * Scratch list holding every parsed event before the daily-mission codes are filtered into
     * mListEvents.
     */
    List<EventsModel> tempList=new ArrayList<>();
    UserModel userModel=new UserModel();
    /**
     * Set when the rate-app or first-deposit dialog path runs, so that onCreateView skips the
     * automatic daily-mission dialog on the same pass.
     */
    boolean isShowRateApp=false ,isShowFirstDeposit=false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // HomeActivity.
        rootActivity=(HomeActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_select_option, container, false);
        // The user is loaded first because resetDailyMission and the dialog rules below read its
        // id and flags.
        userModel.getDataFromShare(rootActivity);
        resetDailyMission();
        Log.e("firstshowguide",ShareUtils.getFirstShowGuide(rootActivity)+"");
        // The first time, the welcome dialog (it stores the value) takes the place of the chain below.
        if(ShareUtils.getFirstShowGuide(rootActivity)==0)
            new HelloUserDialog().show(rootActivity.getSupportFragmentManager(),"hello");
        // This brace-less if covers the whole VIP if/else that follows, including the
        // premium-warning else branch, so none of it runs while the guide value is still 0.
        if(ShareUtils.getFirstShowGuide(rootActivity)!=0)
        if (userModel.getMonthlyVip()> 7){
            // The stored rate-app time reads as the literal text "null" until something is saved,
            // so the first visit only records today and shows nothing.
            if(ShareUtils.getTimeShowRateApp(rootActivity).equalsIgnoreCase("null")){
                saveTimeRateApp();
            }else if(!ShareUtils.getIsDepositSuccess(rootActivity) && userModel.getFirstDeposit()==0){
                // isFirstInitHome is cleared right away, so the deposit offer appears at most once
                // per activity instance, not on every return to this screen.
                if(rootActivity.isFirstInitHome()){
                    rootActivity.setFirstInitHome(false);
                    showFirstDeposit();
                }
            }else if (ShareUtils.getShowRateAppSecondLogin(rootActivity)==0){
                Calendar cal = Calendar.getInstance();
                // Local date as year-month-day with no zero padding; Calendar months start at 0,
                // so one is added to give 1 to 12.
                String time=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.DATE);
                if (!time.equalsIgnoreCase(ShareUtils.getTimeShowRateApp(rootActivity))){
                    ShareUtils.saveShowRateAppSecondLogin(rootActivity,1);
                    showRateApp();
                }
            }else if(!ShareUtils.getIsRateApp(rootActivity)){
                autoShowRateApp();
            }
            // Only one startup dialog is wanted: the daily mission appears only when neither the
            // rate nor the deposit path set its flag.
            if(!isShowRateApp && !isShowFirstDeposit)
            autoShowDailyMission();

        }else {
            // Users at or below the VIP threshold get the premium warning instead, again only on
            // the first creation of the home screen.
            if(rootActivity.isFirstInitHome()){
                rootActivity.setFirstInitHome(false);
                rootActivity.showWarningPremiumVersion(false);
            }
        }


        // initView must run before initEvent and initOption, which use the view fields it assigns.
        initView(view);
        rootActivity.unlockSwipeMenu();
        rootActivity.showBanner();
        rootActivity.setIndexFragment(1);
        rootActivity.scrollUp();
        initEvent();
        initOption();
        // The mission icon switches to its plain variant only when all three per-user daily
        // counters read 2; any other value keeps the red icon.
        if((ShareUtils.getDailyComment(rootActivity,userModel.getUserId())==2) && (ShareUtils.getDailyFinishTest(rootActivity,userModel.getUserId())==2) && (ShareUtils.getDailyViewShare(rootActivity,userModel.getUserId())==2)){
            imgDailyMisson.setImageResource(R.drawable.ic_daily_misson);
        }else {
            imgDailyMisson.setImageResource(R.drawable.ic_daily_mission_red);
        }
        LogApiModel logApiModel=new LogApiModel(LogActionName.show_test_toption);
        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
        return view;
    }

    /**
     * Copies titles and descriptions into the five rows. A non-empty list is read at indices 0 to
     * 4, so it must hold at least five options; an empty list leaves the layout's default text.
     */
    void initOption(){
        List<TestOption> listOption=TestOption.getListTest(rootActivity);
        if (listOption.size() > 0) {
            tvTitle1.setText(listOption.get(0).getTitle());
            tvTitle2.setText(listOption.get(1).getTitle());
            tvTitle3.setText(listOption.get(2).getTitle());
            tvTitle4.setText(listOption.get(3).getTitle());
            tvTitle5.setText(listOption.get(4).getTitle());

            tvDes1.setText(listOption.get(0).getDescription());
            tvDes2.setText(listOption.get(1).getDescription());
            tvDes3.setText(listOption.get(2).getDescription());
            tvDes4.setText(listOption.get(3).getDescription());
            tvDes5.setText(listOption.get(4).getDescription());
        }
    }

    void initView(View view){
        imgMenu=view.findViewById(R.id.imgLeftAction);
        imgNotify=view.findViewById(R.id.imgRightAction);
        imgNotify.setVisibility(View.VISIBLE);
        imgReportProblem=view.findViewById(R.id.imgReportProblem);
        imgDailyMisson=view.findViewById(R.id.imgDailyMisson);

        // The mission icon is shown only when the user model allows daily missions; the same check
        // gates the mission dialog later.
        if(userModel.checkShowdailyMission()){
            imgDailyMisson.setVisibility(View.VISIBLE);
        }else {
            imgDailyMisson.setVisibility(View.GONE);
        }
        // With conversations enabled the report icon turns red when unread messages exist;
        // otherwise the red state comes from the stored red-notice flag, which likeFanpage sets to
        // 1.
        if(userModel.getShowConversation()==1){
            imgReportProblem.setVisibility(View.VISIBLE);
            if(userModel.getConversationMessage()>0){
                imgReportProblem.setImageResource(R.drawable.report_problem_red);

            }else {
                imgReportProblem.setImageResource(R.drawable.report_problem);

            }

        }else{
            if(ShareUtils.getShowRedNoty(rootActivity)==0){
                imgReportProblem.setImageResource(R.drawable.report_problem_red);
            }else {
                imgReportProblem.setImageResource(R.drawable.report_problem);
            }

            imgReportProblem.setVisibility(View.GONE);
        }

        imgReportProblem.setVisibility(View.VISIBLE);
        // The notification icon turns red whenever the activity reports a count above zero.
        if(rootActivity.getNotify()>0){
            imgNotify.setImageResource(R.mipmap.ic_notify_purple_red);
        }else {
            imgNotify.setImageResource(R.mipmap.ic_notify_purple);
        }

        lnOption1=view.findViewById(R.id.lnOption1);
        lnOption2=view.findViewById(R.id.lnOption2);
        lnOption3=view.findViewById(R.id.lnOption3);
        lnOption4=view.findViewById(R.id.lnOption4);
        lnOption5=view.findViewById(R.id.lnOption5);

        tvDes1=view.findViewById(R.id.tvDes1);
        tvDes2=view.findViewById(R.id.tvDes2);
        tvDes3=view.findViewById(R.id.tvDes3);
        tvDes4=view.findViewById(R.id.tvDes4);
        tvDes5=view.findViewById(R.id.tvDes5);

        tvTitle1=view.findViewById(R.id.tvTitle1);
        tvTitle2=view.findViewById(R.id.tvTitle2);
        tvTitle3=view.findViewById(R.id.tvTitle3);
        tvTitle4=view.findViewById(R.id.tvTitle4);
        tvTitle5=view.findViewById(R.id.tvTitle5);




    }

    /**
     * One shared listener routes every tap by view id; it must be attached after initView because
     * it uses the bound fields.
     */
    void initEvent(){
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.imgReportProblem:
                        if(Utils.isOnline(rootActivity)){
                            // An active chat socket opens the conversation dialog even when the
                            // user model has conversations turned off; with neither, the tap opens
                            // the external page instead.
                            if(Utils.isActiveSocketChat){
                                // The dialog receives interactRefreshListData so closing the
                                // conversation can clear the unread badge here.
                                ConversationDetailDialogFragment.newInstance(interactRefreshListData , "0").show(getFragmentManager() , null);

                            }else {
                                if(userModel.getShowConversation()==1){
                                    ConversationDetailDialogFragment.newInstance(interactRefreshListData , "0").show(getFragmentManager() , null);
                                }else {
                                    likeFanpage();
                                }
                            }
                        }
                        break;
                    case R.id.imgRightAction:
                        LogApiModel logApiModel=new LogApiModel(LogActionName.test_option_click_notify);
                        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
                        rootActivity.moveToNotify();
                        break;
                    case R.id.imgLeftAction:
                        rootActivity.showMenu();
                        break;
                    // Each test-format row does nothing while offline; online, it logs the chosen
                    // option id as text and swaps in the topic screen for that format.
                    case R.id.lnOption1:
                        if(Utils.isOnline(rootActivity)){
                            logActionClickItem(UrlHelper.OPTION_PART1+"");
                            rootActivity.changeFragment(TestTopicFragmentHome.newInstance(UrlHelper.OPTION_PART1));
                        }
                        break;
                    case R.id.lnOption2:
                        if(Utils.isOnline(rootActivity)){
                            logActionClickItem(UrlHelper.OPTION_PART2+"");
                            rootActivity.changeFragment(TestTopicFragmentHome.newInstance(UrlHelper.OPTION_PART2));
                        }
                        break;
                    case R.id.lnOption3:
                        if(Utils.isOnline(rootActivity)){
                            logActionClickItem(UrlHelper.OPTION_PART3+"");
                            rootActivity.changeFragment(TestTopicFragmentHome.newInstance(UrlHelper.OPTION_PART3));
                        }
                        break;
                    case R.id.lnOption4:
                        if(Utils.isOnline(rootActivity)){
                            logActionClickItem(UrlHelper.OPTION_PART2AND3+"");
                            rootActivity.changeFragment(TestTopicFragmentHome.newInstance(UrlHelper.OPTION_PART2AND3));
                        }
                        break;
                    case R.id.lnOption5:
                        if(Utils.isOnline(rootActivity)){
                            logActionClickItem(UrlHelper.OPTION_FULL+"");
                            rootActivity.changeFragment(TestTopicFragmentHome.newInstance(UrlHelper.OPTION_FULL));
                        }
                        break;
                    case R.id.imgDailyMisson:
                        if(Utils.isOnline(rootActivity)){
                            showDialyMission();
                        }


                        break;
                }
            }
        };
        imgMenu.setOnClickListener(onClickListener);
        imgNotify.setOnClickListener(onClickListener);
        lnOption1.setOnClickListener(onClickListener);
        lnOption2.setOnClickListener(onClickListener);
        lnOption3.setOnClickListener(onClickListener);
        lnOption4.setOnClickListener(onClickListener);
        lnOption5.setOnClickListener(onClickListener);
        imgDailyMisson.setOnClickListener(onClickListener);
        imgReportProblem.setOnClickListener(onClickListener);
    }

    /**
     * Clears the red report icon and records the red-notice flag as 1 so later views show the
     * plain icon. It opens the page through the app's custom URI scheme first; any exception, such
     * as no app handling that scheme, falls back to the web address.
     */
    public void likeFanpage(){
        imgReportProblem.setImageResource(R.drawable.report_problem);
        if(ShareUtils.getShowRedNoty(rootActivity)==0)
            ShareUtils.saveShowRedNoty(rootActivity,1);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000")));
        }catch (Exception e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/1000000000000000")));
        }

    }

    /**
     * Logs the tapped format as a JSON object with one key, test_option, holding the option id
     * passed in.
     */
    public void logActionClickItem(String nameItem){
        LogApiModel logApiModel=new LogApiModel(LogActionName.test_option_create_test);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("test_option",nameItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logApiModel.setData(jsonObject);
        LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
    }
    /**
     * Log record for the current event request, held in a field so the asynchronous callbacks can
     * complete and write it.
     */
    LogApiModel logApi63;
    /**
     * Clears the activity's mission list and shows the spinner, then runs the request on a new
     * thread. Each callback posts its work to the UI thread, and both success and failure hide the
     * spinner.
     */
    public void getListEvents(final String urlApi){
        rootActivity.getListDailyMission().clear();
        rootActivity.showLoading();
        logApi63=new LogApiModel(LogActionName.CALL_API+LogActionName.danh_sach_event);
        logApi63.addData(LogActionName.URL,urlApi);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback =new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                rootActivity.hideLoading();
                                Log.e("hao","___load fail ");
                                logApi63.setStatus(LogActionName.FAIL);
                                logApi63.setMessage("fail "+e.getMessage());
                                LogUtils.writeToFileLog(logApi63.convertToJson() , rootActivity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, before posting, so the UI
                        // thread does no network I/O.
                        final String dataString = response.body().string();
                        Log.e("hao" , "___share sucess "+dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi63.addData(LogActionName.RESPONSE,dataString);
                                    rootActivity.hideLoading();
                                    // The spinner is hidden before parsing, so a JSON error cannot
                                    // leave it showing.
                                    JSONObject jsonObject= new JSONObject(dataString);

                                    // A response without a status field makes getString throw,
                                    // which lands in the JSONException branch below.
                                    if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                          logApi63.setStatus(LogActionName.SUCCESS);
                                          LogUtils.writeToFileLog(logApi63.convertToJson() , rootActivity);
                                         JSONArray jsonArray=jsonObject.getJSONArray("data");
                                          tempList.clear();
                                          mListEvents.clear();
                                          rootActivity.getListDailyMission().clear();
                                          for (int i=0;i<jsonArray.length();i++){
                                              EventsModel eventsModel=new EventsModel();
                                              eventsModel.initDataFromJson(jsonArray.getJSONObject(i));
                                              tempList.add(eventsModel);
                                          }

                                          // The filter walks backwards, so kept events come out in
                                          // reverse server order: data A(daily_comment), B(other),
                                          // C(daily_view_share) gives mListEvents C, A. Only the
                                          // three daily action codes are kept, and the activity's
                                          // list gets the same entries.
                                          for(int h=tempList.size()-1;h>=0;h--){
                                              String actionCode=tempList.get(h).getAction_code();
                                              if(actionCode.equalsIgnoreCase("daily_comment") || actionCode.equalsIgnoreCase("daily_test_finish") || actionCode.equalsIgnoreCase("daily_view_share")){
                                                   mListEvents.add(tempList.get(h));
                                                   rootActivity.getListDailyMission().add(tempList.get(h));
                                              }
                                          }
                                          // Once the list is filled, the dialog opens straight
                                          // from here; showDialyMission relies on this when it
                                          // fetches.
                                          if(userModel.checkShowdailyMission()){
                                              DailyMissionDialog dailyMissionDialog=DailyMissionDialog.newInstance(mListEvents,false, null);
                                              dailyMissionDialog.setCancelable(true);
                                              dailyMissionDialog.show(rootActivity.getSupportFragmentManager(),"null");
                                          }
                                    }else {
                                        logApi63.setStatus(LogActionName.ERROR);
                                        // On a non-success status the server's messages field is
                                        // logged and the cache stays empty, so the next
                                        // showDialyMission tries again.
                                        logApi63.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi63.convertToJson() , rootActivity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApi63.setStatus(LogActionName.EXCEPTION);
                                    logApi63.setMessage("fail 2 "+e.getMessage());
                                    logApi63.addException(e);
                                    LogUtils.writeToFileLog(logApi63.convertToJson() , rootActivity);
                                }



                            }
                        });

                    }
                };
                ConnectUtils.connectGetApiWithHeader(urlApi,callback,ShareUtils.getAuthorization(rootActivity));
            }
        }).start();


    }
    /**
     * Shows the mission dialog when no date is stored or a completed mission was flagged; both
     * reset the flag and store today. Otherwise it compares today with the stored date field by
     * field, and any exception is swallowed.
     */
    public void autoShowDailyMission(){
        try {
            Calendar cal = Calendar.getInstance();
            String time=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.DATE);
            boolean isMonth=false,isYear=false;
            if(ShareUtils.getDate(rootActivity).equalsIgnoreCase("") || Utils.isShowMissonComplete){
                //save date
                Utils.isShowMissonComplete=false;
                showDialyMission();
                // The stored date goes through Utils.getSeverTimeFromLocalTime, the same
                // conversion used for today below and in resetDailyMission, so the strings are
                // comparable.
                ShareUtils.saveDate(rootActivity,Utils.getSeverTimeFromLocalTime(time));
            }else {
                String timeSeve=ShareUtils.getDate(rootActivity);
                String[] dateArray=Utils.getSeverTimeFromLocalTime(time).split("-");
                String year=dateArray[0];
                String month=dateArray[1];
                String date=dateArray[2];
                //compare
                String[] savedDateArray=timeSeve.split("-");
                String yearSave=savedDateArray[0];
                String monthSave=savedDateArray[1];
                String dateSave=savedDateArray[2];
                // The differences are taken per field, not as elapsed days: only when year and
                // month differences are not positive does the day difference count.
                int yearX=Integer.parseInt(year)-Integer.parseInt(yearSave);
                int monthX=Integer.parseInt(month)-Integer.parseInt(monthSave);
                int dateX=Integer.parseInt(date)-Integer.parseInt(dateSave);

                if(yearX>0){
                    isYear=true;
                    showDialyMission();

                }
                // isYear and isMonth stop a second showDialyMission call in the same pass once a
                // larger field has already triggered it.
                if (monthX>0 && !isYear){
                    isMonth=true;
                    showDialyMission();
                }

                // The day rule needs a gap above two: stored day 5 and today 8 gives dateX 3 and
                // shows the dialog, while today 7 gives 2 and does not.
                if(dateX>2 && !isMonth && !isYear){
                    showDialyMission();
                }

                Log.e("hao",yearX +" " +monthX +" "+dateX);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Called before any dialog logic so a new day starts with zeroed counters: when today's
     * converted date differs from the stored one, the three per-user counters reset to 0 and the
     * stored test option to empty.
     */
    public void resetDailyMission(){
        Calendar cal = Calendar.getInstance();
        String time=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.DATE);
        String timeSeve=ShareUtils.getDate(rootActivity);
        time=Utils.getSeverTimeFromLocalTime(time);
        if(!time.equalsIgnoreCase(timeSeve)){
            ShareUtils.saveDailyViewShare(rootActivity,0,userModel.getUserId());
            ShareUtils.saveDailyFinishTest(rootActivity,0,userModel.getUserId());
            ShareUtils.saveDailyComment(rootActivity,0,userModel.getUserId());
            ShareUtils.saveDailyTestOption(rootActivity,"",userModel.getUserId());
        }
    }


    /**
     * With an empty cache it fetches, and getListEvents opens the dialog itself on success; with a
     * filled cache it opens at once. Either way the dialog appears only if the user model allows
     * daily missions.
     */
    public void showDialyMission(){

        if(mListEvents.size()==0){  // Get events and show dialog
                getListEvents("https://api.example/me/point-events");
        }else {
                if(userModel.checkShowdailyMission()){
                    DailyMissionDialog dailyMissionDialog=DailyMissionDialog.newInstance(mListEvents,false, null);
                    dailyMissionDialog.setCancelable(true);
                    dailyMissionDialog.show(rootActivity.getSupportFragmentManager(),"null");
                }
        }
    }

    /**
     * Stores today's local date string as the rate-app time, writing only when it differs from
     * what is stored.
     */
    public void saveTimeRateApp(){
        Calendar cal = Calendar.getInstance();
        String time=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.DATE);
            if(!time.equalsIgnoreCase(ShareUtils.getTimeShowRateApp(rootActivity))){
                ShareUtils.saveTimeShowRateApp(rootActivity,time);
            }
    }
    /**
     * The flag is set before the rated check, so it is true even when the user has already rated
     * and no dialog appears.
     */
    public void showRateApp(){
        isShowRateApp=true;
        if(!ShareUtils.getIsRateApp(rootActivity)){
            DialogRateApp dialogRateApp=new DialogRateApp();
            dialogRateApp.setCancelable(true);
            dialogRateApp.show(rootActivity.getSupportFragmentManager(),"");
        }
    }

    /**
     * Called back by the conversation dialog: it zeroes the unread count, saves and reloads the
     * user model so both agree, and resets the report icon to plain.
     */
    InteractRefreshListData interactRefreshListData =new InteractRefreshListData() {
        @Override
        public void onRefresh() {
            userModel.setConversationMessage(0);
            userModel.saveDataToShare(rootActivity);
            userModel.getDataFromShare(rootActivity);
            imgReportProblem.setImageResource(R.drawable.report_problem);
        }
    };
    /**
     * Uses the same field-by-field rule as autoShowDailyMission on the stored rate-app time,
     * showing the rate dialog for a later year, a later month, or a day gap above two. Unlike that
     * method it has no try/catch, so a stored value that does not split into three numeric parts
     * throws.
     */
    public void autoShowRateApp(){
            Calendar cal = Calendar.getInstance();
            String time=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.DATE);
            boolean isMonth=false,isYear=false;
                String timeSeve=ShareUtils.getTimeShowRateApp(rootActivity);
                String[] dateArray=Utils.getSeverTimeFromLocalTime(time).split("-");
                String year=dateArray[0];
                String month=dateArray[1];
                String date=dateArray[2];
                //compare
                String[] savedDateArray=timeSeve.split("-");
                String yearSave=savedDateArray[0];
                String monthSave=savedDateArray[1];
                String dateSave=savedDateArray[2];
                int yearX=Integer.parseInt(year)-Integer.parseInt(yearSave);
                int monthX=Integer.parseInt(month)-Integer.parseInt(monthSave);
                int dateX=Integer.parseInt(date)-Integer.parseInt(dateSave);

                if(yearX>0){
                    isYear=true;
                    showRateApp();

                }
                if (monthX>0 && !isYear){
                    isMonth=true;
                    showRateApp();
                }

                if(dateX>2 && !isMonth && !isYear){
                    showRateApp();
                }

    }

    /**
     * Uses the child fragment manager, so this dialog is tied to the fragment's lifecycle, unlike
     * the other dialogs, which go to the activity's manager.
     */
    public void showFirstDeposit(){
        isShowFirstDeposit=true;
        DialogFirstDepositDialog dialogFirstDepositDialog=new DialogFirstDepositDialog();
        dialogFirstDepositDialog.setCancelable(true);
        dialogFirstDepositDialog.show(getChildFragmentManager(),"");
    }
}

/*
 * Renders the home screen's daily-mission list. Each EventsModel row is matched on its action code
 * to an icon, a title and a gold reward, and its button is styled from a per-user status read from
 * ShareUtils: 0 shows "Go" (or "Uncomplete" when isFinishMakeTest is set), 1 shows "Get gold" and
 * 2 shows "Received". Tapping "Go" hands the action code to the InteractDailyMissionAdapter
 * callback, and tapping "Get gold" posts the event to the backend through updateUserCoin. A
 * success reply stores status 2, restyles the same row, saves the new point total to the shared
 * UserModel and refreshes the HomeActivity menu.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractDailyMissionAdapter;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.EventsModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyMissionAdapter extends BaseAdapter{
    LayoutInflater inflater;
    HomeActivity mContext;
    /**
     * Loaded from stored preferences in the constructor; its user id keys every ShareUtils status
     * lookup, and its total point is overwritten after a reward is granted.
     */
    UserModel user = new UserModel();
    List<EventsModel> listEvents;
    InteractDailyMissionAdapter interactDailyMissionAdapter;
    /**
     * Shared by updateUserCoin and its callbacks, which read this field when they run rather than
     * holding their own copy.
     */
    LogApiModel logApi;
    /**
     * When true, rows still at status 0 show a grey "Uncomplete" button instead of "Go"; it is set
     * only at construction.
     */
    boolean isFinishMakeTest = false;
    public DailyMissionAdapter(HomeActivity mContext, List<EventsModel> listEvents,InteractDailyMissionAdapter interactDailyMissionAdapter,boolean isFinishMakeTest) {
        this.mContext = mContext;
        this.listEvents = listEvents;
        this.interactDailyMissionAdapter = interactDailyMissionAdapter;
        this.isFinishMakeTest = isFinishMakeTest;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before any getView call, since the user id read here keys each row's status
        // lookup.
        user.getDataFromShare(mContext);
    }

    @Override
    public int getCount() {
        // One row per event; the list is stored as passed, so the caller must call
        // notifyDataSetChanged after changing it.
        return listEvents.size();
    }

    @Override
    public Object getItem(int i) {

        // Rows are read straight from listEvents in getView, so no item object is exposed here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View root, ViewGroup viewGroup) {
        View view = root;
        // A recycled row reuses the Holder stored in its tag; a fresh row has its views looked up
        // once and tagged.
        Holder holder = new Holder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_daily_mission, viewGroup, false);
            holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
            holder.btnGo = (Button)view.findViewById(R.id.btnGo);
            holder.tvGold = (TextView) view.findViewById(R.id.tvGold);
            holder.imgAvatar = (ImageView)view.findViewById(R.id.imgAvatar);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Action codes are compared ignoring case; a code matching none of the four branches
        // leaves the views as the layout or a previous row set them.
        EventsModel eventsModel = listEvents.get(position);
        if(eventsModel.getAction_code().equalsIgnoreCase("daily_comment")){
            holder.imgAvatar.setImageResource(R.drawable.ic_commen_test);
            holder.tvTitle.setText("Comment test in social sharing");
            holder.tvGold.setText("+" + eventsModel.getPoint_total() + " gold");
            initButtonGo(ShareUtils.getDailyComment(mContext,user.getUserId()),holder);
        }
        if(eventsModel.getAction_code().equalsIgnoreCase("daily_test_finish")){
            String title = "Finish a ";
            // An empty stored option means no test kind has been picked for this user yet; the
            // pick is saved so later redraws show the same title.
            if(ShareUtils.getDailyTestOption(mContext,user.getUserId()).equalsIgnoreCase("")){
                // No test type chosen yet for today: pick one at random and remember it
                int option = (int) ((Math.random()*5) + 1);
                // Math.random() is in [0,1), so option is 1 to 5; for example 0.63*5+1 = 4.15
                // truncates to 4, giving "test part II and III".
                switch (option){
                    case 1:
                        title += "test part I";
                        break;
                    case 2:
                        title += "test part II";
                         break;
                    case 3:
                        title += "test part III";
                        break;
                    case 4:
                        title += "test part II and III";
                        break;
                    case 5:
                        title += "full test";
                        break;
                }
                // Stored as text, for example "4", and parsed back with Integer.parseInt on the
                // next redraw.
                ShareUtils.saveDailyTestOption(mContext,option+"",user.getUserId());
            }else{
                // Same numbering as above; the stored text must be a number, or parseInt throws
                // NumberFormatException.
                switch (Integer.parseInt(ShareUtils.getDailyTestOption(mContext,user.getUserId()))){
                    case 1:
                        title += "test part I";
                        break;
                    case 2:
                        title += "test part II";
                        break;
                    case 3:
                        title += "test part III";
                        break;
                    case 4:
                        title += "test part II and III";
                        break;
                    case 5:
                        title += "full test";
                        break;
                }
            }
            holder.imgAvatar.setImageResource(R.drawable.ic_finishh_test);
            holder.tvTitle.setText(title);
            holder.tvGold.setText("+" + eventsModel.getPoint_total() + " gold");
            // The finish-test status alone picks the button state, whatever test kind the title
            // names.
            initButtonGo(ShareUtils.getDailyFinishTest(mContext,user.getUserId()),holder);
        }
        if(eventsModel.getAction_code().equalsIgnoreCase("daily_view_share")){
            holder.imgAvatar.setImageResource(R.drawable.ic_listen_test);
            holder.tvTitle.setText("Listen a test in social sharing");
            holder.tvGold.setText("+" + eventsModel.getPoint_total() + " gold");
            initButtonGo(ShareUtils.getDailyViewShare(mContext,user.getUserId()),holder);
        }
        if(eventsModel.getAction_code().equalsIgnoreCase("survey_not_finish_test")){
            holder.imgAvatar.setImageResource(R.drawable.icsurvey);
            holder.tvTitle.setText("Complete survey");
            holder.tvGold.setText("+" + eventsModel.getPoint_total() + " gold");
            initButtonGo(ShareUtils.getStatusSurveyFinishTest(mContext,user.getUserId()),holder);
        }

        // Copied to a final local so the anonymous listener can capture it; the listener is
        // replaced on every bind, so a recycled row does not keep the previous event's handler.
        final Holder finalHolder = holder;
        holder.btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap is written to the local log with the button's current label before any
                // action is taken.
                LogApiModel logApi = new LogApiModel(LogActionName.daily_mission_item_action_click);
                logApi.addData("action_code",eventsModel.getAction_code());
                logApi.addData("button_name",finalHolder.btnGo.getText().toString());
                LogUtils.writeToFileLog(logApi.convertToJson(),mContext);
                // The label set by initButtonGo decides the action; "Received" and "Uncomplete" do
                // nothing beyond the log entry.
                if(finalHolder.btnGo.getText().toString().equalsIgnoreCase("Get gold")){
                    // Offline taps on "Get gold" send nothing and show no message.
                    if (Utils.isOnline(mContext))
                        updateUserCoin("https://app-backend.example/api/v1/event/request",eventsModel.getAction_code(),finalHolder);
                }
                else if(finalHolder.btnGo.getText().toString().equalsIgnoreCase("Go"))
                    interactDailyMissionAdapter.onClickGo(eventsModel.getAction_code());
            }
        });

        return view;
    }

    public void updateUserCoin(String PATH, String eventCode, Holder holder) {

        // Replaces the shared logApi field that the callbacks below update.
        logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.add_point_event);
        logApi.addData(LogActionName.URL,PATH);
        logApi.addData("event_name",eventCode);
        FormBody.Builder fromBuilder = new FormBody.Builder();
        fromBuilder.add("event_name",eventCode);
        // The request carries the event name as a form field and the stored authorization value
        // passed as the last argument; each callback switches to the UI thread with runOnUiThread
        // before touching views, toasts or the log.
        ConnectUtils.connectApiWithHeader(fromBuilder.build(), PATH, new Callback() {
            @Override
            public void onFailure(Call call,final  IOException e) {
                Log.e("fail","___fail ");
                e.printStackTrace();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(),mContext);
                        Utils.showErrToast(mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before the switch to the UI thread; OkHttp's string()
                // consumes it, so it can be read only once.
                final String dataString = response.body().string();
                Log.e("fail","___share sucess hao" + dataString);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi.addData(LogActionName.RESPONSE,dataString);
                            JSONObject jsonObject = new JSONObject(dataString);
                            // Only a status of "success" grants the reward; any other status logs
                            // and shows the server's messages text.
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(),mContext);
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                // The reply's data object must hold user_point and messages, or a
                                // JSONException sends control to the catch below.
                                int userPoint = jsonObjectData.getInt("user_point");
                                String mess = jsonObjectData.getString("messages");
                                Utils.showShortToast(mContext,mess);
                                // Status 2 is saved and the button is redrawn as "Received".
                                if(eventCode.equalsIgnoreCase("daily_view_share")){
                                    ShareUtils.saveDailyViewShare(mContext,2,user.getUserId());
                                    initButtonGo(ShareUtils.getDailyViewShare(mContext,user.getUserId()),holder);
                                }
                                if(eventCode.equalsIgnoreCase("daily_test_finish")){
                                    ShareUtils.saveDailyFinishTest(mContext,2,user.getUserId());
                                    initButtonGo(ShareUtils.getDailyFinishTest(mContext,user.getUserId()),holder);
                                }
                                if(eventCode.equalsIgnoreCase("daily_comment")){
                                    ShareUtils.saveDailyComment(mContext,2,user.getUserId());
                                    initButtonGo(ShareUtils.getDailyComment(mContext,user.getUserId()),holder);
                                }
                                if(eventCode.equalsIgnoreCase("survey_not_finish_test")){
                                    ShareUtils.saveStatusSurveyFinishTest(mContext,2,user.getUserId());
                                    initButtonGo(ShareUtils.getStatusSurveyFinishTest(mContext,user.getUserId()),holder);
                                }
                                // The server's user_point replaces the local total rather than
                                // adding to it, and it is saved before updateMenu so the stored
                                // and shown values agree.
                                user.setTotalPoint(userPoint);
                                user.saveDataToShare(mContext);
                                mContext.updateMenu(user);

                            }
                            else {
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(),mContext);
                                Utils.showShortToast(mContext,jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON or lacks a needed key ends here with an
                            // error toast and an EXCEPTION log entry.
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2" + e.getMessage());
                            logApi.addException(e);
                            LogUtils.writeToFileLog(logApi.convertToJson(),mContext);
                            Utils.showErrToast(mContext);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));
    }

    /**
     * Caches a row's views in its tag so getView skips findViewById on reuse.
     */
    class Holder {
        TextView tvTitle,tvGold;
        Button btnGo;
        ImageView imgAvatar;
    }
    /**
     * Status 0 style; the label text matters because the click listener branches on it.
     */
    public void notDoEvent(Holder holder){
        if(isFinishMakeTest){
            holder.btnGo.setTextColor(ContextCompat.getColor(mContext,R.color.greyText));
            holder.btnGo.setBackgroundResource(R.drawable.tiny_round_grey_boder);
            holder.btnGo.setText("Uncomplete");
        }
        else{
            holder.btnGo.setTextColor(ContextCompat.getColor(mContext,R.color.baseColor));
            holder.btnGo.setBackgroundResource(R.drawable.tiny_round_purple_boder_solid_white);
            holder.btnGo.setText("Go");
        }
    }
    /**
     * Status 1: the mission is done but its gold is not yet claimed, so the listener sends the
     * claim on tap.
     */
    public void didEvent(Holder holder){
        holder.btnGo.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        holder.btnGo.setBackgroundResource(R.drawable.tiny_round_purple_boder);
        holder.btnGo.setText("Get gold");
    }
    /**
     * Status 2: gold claimed; the button stays clickable, but its label matches no branch in the
     * listener.
     */
    public void getGoldEvent(Holder holder){
        holder.btnGo.setTextColor(ContextCompat.getColor(mContext,R.color.greyText));
        holder.btnGo.setBackgroundResource(R.drawable.tiny_round_grey_boder);
        holder.btnGo.setText("Received");
    }
    public void initButtonGo(int status, Holder holder){
        // Any status other than 0, 1 or 2 leaves the button as it was.
        switch (status){
            case 0:
                notDoEvent(holder);
                break;
            case 1:
                didEvent(holder);
                break;
            case 2:
                getGoldEvent(holder);
                break;
        }
    }
}

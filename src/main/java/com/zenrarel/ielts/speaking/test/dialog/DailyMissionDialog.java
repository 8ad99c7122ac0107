/*
 * Shows the daily mission list in a frameless dialog and routes a tapped mission to the matching
 * screen in the host HomeActivity. When the view is created, it records the current date through
 * saveTimeDailyMission and builds the list and adapter in initView. Only if the caller passed an
 * empty list does it fetch events from the server on a new thread, then fill that same list on the
 * UI thread. A mission tap arrives through interactDailyMissionAdapter, which acts on the action
 * code and then dismisses. Every dismissal is logged and passed on to the optional
 * InteractDailyMission.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.DailyMissionAdapter;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.fragment.SimulatorFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractDailyMission;
import com.zenrarel.ielts.speaking.test.interact.InteractDailyMissionAdapter;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.EventsModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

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

public class DailyMissionDialog extends DialogFragment {
    View v;
    ListView lvMission;
    ButtonFlat btnClose;
    boolean isFinishMakeTest;
    /**
     * Missions shown in the list; it is the same list object handed to DailyMissionAdapter in
     * initView, and getListEvents appends to it before notifying the adapter.
     */
    List<EventsModel> mListEvents = new ArrayList<>();
    /**
     * Holds every parsed server event before the filter copies the daily ones into mListEvents.
     */
    List<EventsModel> tempList = new ArrayList<>();
    DailyMissionAdapter adapter;
    HomeActivity rootActivity;
    RelativeLayout rlLoading;
    RelativeLayout lnParent;
    InteractDailyMission interactDailyMission;
    /**
     * Log record for the event-list request, created in getListEvents and completed by whichever
     * of onFailure or onResponse runs.
     */
    LogApiModel logApi63;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }


    public static DailyMissionDialog newInstance(List<EventsModel> events, boolean isFinishMakeTest,
                                                 InteractDailyMission interactDailyMission) {
        DailyMissionDialog dailyMissionDialog = new DailyMissionDialog();
        // The caller's list reference is stored directly, so a fetch appends into that same list.
        dailyMissionDialog.mListEvents = events;
        dailyMissionDialog.isFinishMakeTest = isFinishMakeTest;
        dailyMissionDialog.interactDailyMission = interactDailyMission;
        return dailyMissionDialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dailog_daily_mission, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Order matters: initView must create rlLoading and the adapter before getListEvents
        // touches them.
        saveTimeDailyMission();
        initView();
        // A non-empty list from the caller skips the network request entirely.
        if (mListEvents.size() == 0) {
            getListEvents("https://api.example/me/point-events");
        }
        // Each view creation logs that the mission list was shown, whether or not a fetch started.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_daily_mission).convertToJson(), rootActivity);
        return v;
    }


    public void initView() {
        lvMission = (ListView) v.findViewById(R.id.lvMission);
        btnClose = (ButtonFlat) v.findViewById(R.id.btnClose);
        rlLoading = (RelativeLayout) v.findViewById(R.id.rlLoading);
        lnParent = (RelativeLayout) v.findViewById(R.id.lnParent);
        adapter = new DailyMissionAdapter(rootActivity, mListEvents, interactDailyMissionAdapter, isFinishMakeTest);
        lvMission.setAdapter(adapter);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.daily_mission_click_close).convertToJson(), rootActivity);
                dismiss();
            }
        });
        lnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void getListEvents(final String url) {
        // Empties the activity's own mission list before loading.
        rootActivity.getListDailyMission().clear();
        // The loading overlay is shown here and hidden on the UI thread in both onFailure and
        // onResponse.
        rlLoading.setVisibility(View.VISIBLE);
        logApi63 = new LogApiModel(LogActionName.CALL_API + LogActionName.danh_sach_event);
        logApi63.addData(LogActionName.URL,url);
        // The request is started from a new thread; both callbacks post back with runOnUiThread
        // before touching views, the log record or the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                rlLoading.setVisibility(View.GONE);
                                Log.e("hao", "___load fail ");
                                logApi63.setStatus(LogActionName.FAIL);
                                logApi63.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi63.convertToJson(), rootActivity);

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, before posting, so only the resulting string is
                        // passed to the UI thread.
                        final String data = response.body().string();
                        Log.e("hao", "___share sucess " + data);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi63.addData(LogActionName.RESPONSE,data);
                                    rlLoading.setVisibility(View.GONE);
                                    final JSONObject jsonObject = new JSONObject(data);
                                    // Success requires a status field equal to success, ignoring
                                    // case; any other status logs the server's messages field and
                                    // leaves the list unchanged. A missing key throws
                                    // JSONException, which is caught below.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        logApi63.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi63.convertToJson(), rootActivity);

                                        JSONArray array = jsonObject.getJSONArray("data");
                                        for (int position = 0; position < array.length(); position++) {
                                            EventsModel eventsModel = new EventsModel();
                                            eventsModel.initDataFromJson(array.getJSONObject(position));
                                            tempList.add(eventsModel);
                                        }
                                        // keep only the daily missions, in reverse order
                                        for (int i = tempList.size() - 1; i >= 0; i--) {
                                            String action_code = tempList.get(i).getAction_code();
                                            // Example: parsed codes daily_comment, other,
                                            // daily_test_finish, walked from the end, add
                                            // daily_test_finish and then daily_comment, so the
                                            // kept missions appear in reverse server order.
                                            if (action_code.equalsIgnoreCase("daily_comment") ||
                                                    action_code.equalsIgnoreCase("daily_test_finish") ||
                                                    action_code.equalsIgnoreCase("daily_view_share")) {
                                                mListEvents.add(tempList.get(i));
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        logApi63.setStatus(LogActionName.ERROR);
                                        logApi63.setMessage(jsonObject.getString("messages"));
                                        LogUtils.writeToFileLog(logApi63.convertToJson(), rootActivity);

                                    }


                                } catch (JSONException e) {
                                    // A malformed body or a missing key ends here: the overlay is
                                    // already hidden and mListEvents is unchanged, because
                                    // filtering happens only after parsing completes.
                                    e.printStackTrace();
                                    logApi63.setStatus(LogActionName.EXCEPTION);
                                    logApi63.setMessage("fail 2 " + e.getMessage());
                                    logApi63.addException(e);
                                    LogUtils.writeToFileLog(logApi63.convertToJson(), rootActivity);

                                }
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).

                start();

    }

    /**
     * Handles a mission's go button by action code. The compared codes are distinct, so at most
     * one branch acts, and the dialog is dismissed afterwards in every case, including unknown
     * codes.
     */
    InteractDailyMissionAdapter interactDailyMissionAdapter = new InteractDailyMissionAdapter() {
        @Override
        public void onClickGo(String actioncode) {
            if (actioncode.equalsIgnoreCase("daily_comment") || actioncode.equalsIgnoreCase("daily_view_share")) {
                rootActivity.clickSocialSharing();
            }

            // Acts only when the list holds at least one mission. The stored per-user daily test
            // option picks the simulator part: 1, 2 and 3 map to PART1, PART2 and PART3, 4 maps to
            // PART2AND3, and any other value maps to the full test.
            if (actioncode.equalsIgnoreCase("daily_test_finish") && mListEvents.size() > 0) {
                UserModel userModel = new UserModel();
                userModel.getDataFromShare(rootActivity);
                if (ShareUtils.getDailyTestOption(rootActivity, userModel.getUserId()).equalsIgnoreCase("1")) {
                    rootActivity.changeFragment(SimulatorFragment.newInstant(UrlHelper.OPTION_PART1, null));
                } else if (ShareUtils.getDailyTestOption(rootActivity, userModel.getUserId()).equalsIgnoreCase("2")) {
                    rootActivity.changeFragment(SimulatorFragment.newInstant(UrlHelper.OPTION_PART2, null));
                } else if (ShareUtils.getDailyTestOption(rootActivity, userModel.getUserId()).equalsIgnoreCase("3")) {
                    rootActivity.changeFragment(SimulatorFragment.newInstant(UrlHelper.OPTION_PART3, null));
                } else if (ShareUtils.getDailyTestOption(rootActivity, userModel.getUserId()).equalsIgnoreCase("4")) {
                    rootActivity.changeFragment(SimulatorFragment.newInstant(UrlHelper.OPTION_PART2AND3, null));
                } else {
                    rootActivity.changeFragment(SimulatorFragment.newInstant(UrlHelper.OPTION_FULL, null));
                }

            }
            if (actioncode.equalsIgnoreCase("survey_not_finish_test")) {
                String token = ShareUtils.getAccesToken(rootActivity);
                // Opens the survey dialog with the value APIHelper.getNotFinishSurvey derives from
                // the stored access token.
                SurveyNotFinishTestDialog.newInstant(APIHelper.getNotFinishSurvey(token)).show(rootActivity.getSupportFragmentManager(), "");
            }
            dismiss();
        }
    };

    public void saveTimeDailyMission()

    {
        Calendar calendar = Calendar.getInstance();
        // Builds year-month-day from the local calendar without zero padding; Calendar.MONTH is
        // zero-based, hence the +1, so a month index of 2 becomes 3.
        String timeLocal = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        // The converted date is written only when it differs from the stored one, so later opens
        // on the same converted day skip the write.
        if (!Utils.getSeverTimeFromLocalTime(timeLocal).equalsIgnoreCase(ShareUtils.getDate(rootActivity))) {
            ShareUtils.saveDate(rootActivity, Utils.getSeverTimeFromLocalTime(timeLocal));

        }

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_daily_mission_dialog).convertToJson(), rootActivity);
        // Lets the caller react after the log entry is written; a null listener is skipped.
        if (interactDailyMission != null) {
            interactDailyMission.onCustomDismiss();
        }
    }
}

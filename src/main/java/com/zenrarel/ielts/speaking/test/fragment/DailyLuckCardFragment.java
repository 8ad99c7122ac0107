/*
 * Shows a full-screen dialog of six face-down cards. When the user taps a card while online, the
 * tap is logged, an event request is posted with the stored authorization header, and on a success
 * reply that card flips to show the points gained and all six are disabled. The user's point total
 * is read from local storage when the view is built and serves as the baseline for the gain shown
 * on the card; it is then replaced by the server's total and saved back. Network callbacks switch
 * to the activity's UI thread before touching views or the log entry, and results go out through
 * the two optional listeners given to newInstance.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractDailyLuck;
import com.zenrarel.ielts.speaking.test.interact.InteractGetFreeCoin;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyLuckCardFragment extends DialogFragment {

    /**
     * Cards are numbered 1 to 6. That number is the position passed to updateUserCoin and picks
     * the matching tvCard label that shows the result.
     */
    ImageView imgCard1, imgCard2, imgCard3, imgCard4, imgCard5, imgCard6, imgMenu;
    TextView tvMessage, tvCard1, tvCard2, tvCard3, tvCard4, tvCard5, tvCard6, tvPoint;
    RelativeLayout rlLoading;

    HomeActivity rootActivity;
    View rootView;
    /**
     * Holds the locally stored point total; its value before a draw is the baseline from which the
     * displayed gain is computed.
     */
    UserModel user = new UserModel();

    /**
     * Both listeners are set only by newInstance and may be null; each is null-checked before it
     * is called.
     */
    InteractGetFreeCoin myInterface;
    InteractDailyLuck interactDailyLuck;
    /**
     * Log entry for the current add-point call, shared by the failure and response callbacks; URL,
     * event name, response text and status are added before it is written.
     */
    LogApiModel logApi;

    /**
     * The cast requires the host to be HomeActivity; any other host throws ClassCastException
     * here.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) (context);
    }

    /**
     * Listeners are stored straight into fields, not into an arguments bundle, so only an instance
     * built here carries them.
     */
    public static DailyLuckCardFragment newInstance(InteractGetFreeCoin myInterface, InteractDailyLuck interactDailyLuck) {
        DailyLuckCardFragment fragment = new DailyLuckCardFragment();
        fragment.myInterface = myInterface;
        fragment.interactDailyLuck = interactDailyLuck;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame around the dialog, and a light theme without a title bar, so the layout alone
        // fills the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_lucky, container, false);

        // Removing the title and making the window background transparent leaves only the inflated
        // layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        rootActivity.lockSwipeMenu();

        // initEvent attaches listeners to views that initView looks up, so this order is required.
        initView();
        initEvent();

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_daily_luckcard).convertToJson(), rootActivity);

        return rootView;
    }

    public void initView() {
        tvMessage = rootView.findViewById(R.id.tvMessage);
        imgCard1 = rootView.findViewById(R.id.imgCard1);
        imgCard2 = rootView.findViewById(R.id.imgCard2);
        imgCard3 = rootView.findViewById(R.id.imgCard3);
        imgCard4 = rootView.findViewById(R.id.imgCard4);
        imgCard5 = rootView.findViewById(R.id.imgCard5);
        imgCard6 = rootView.findViewById(R.id.imgCard6);
        imgMenu = rootView.findViewById(R.id.imgMenu);

        tvCard1 = rootView.findViewById(R.id.tvCard1);
        tvCard2 = rootView.findViewById(R.id.tvCard2);
        tvCard3 = rootView.findViewById(R.id.tvCard3);
        tvCard4 = rootView.findViewById(R.id.tvCard4);
        tvCard5 = rootView.findViewById(R.id.tvCard5);
        tvCard6 = rootView.findViewById(R.id.tvCard6);
        tvPoint = rootView.findViewById(R.id.tvPoint);

        rlLoading = rootView.findViewById(R.id.rlLoading);
        imgMenu.setImageResource(R.drawable.ic_back);

        // The leading spaces indent the first line of the notice text.
        tvMessage.setText("    " + rootActivity.getString(R.string.noticeLuckyCard));

        // Loads the saved user data so the point label, and later the gain calculation, start from
        // the stored total.
        user.getDataFromShare(rootActivity);
        tvPoint.setText(user.getTotalPoint() + " ");
    }

    public void initEvent() {
        View.OnClickListener eventClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card id maps to a fixed position from 1 to 6; a tap while offline does
                // nothing and shows no message.
                switch (view.getId()) {
                    case R.id.imgMenu:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.daily_luckcard_click_back).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    case R.id.imgCard1:
                        if (Utils.isOnline(rootActivity)) {
                            updateUserCoin("https://api.example/api/v1/event/request", rootActivity.getString(R.string.dailyLuck), 1);
                        }

                        break;
                    case R.id.imgCard2:
                        if (Utils.isOnline(rootActivity)) {
                            updateUserCoin("https://api.example/api/v1/event/request", rootActivity.getString(R.string.dailyLuck), 2);
                        }

                        break;
                    case R.id.imgCard3:
                        if (Utils.isOnline(rootActivity)) {
                            updateUserCoin("https://api.example/api/v1/event/request", rootActivity.getString(R.string.dailyLuck), 3);
                        }
                        break;
                    case R.id.imgCard4:
                        if (Utils.isOnline(rootActivity)) {
                            updateUserCoin("https://api.example/api/v1/event/request", rootActivity.getString(R.string.dailyLuck), 4);
                        }

                        break;
                    case R.id.imgCard5:
                        if (Utils.isOnline(rootActivity)) {
                            updateUserCoin("https://api.example/api/v1/event/request", rootActivity.getString(R.string.dailyLuck), 5);
                        }
                        break;
                    case R.id.imgCard6:
                        if (Utils.isOnline(rootActivity)) {
                            updateUserCoin("https://api.example/api/v1/event/request", rootActivity.getString(R.string.dailyLuck), 6);
                        }
                        break;
                }
            }
        };

        imgMenu.setOnClickListener(eventClick);
        imgCard1.setOnClickListener(eventClick);
        imgCard2.setOnClickListener(eventClick);
        imgCard3.setOnClickListener(eventClick);
        imgCard4.setOnClickListener(eventClick);
        imgCard5.setOnClickListener(eventClick);
        imgCard6.setOnClickListener(eventClick);
    }

    /**
     * Writes a click log with the card index, prepares the add-point log, shows the loading
     * overlay, then posts a form whose only field is event_name. The position is not sent in the
     * request; it is only recorded in the click log and used later to choose which card is
     * revealed.
     */
    public void updateUserCoin(String urlPost, String eventName, final int position) {
        LogApiModel logCLick = new LogApiModel(LogActionName.daily_luckcard_click_card);
        JSONObject dataClick = new JSONObject();
        // If put throws, the click log is still written, just without the index.
        try {
            dataClick.put("index", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logCLick.setData(dataClick);
        LogUtils.writeToFileLog(logCLick.convertToJson(), rootActivity);

        logApi = new LogApiModel(LogActionName.CALL_API+LogActionName.add_point_event);
        logApi.addData(LogActionName.URL, urlPost);
        logApi.addData("event_name", eventName);
        // The overlay stays up until one of the callback paths below hides it.
        rlLoading.setVisibility(View.VISIBLE);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("event_name", eventName);

        // The last argument is the authorization value read from shared storage, sent as a request
        // header.
        ConnectUtils.connectApiWithHeader(builder.build(), urlPost, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("fail", "___fail ");
                e.printStackTrace();
                // OkHttp calls back on a background thread, so view changes and log writes are
                // posted to the UI thread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail "+e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread because string() does blocking I/O;
                // only the resulting text is passed into the UI runnable.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess hao" + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.addData(LogActionName.RESPONSE, dataString);
                        rlLoading.setVisibility(View.GONE);
                        try {
                            JSONObject responseJson = new JSONObject(dataString);
                            // Any status other than "success" (ignoring case) goes to the else
                            // branch, which shows the server's messages text. A missing status,
                            // data or user_point key throws JSONException and lands in the catch.
                            if (responseJson.getString("status").equalsIgnoreCase("success")) {
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

                                JSONObject data = responseJson.getJSONObject("data");
                                int newTotalPoint = data.getInt("user_point");
                                String title = data.getString("messages");

                                // Worked example: stored total 120 and server user_point 150 give
                                // " +30\nGold". This must be computed before setTotalPoint below,
                                // or the gain would always show 0.
                                String message = (" +" + (newTotalPoint - user.getTotalPoint()) +
                                        "\nGold");
                                switch (position) {
                                    case 1:
                                        imgCard1.setImageResource(R.drawable.bgcardshow);
                                        tvCard1.setText(message);
                                        // After a successful reveal every card is disabled, so
                                        // this dialog's view allows only one card to be opened.
                                        lockClick();
                                        break;
                                    case 2:
                                        imgCard2.setImageResource(R.drawable.bgcardshow);
                                        tvCard2.setText(message);
                                        lockClick();
                                        break;
                                    case 3:
                                        imgCard3.setImageResource(R.drawable.bgcardshow);
                                        tvCard3.setText(message);
                                        lockClick();
                                        break;
                                    case 4:
                                        imgCard4.setImageResource(R.drawable.bgcardshow);
                                        tvCard4.setText(message);
                                        lockClick();
                                        break;
                                    case 5:
                                        imgCard5.setImageResource(R.drawable.bgcardshow);
                                        tvCard5.setText(message);
                                        lockClick();
                                        break;
                                    case 6:
                                        imgCard6.setImageResource(R.drawable.bgcardshow);
                                        tvCard6.setText(message);
                                        lockClick();
                                        break;
                                }

                                // The server total replaces the local one, is shown in the header
                                // label and is saved so later screens read the new value.
                                user.setTotalPoint(newTotalPoint);
                                tvPoint.setText(user.getTotalPoint() + " ");
                                user.saveDataToShare(rootActivity);

                                // The listener gets the new total, the server's messages string as
                                // title, and true.
                                if (myInterface != null) {
                                    myInterface.onGetFreeCoin(newTotalPoint, title, true);
                                }
                                if (interactDailyLuck != null) {
                                    interactDailyLuck.onOpenCard();
                                }

                            } else {
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(responseJson.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

                                rootActivity.showErrorDialog(responseJson.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rlLoading.setVisibility(View.GONE);
                            rootActivity.showErrorDialog();
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2" + e.getMessage());
                            logApi.addException(e);
                            LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));

    }

    /**
     * Disabled views do not deliver clicks, so the shared listener stops firing for every card
     * while the back icon stays active.
     */
    public void lockClick() {
        imgCard1.setEnabled(false);
        imgCard2.setEnabled(false);
        imgCard3.setEnabled(false);
        imgCard4.setEnabled(false);
        imgCard5.setEnabled(false);
        imgCard6.setEnabled(false);
    }
}

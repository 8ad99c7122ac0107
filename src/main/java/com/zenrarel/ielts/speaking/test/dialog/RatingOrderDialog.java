/*
 * Shows a dialog where the user gives one order a star rating and a comment, then sends the order
 * id, the trimmed comment and the doubled rating as a form body to a comment endpoint. newInstant
 * puts the order id and any earlier rating and comment into fields. onCreateView fills the views
 * from those fields, wires the listeners and logs whether the dialog opened with earlier input.
 * The rating listener and initView keep userRate and review up to date for the submit path, and
 * each user action, request outcome and dismissal is written to the log file through LogUtils.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.IOException;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a HomeActivity, because this dialog uses it for the loading indicator, the
 * error dialog, string lookup and logging.
 */
public class RatingOrderDialog extends DialogFragment {

    View rootView;
    EditText edtComment;
    ButtonFlat btnCancel, btnOk;
    HomeActivity rootActivity;
    RelativeLayout lnParent;
    /**
     * Set only by newInstant and sent as the order_id form field.
     */
    public int orderId;
    MaterialRatingBar ratingBar;
    float userOldRate;
    String userOldComment;
    TextView tvTitle3;
    /**
     * 0 when the dialog opens with no earlier rating and an empty earlier comment, otherwise 1,
     * and sent in the show log.
     */
    int isEdit = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity is not a HomeActivity.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog and its view are created, or it has no
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * userOldComment must not be null, since onCreateView calls equalsIgnoreCase on it.
     */
    public static RatingOrderDialog newInstant(int orderId, float userOldRate, String userOldComment) {
        RatingOrderDialog ratingOrderDialog = new RatingOrderDialog();
        ratingOrderDialog.orderId = orderId;
        ratingOrderDialog.userOldRate = userOldRate;
        ratingOrderDialog.userOldComment = userOldComment;
        return ratingOrderDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_rating_order, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout supply the visible background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        // initView sets the rating before initEvent attaches the change listener, so the listener
        // does not fire for the initial value. userRate takes the earlier rating if there is one,
        // else keeps its default of 5, until the user moves the bar.
        initEvent();
        // For example, (0, "") gives isEdit 0, while (3.5, "") or (0, "late") gives 1.
        if (userOldRate == 0 && userOldComment.equalsIgnoreCase(""))
            isEdit = 0;
        else
            isEdit = 1;
        LogApiModel logApiModel41 = new LogApiModel(LogActionName.show_rate_service);
        JSONObject jsonObject = new JSONObject();
        try {
            // The flag is logged as a string, "0" or "1", not as a number.
            jsonObject.put("is_edit", "" + isEdit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logApiModel41.setData(jsonObject);
        LogUtils.writeToFileLog(logApiModel41.convertToJson(), rootActivity);
        return rootView;
    }

    public void initView() {
        tvTitle3 = rootView.findViewById(R.id.tvTitle3);
        ratingBar = rootView.findViewById(R.id.rating_bar_container);
        edtComment = rootView.findViewById(R.id.edtComment);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnOk = rootView.findViewById(R.id.btnOk);
        lnParent = rootView.findViewById(R.id.lnParent);
        edtComment.setText(userOldComment);
        ratingBar.setRating(userOldRate);
        // A zero earlier rating leaves userRate at its default of 5, so a first-time submit with
        // the bar untouched sends 10.
        if (userOldRate > 0)
            userRate = userOldRate;
        // The bands use strict comparisons: 4.5 gives Excellent, 4.0 gives Very Good and 1.0 gives
        // Very Bad. These opening labels are fixed English text, while the listener reads
        // localized string resources.
        if (userOldRate > 4) {
            review = "Excellent";
        } else if (userOldRate > 3) {
            review = "Very Good";
        } else if (userOldRate > 2) {
            review = "Quite ok";
        } else if (userOldRate > 1) {
            review = "Not good";
        } else {
            review = "Very Bad";
        }
        tvTitle3.setText(review);
    }

    /**
     * Created anew by each sendCommentOrder call, then finished and written by whichever network
     * callback runs.
     */
    LogApiModel logApi41;

    public void initEvent() {
        // One listener serves all three views and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnOk:
                        // When the device is offline, a tap on OK does nothing: it sends no
                        // request, writes no log and shows no message.
                        if (Utils.isOnline(rootActivity)) {
                            LogApiModel logApiModel4 = new LogApiModel(LogActionName.rate_service_click_submit);
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                // The int cast truncates, so a 3.5-star rating is logged as "7".
                                jsonObject1.put("score", (int) (userRate * 2) + "");
                                jsonObject1.put("comment_order", edtComment.getText().toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            logApiModel4.setData(jsonObject1);
                            LogUtils.writeToFileLog(logApiModel4.convertToJson(), rootActivity);
                            sendCommentOrder("https://api.example/api/v1/order/comment");
                        }
                        break;
                    case R.id.btnCancel:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.rate_service_click_cancel).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    // A tap on the background around the fields closes the soft keyboard.
                    case R.id.lnParent:
                        Utils.hideSoftKeyBoard(rootActivity, edtComment);
                        break;
                }
            }
        };
        btnOk.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
        // Each change overwrites userRate, so the submit sends whatever the bar shows at tap time.
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar materialRatingBar, float v) {
                userRate = v;
                if (v > 4) {
                    review = rootActivity.getString(R.string.excellent);
                } else if (v > 3) {
                    review = rootActivity.getString(R.string.verygood);
                } else if (v > 2) {
                    review = rootActivity.getString(R.string.quiteok);
                } else if (v > 1) {
                    review = rootActivity.getString(R.string.notgood);
                } else {
                    review = rootActivity.getString(R.string.verybad);
                }
                tvTitle3.setText(review);
            }
        });
    }

    public void sendCommentOrder(String url) {
        // The action name is the CALL_API prefix joined to comment_for_order.
        logApi41 = new LogApiModel(LogActionName.CALL_API + LogActionName.comment_for_order);
        logApi41.addData(LogActionName.URL, url);
        logApi41.addData("order_id", orderId + "");
        logApi41.addData("comment", edtComment.getText().toString().trim());
        // the star rating is sent doubled
        logApi41.addData("rate", (int) (userRate * 2) + "");
        // The loading indicator is shown before the request, and every callback path hides it
        // again.
        rootActivity.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("order_id", orderId + "");
        builder.add("comment", edtComment.getText().toString().trim());
        builder.add("rate", (int) (userRate * 2) + "");
        // The request carries the authorization value from ShareUtils. OkHttp runs these callbacks
        // off the main thread, so each one posts its view and dialog work through runOnUiThread.
        ConnectUtils.connectPutApiWithHeader(builder.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fail", "___fail ");
                e.printStackTrace();
                // On a network failure the dialog stays open and shows no message, so the user can
                // tap OK again.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        logApi41.setStatus(LogActionName.FAIL);
                        logApi41.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi41.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, before the switch to the UI
                // thread. OkHttp allows a response body to be read only once.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi41.addData(LogActionName.RESPONSE, dataString);
                        rootActivity.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // A missing status or messages key throws JSONException. That case is
                            // logged as EXCEPTION, and the dialog stays open with no message to
                            // the user.
                            String status = jsonObject.getString("status");
                            // The status is compared ignoring case. Only success dismisses the
                            // dialog. Any other status shows the server's messages text in the
                            // host's error dialog and leaves this dialog open.
                            if (status.equalsIgnoreCase("success")) {
                                logApi41.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi41.convertToJson(), rootActivity);
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.confirmCommit));
                                dismiss();
                            } else {
                                logApi41.setStatus(LogActionName.ERROR);
                                logApi41.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi41.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi41.setStatus(LogActionName.EXCEPTION);
                            logApi41.setMessage("fail 2" + e.getMessage());
                            logApi41.addException(e);
                            LogUtils.writeToFileLog(logApi41.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Holds the label last shown for the rating, set by initView and by the rating listener.
     */
    String review = "";
    /**
     * Stores stars, for example 0.5 to 5, and is sent doubled as the rate field.
     */
    float userRate = 5;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from Cancel, a successful submit or any other close, so
        // one dismiss entry follows each of them.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_rating_order_dialog).convertToJson(), rootActivity);
    }
}

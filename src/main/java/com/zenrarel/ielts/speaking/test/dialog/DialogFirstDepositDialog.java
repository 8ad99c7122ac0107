/*
 * Shows a promotional deposit dialog whose content comes from a remote package list. onCreateView
 * binds the views, starts the request on a new thread, then wires the clicks. The request's
 * callback moves to the UI thread before it touches any view. The layout is filled from the first
 * entry of data.events.list_package, and the dialog closes itself when that entry is missing or
 * the request fails. The shared logApi field records the request's outcome. Tapping deposit starts
 * an order for the loaded pack and closes the dialog.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.USDPackModel;
import com.zenrarel.ielts.speaking.test.presenter.PaymentPresenter;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogFirstDepositDialog extends DialogFragment {
    HomeActivity rootActivity;
    View rootView;
    /**
     * Stays null until a successful response carries a non-empty list_package; only the first
     * package is ever stored here.
     */
    USDPackModel firstDeposit;
    TextView tvCurrentPrice, tvNumberDiamond, tvOldPrice, tvTitle;
    Button btnDeposit;
    LinearLayout lnParent;
    RelativeLayout rlContainer;
    /**
     * Created on the worker thread just before the request and then read and filled by the
     * callback on the UI thread, so one request's status, response and exception all end up in
     * this single entry.
     */
    LogApiModel logApi;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes HomeActivity a hard requirement for the host; any other Context throws
        // ClassCastException at attach time.
        this.rootActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, plus the transparent window background set in onCreateView, means only the
        // inflated layout draws anything.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_first_deposit, container, false);
        // requestFeature has to be called before the window's content is installed, which
        // DialogFragment does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_first_deposit_dialog).convertToJson(), rootActivity);
        initView();
        // Views are bound first because the callback writes to them; click wiring can safely
        // follow since the response arrives later on the UI thread.
        getEventData();
        initEvent();
        return rootView;
    }

    public void initView() {
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvCurrentPrice = rootView.findViewById(R.id.tvCurrentPrice);
        tvNumberDiamond = rootView.findViewById(R.id.tvNumberDiamond);
        tvOldPrice = rootView.findViewById(R.id.tvOldPrice);
        btnDeposit = rootView.findViewById(R.id.btnDeposit);
        lnParent = rootView.findViewById(R.id.lnParent);
        rlContainer = rootView.findViewById(R.id.rlContainer);
    }

    public void initEvent() {
        // Tapping the surrounding layout acts as a close button.
        lnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.first_deposit_dialog_click_deposit).convertToJson(), rootActivity);
                PaymentPresenter.startOrder(firstDeposit.getPackId(), rootActivity, null);
                dismiss();
            }
        });
    }

    public void getEventData() {
        // The HTTP call is started off the UI thread; all view changes and dismiss calls in the
        // callbacks are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // On a network failure the host shows its own error dialog, the shared log
                        // entry is marked FAIL with the exception message, and this dialog closes;
                        // anything thrown along the way is ignored.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rootActivity.showErrorDialog();
                                    logApi.setStatus(LogActionName.FAIL);
                                    logApi.setMessage("fail " + e.getMessage());
                                    LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                    dismiss();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread, and only the resulting
                        // string crosses to the UI thread.
                        final String dataString = response.body().string();
                        Log.e("fail", " sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONObject j = new JSONObject(dataString);
                                    String status = j.getString("status");
                                    // Any status other than "success", in any letter case, closes
                                    // the dialog and logs the raw response as a failure.
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONObject data = j.getJSONObject("data");
                                        // Left empty when the response has no events object, and
                                        // in that case firstDeposit stays null, which leads to the
                                        // dismiss branch below.
                                        String title = "";
                                        if (data.has("events")) {
                                            JSONObject events = data.getJSONObject("events");
                                            title = events.getString("title");
                                            JSONArray list = events.getJSONArray("list_package");
                                            // An empty package list also leaves firstDeposit null.
                                            // For example,
                                            // {"status":"success","data":{"events":{"title":"X","list_package":[]}}}
                                            // closes the dialog but is still logged as SUCCESS
                                            // below.
                                            if (list.length() > 0) {
                                                firstDeposit = new USDPackModel();
                                                firstDeposit.getDataFromJson(list.getJSONObject(0));
                                            }
                                        }
                                        if (firstDeposit != null) {
                                            tvCurrentPrice.setText("Deposit now and get :");
                                            tvTitle.setText(title);
                                            tvNumberDiamond.setText(firstDeposit.getUsd() + "");
                                            // Both the label and the discount text are fixed
                                            // strings; only the title and the pack's USD amount
                                            // come from the response.
                                            tvOldPrice.setText("(-80%)");
                                            rlContainer.setVisibility(View.VISIBLE);
                                        } else {
                                            dismiss();
                                        }
                                        // SUCCESS here reflects only the status field, whether or
                                        // not a package was shown.
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        logApi.addData("response", dataString);
                                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                    } else {
                                        dismiss();
                                        logApi.setStatus(LogActionName.FAIL);
                                        logApi.addData("response", dataString);
                                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                    }
                                } catch (Exception e) {
                                    // Reached when the body is not JSON or lacks a required key
                                    // such as status, data, title or list_package; the raw body is
                                    // kept in the log together with the exception.
                                    e.printStackTrace();
                                    dismiss();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.addData("response", dataString);
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                                }
                            }
                        });
                    }
                };
                logApi = new LogApiModel("call_api_get_event");
                // The request carries the stored authorization from ShareUtils as its header
                // value.
                ConnectUtils.connectGetApiWithHeader("https://service.example/api/v1/google-iap/list-package", callback, ShareUtils.getAuthorization(rootActivity));

            }

        }).start();
    }
}

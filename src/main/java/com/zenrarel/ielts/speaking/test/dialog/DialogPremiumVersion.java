/*
 * Offers monthly and yearly premium subscriptions in a frameless dialog, with prices taken from
 * HomeActivity's billing presenter. onCreateView inflates the layout and then calls initView,
 * initEvent and initPrice in that order; initView must run first because the other two use the
 * view fields it binds. Tapping a plan dismisses the dialog and calls startOrder. startOrder asks
 * the backend to create an order on a background thread and, on a success status, passes the
 * returned data to the billing presenter to start the store purchase. Each step records a log
 * entry through LogUtils, and the order's entry is shared across its callbacks through a field.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.SkuDetails;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.fragment.GetFreeDayPremiumFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.InappModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DialogPremiumVersion extends DialogFragment {

    TextView tvTitle, tvNotice, tvPremium;
    Button btnYear, btnMonth, btnGetFreeDay;
    ImageView imgClose;
    RelativeLayout lnParent;
    /**
     * Set only as fields by newInstance, not as arguments, so a copy the system re-creates with
     * the empty constructor has both as null.
     */
    String title, message;

    View v;
    HomeActivity rootActivity;

    /**
     * Filled by initPrice, which only appends and never clears it.
     */
    List<InappModel> listInapp = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, since the billing presenter, loading indicator, error
        // dialogs and fragment switching all come from it.
        rootActivity=(HomeActivity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public static DialogPremiumVersion newInstance(String title, String msg) {
        DialogPremiumVersion dialog = new DialogPremiumVersion();
        dialog.title=title;
        dialog.message=msg;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.dialog_premium_version, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView();
        initEvent();
        initPrice();
        // Logged each time the view is created, so a re-created dialog logs the show event again.
        LogApiModel log = new LogApiModel(LogActionName.show_buy_premium_version);
        LogUtils.writeToFileLog(log.convertToJson(), rootActivity);

        return v;
    }

    public void initView() {
        tvTitle=(TextView)v.findViewById(R.id.tvTitle);
        tvNotice=(TextView)v.findViewById(R.id.tvNotice);
        tvPremium=(TextView)v.findViewById(R.id.tvPremium);
        btnYear=(Button)v.findViewById(R.id.btnYear);
        btnMonth=(Button)v.findViewById(R.id.btnMonth);
        btnGetFreeDay = (Button)v.findViewById(R.id.btnGetFreeDay);
        // Only the value "1", in any letter case, shows the free-day button; every other value
        // hides it.
        String showFreeMonth= ShareUtils.getShowInviteForVip(rootActivity);
        if (showFreeMonth.equalsIgnoreCase("1"))
        {
            btnGetFreeDay.setVisibility(View.VISIBLE);
        }
        else
            btnGetFreeDay.setVisibility(View.GONE);

        imgClose=(ImageView)v.findViewById(R.id.imgClose);
        lnParent= (RelativeLayout) v.findViewById(R.id.lnParent);

        tvTitle.setText(title);
        tvNotice.setText(message);

        // The stored premium text is HTML, rendered here as styled text.
        tvPremium.setText(Html.fromHtml(ShareUtils.getPremiumContent(rootActivity)));
    }

    public void initEvent() {

        // One listener serves all five views by switching on the clicked view's id. Tapping the
        // outer layout dismisses the dialog just as the close icon does.
        View.OnClickListener event=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.lnParent:
                        dismiss();
                        break;
                    case R.id.imgClose:
                        dismiss();
                        break;
                    case R.id.btnMonth:
                        LogApiModel log = new LogApiModel(LogActionName.buy_premium_version_click_vip_month);
                        LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
                        // The dialog is dismissed before the order starts; startOrder works only
                        // through rootActivity and the field logApi61, not through this fragment's
                        // views.
                        if (!isPendingCreateOrder) {
                            dismiss();
                            startOrder("com.icorrect.vip_month");
                        }
                        break;
                    case R.id.btnYear:
                        LogApiModel log2 = new LogApiModel(LogActionName.buy_premium_version_click_vip_year);
                        LogUtils.writeToFileLog(log2.convertToJson(), rootActivity);
                        if (!isPendingCreateOrder) {
                            dismiss();
                            startOrder("com.icorrect.vip_year");
                        }
                        break;
                    case R.id.btnGetFreeDay:
                        // Opens the free-day screen through the host activity and then closes this
                        // dialog.
                        HomeActivity.sendFirebaseLog("get_free_day", "");
                        rootActivity.changeFragment(GetFreeDayPremiumFragment.newInstance(true));
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        lnParent.setOnClickListener(event);
        imgClose.setOnClickListener(event);
        btnMonth.setOnClickListener(event);
        btnYear.setOnClickListener(event);
        btnGetFreeDay.setOnClickListener(event);
    }

    /**
     * Built at the start of each order and completed by whichever callback runs, so each order
     * writes one entry with its outcome.
     */
    LogApiModel logApi61;
    boolean isPendingCreateOrder = false;

    void startOrder(final String packId) {
        // The action name is made by joining CALL_API and start_payiap into one string.
        logApi61 = new LogApiModel(LogActionName.CALL_API + LogActionName.start_payiap);
        logApi61.addData(LogActionName.URL, "https://app-backend.example/api/v1/google-iap/start");
        logApi61.addData("google_package", packId);
        // The loading indicator is shown before the request, and both callbacks hide it on the UI
        // thread.
        rootActivity.showLoading();
        new Thread(new Runnable() {
            public void run() {
                FormBody body = new FormBody.Builder()
                        .add("google_package", packId)
                        .build();

                // The form carries one field, google_package, set to the chosen plan id. The
                // authorization value from ShareUtils is passed as the last argument.
                ConnectUtils.connectApiWithHeader(body, "https://app-backend.example/api/v1/google-iap/start", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The callbacks post their UI work with runOnUiThread because they may run
                        // off the main thread and they touch the activity's dialogs and loading
                        // view.
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                isPendingCreateOrder = false;
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();

                                HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_EXCEPTION", "error");
                                logApi61.setStatus(LogActionName.FAIL);
                                // A network failure always shows the generic error dialog and logs
                                // FAIL with the exception message.
                                logApi61.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi61.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        isPendingCreateOrder = false;
                        // The body is read on the callback thread, before posting to the UI
                        // thread, because reading it is blocking I/O and an OkHttp body can be
                        // read only once.
                        final String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                logApi61.addData(LogActionName.RESPONSE, dataString);

                                rootActivity.hideLoading();
                                try {
                                    JSONObject json = new JSONObject(dataString);
                                    // The status is compared ignoring case. For example,
                                    // {"status":"success","data":"X"} calls purchase(packId, "X",
                                    // rootActivity). {"status":"error","messages":"M"} shows M in
                                    // the error dialog and logs it as ERROR.
                                    if (json.getString("status").equalsIgnoreCase("success")) {
                                        logApi61.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi61.convertToJson(), rootActivity);
                                        String data = json.getString("data");
                                        rootActivity.getBillingPresenter().purchase(packId, data, rootActivity);
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_SUCCESS", data);
                                    } else {
                                        logApi61.setStatus(LogActionName.ERROR);
                                        logApi61.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi61.convertToJson(), rootActivity);
                                        rootActivity.showErrorDialog(json.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_FAIL", json.getString("messages"));

                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON, or that lacks a status, data or
                                    // messages key, throws JSONException. It ends here with the
                                    // generic error dialog and an EXCEPTION entry that includes
                                    // the exception.
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    logApi61.setStatus(LogActionName.EXCEPTION);
                                    logApi61.setMessage("fail 2" + e.getMessage());
                                    logApi61.addException(e);
                                    LogUtils.writeToFileLog(logApi61.convertToJson(), rootActivity);
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    public void initPrice(){

        // With no store details loaded, the method returns early and both buttons keep the text
        // from the layout.
        List<SkuDetails> skusDetail = rootActivity.getBillingPresenter().getSkuDetailsList();
        if (skusDetail == null)
            return;

        // Each SkuDetails entry is copied into an InappModel holding its product id and formatted
        // price string.
        for (SkuDetails skuDetails: skusDetail) {
            String product_id = skuDetails.getSku();
            String price = skuDetails.getPrice();
            InappModel model = new InappModel(product_id, price);
            listInapp.add(model);
        }

        // A month product id, matched ignoring case, labels the month button. For example, a price
        // of "$4.99" becomes "$4.99 / month". If the id appears more than once, the last match
        // sets the label.
        for (int i = 0; i< listInapp.size(); i++) {
            if (listInapp.get(i).getProductId().equalsIgnoreCase("com.icorrect.vip_month")) {
                btnMonth.setText(listInapp.get(i).getPrice() + " / month");
                listInapp.get(i).getPrice_amount_micros();
            }
            else
                listInapp.get(i).getPrice_amount_micros();
        }
        // The year button is labelled the same way, for example "$39.99 / year".
        for (int i = 0; i< listInapp.size(); i++) {
            if (listInapp.get(i).getProductId().equalsIgnoreCase("com.icorrect.vip_year")) {
                btnYear.setText(listInapp.get(i).getPrice() + " / year");
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the ones made by the plan, free-day and close
        // handlers, so a purchase tap logs both its click and this dismissal.
        LogApiModel log = new LogApiModel(LogActionName.buy_premium_version_dismiss);
        LogUtils.writeToFileLog(log.convertToJson(), rootActivity);
    }
}

/*
 * Runs the wallet and deposit screen: it shows the user's wallet and invite codes, loads the
 * purchasable packages from the backend, and starts an in-app purchase when one is tapped.
 * onAttach stores the host HomeActivity and loads the deposit config, and onCreateView builds the
 * views, wires the listeners and starts the package fetch. Each backend call runs on a new thread,
 * and its result is passed back through runOnUiThread before any view is touched. Tapping a
 * package calls startOrder, which gets an order number from the backend and passes it to the
 * activity's billing presenter. The isPendingCreateOrder flag allows only one order request in
 * flight.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.WebViewDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.DepositConfigModel;
import com.zenrarel.ielts.speaking.test.model.InappModel;
import com.zenrarel.ielts.speaking.test.model.USDPackModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.presenter.PaymentPresenter;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class DepositFragment extends Fragment {
    /**
     * Host activity, cast in onAttach, so attaching to any other activity type throws
     * ClassCastException; every method uses it for loading overlays, dialogs, the billing
     * presenter and runOnUiThread.
     */
    HomeActivity rootActivity;
    ImageView imgMenu;
    TextView tvCenterActionSpace;
    TextView tvWalletNumber;
    TextView tvVisaAndMaster;
    TextView tvDosmesticBank;
    TextView tvInviteCode;
    TextView tvBankTranfer;
    TextView tvEventTitle;
    LinearLayout lnDistribute;
    LinearLayout lnLoading;
    LinearLayout lnEventContainer;
    LinearLayout lnDeposit;
    LinearLayout lnFreeCoin;
    LinearLayout lnEventPack;
    LinearLayout lnFirstDeposit;
    RelativeLayout rlDistribute;
    RelativeLayout rlBankTranfer;
    RelativeLayout rlFirstDeposit;
    Button btnShareNow;
    Button btnCreateCode;
    Button btnGetFreeDiamond;
    UserModel user;
    ImageView imgContactSupport;
    USDPackModel eventPack;
    /**
     * Server packages parsed from the list-package response's "packet" array; the field outlives
     * the view, so onCreateView clears it before each fetch.
     */
    List<USDPackModel> listUSDPack = new ArrayList<>();
    /**
     * Event packages parsed from "events.list_package"; they are rendered into their own section
     * with a discount label instead of a price.
     */
    List<USDPackModel> listEventUSDPack = new ArrayList<>();
    /**
     * Store-side product id and formatted price pairs appended by initPrice; initListUsdPack
     * matches them against package ids to replace the server price.
     */
    List<InappModel> listInapp = new ArrayList<>();
    TextView tvNumberDiamond;
    TextView tvUSD;
    /**
     * Filled from saved data in onAttach; initView reads it to decide whether the free-credit
     * section stays visible.
     */
    DepositConfigModel config = new DepositConfigModel();

    /**
     * One log record per backend call, created when the call starts and completed with status,
     * message and response in its callbacks; the callbacks read these fields when they run.
     */
    LogApiModel logCreateCode;
    LogApiModel logListPackage;
    LogApiModel logStartOrder;

    @Override
    public void onAttach(Context context) {
        // The activity and the config are both set here because onCreateView and initView, which
        // run later, read both.
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
        config.getSavedData(rootActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deposit, container, false);
        // initView must run before initEvent, because initEvent registers listeners on the views
        // that initView finds.
        initView(view);
        initEvent();
        // The lists are fields and survive a destroyed view, so they are emptied here; otherwise a
        // recreated view would render the new fetch on top of packages from an earlier one.
        listUSDPack.clear();
        listEventUSDPack.clear();
        getListUsd();
        return view;
    }

    void initView(View view) {
        tvCenterActionSpace = view.findViewById(R.id.tvCenterActionSpace);
        tvWalletNumber = view.findViewById(R.id.tvWalletNumber);
        tvVisaAndMaster = view.findViewById(R.id.tvVisaAndMaster);
        tvDosmesticBank = view.findViewById(R.id.tvDosmeticBank);
        tvInviteCode = view.findViewById(R.id.tvInviteCode);
        tvBankTranfer = view.findViewById(R.id.tvBankTranfer);
        tvEventTitle = view.findViewById(R.id.tvEventTitle);
        lnLoading = view.findViewById(R.id.lnLoadingData);
        lnDistribute = view.findViewById(R.id.lnDistributor);
        lnEventContainer = view.findViewById(R.id.lnEventContainer);
        lnEventPack = view.findViewById(R.id.lnEventPack);
        lnDeposit = view.findViewById(R.id.lnDeposit);
        lnFreeCoin = view.findViewById(R.id.lnFreeCoin);
        rlDistribute = view.findViewById(R.id.rlDistribute);
        rlBankTranfer = view.findViewById(R.id.rlBankTranfer);
        btnShareNow = view.findViewById(R.id.btnShareNow);
        btnCreateCode = view.findViewById(R.id.btnCreateCode);
        btnGetFreeDiamond = view.findViewById(R.id.btnGetFreeDiamond);
        imgContactSupport = view.findViewById(R.id.imgContactSupport);
        lnFirstDeposit = view.findViewById(R.id.lnFirstDeposit);
        tvNumberDiamond = view.findViewById(R.id.tvNumberDiamond);
        rlFirstDeposit = view.findViewById(R.id.rlFirstDeposit);
        tvUSD = view.findViewById(R.id.tvUSD);

        // User data comes from shared storage; the transfer code is shown as the wallet number.
        user = new UserModel();
        user.getDataFromShare(rootActivity);
        tvWalletNumber.setText(user.getTransferCode());

        // The free-diamond button shows only when the stored flag is "1", compared
        // case-insensitively; any other value hides it.
        if (ShareUtils.getShowInviteForDiamond(rootActivity).equalsIgnoreCase("1")) {
            btnGetFreeDiamond.setVisibility(View.VISIBLE);
        } else {
            btnGetFreeDiamond.setVisibility(View.GONE);
        }
        // getInviteCode must not return null here, since equalsIgnoreCase is called on it. A
        // non-empty code hides the create button and its spacer and shows the code. An empty code
        // shows a placeholder in grey.
        if (!user.getInviteCode().equalsIgnoreCase("")) {
            btnCreateCode.setVisibility(View.GONE);
            tvCenterActionSpace.setVisibility(View.GONE);
            tvInviteCode.setText(user.getInviteCode());
        } else {
            tvInviteCode.setText(rootActivity.getString(R.string.pleaseCreateCode));
            tvInviteCode.setTextColor(Color.parseColor("#838383"));
        }
        // The distributor row is always hidden. The bank-transfer views are first made visible,
        // then the stored flag decides: 0 hides them and any other value shows them.
        lnDistribute.setVisibility(View.GONE);
        tvBankTranfer.setVisibility(View.VISIBLE);
        rlBankTranfer.setVisibility(View.VISIBLE);
        if (ShareUtils.getShowBank(rootActivity) == 0) {
            tvBankTranfer.setVisibility(View.GONE);
            rlBankTranfer.setVisibility(View.GONE);
        } else {
            tvBankTranfer.setVisibility(View.VISIBLE);
            rlBankTranfer.setVisibility(View.VISIBLE);
        }
        // The free-coin section is hidden only when the config turns it off; otherwise it keeps
        // its layout default.
        if(!config.isShowFreeCredit()){
            lnFreeCoin.setVisibility(View.GONE);
        }
        Log.e("deposit","isdeposit success " + ShareUtils.getIsDepositSuccess(rootActivity));
        Log.e("deposit","bien anh tao tra " + user.getFirstDeposit());
        if (!ShareUtils.getIsDepositSuccess(rootActivity)) {
            user.getFirstDeposit();
        }

        // Logs the click and then asks the backend for a new referral code.
        btnCreateCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.my_wallet_click_create_code).convertToJson(),rootActivity);
                createIntroduceCode();
            }
        });
    }

    /**
     * Posts an empty form with the stored authorization header. On "status" equal to "success",
     * "data" holds the new code, which is saved to shared storage and shown in purple while the
     * create button is hidden. Any other status shows the server's "messages" in a dialog. A JSON
     * or parsing error shows the generic error dialog and records the exception in the log.
     */
    void createIntroduceCode() {
        logCreateCode = new LogApiModel(LogActionName.CALL_API + LogActionName.create_codeReferrer);
        logCreateCode.addData(LogActionName.URL,"https://app-backend.example/me/create-code-referrer");
        rootActivity.showLoading();

        // The call runs on a new thread, and OkHttp callbacks do not arrive on the main thread, so
        // every view change below is posted with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectApiWithHeader(new FormBody.Builder().build(), "https://app-backend.example/me/create-code-referrer", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                HomeActivity.sendFirebaseLog("WALLET_CREATE_CODE_FAIL","error");
                                logCreateCode.setStatus(LogActionName.FAIL);
                                logCreateCode.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logCreateCode.convertToJson(),rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread because string() blocks on I/O;
                        // it can be consumed only once, so the text is kept and used for both the
                        // log and the parsing.
                        String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logCreateCode.addData(LogActionName.RESPONSE,dataString);
                                    // Loading is hidden before parsing, so the overlay also goes
                                    // away when the JSON turns out to be malformed.
                                    rootActivity.hideLoading();
                                    JSONObject object = new JSONObject(dataString);
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        logCreateCode.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logCreateCode.convertToJson(),rootActivity);
                                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.createCodeSucessFull));
                                        btnCreateCode.setVisibility(View.GONE);
                                        tvCenterActionSpace.setVisibility(View.GONE);
                                        // The saved user record takes the new code, so shareCode
                                        // and later openings of this screen use it.
                                        user.setInviteCode(object.getString("data"));
                                        user.saveDataToShare(rootActivity);
                                        tvInviteCode.setText(user.getInviteCode());
                                        tvInviteCode.setTextColor(Color.parseColor("#462892"));
                                        HomeActivity.sendFirebaseLog("WALLET_CREATE_CODE_SUCCESS",object.getString("data"));
                                    } else {
                                        logCreateCode.setStatus(LogActionName.ERROR);
                                        logCreateCode.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logCreateCode.convertToJson(),rootActivity);
                                        rootActivity.showErrorDialog(object.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_CREATE_CODE_FAIL",object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    logCreateCode.setStatus(LogActionName.EXCEPTION);
                                    logCreateCode.setMessage("fail 2" + e.getMessage());
                                    logCreateCode.addException(e);
                                    LogUtils.writeToFileLog(logCreateCode.convertToJson(),rootActivity);
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Shows the inline loading view and fetches the package list with a GET request. A success
     * fills listUSDPack and renders it; if "data" also has "events", it fills listEventUSDPack and
     * renders that section. With no "events" key, the event container keeps its layout visibility.
     * A failed request shows the error dialog. A parsing exception is only logged, with no dialog.
     */
    void getListUsd() {
        logListPackage = new LogApiModel(LogActionName.CALL_API + LogActionName.danh_sach_goi_iap);
        logListPackage.addData(LogActionName.URL,"https://app-backend.example/api/v1/google-iap/list-package");
        lnLoading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectGetApiWithHeader("https://app-backend.example/api/v1/google-iap/list-package", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.showErrorDialog();
                                lnLoading.setVisibility(View.GONE);
                                logListPackage.setStatus(LogActionName.FAIL);
                                logListPackage.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logListPackage.convertToJson(),rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String dataString = response.body().string();
                        Log.e("fail", " sucess " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logListPackage.addData(LogActionName.RESPONSE,dataString);
                                    // Hidden before parsing so the spinner never stays up,
                                    // whatever the response contains.
                                    lnLoading.setVisibility(View.GONE);
                                    JSONObject object = new JSONObject(dataString);
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        logListPackage.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logListPackage.convertToJson(),rootActivity);
                                        JSONObject jsonObject = object.getJSONObject("data");
                                        JSONArray jsonArray = jsonObject.getJSONArray("packet");
                                        // Packages are appended one by one, so an exception midway
                                        // leaves the earlier ones in the list without rendering
                                        // them.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            listUSDPack.add(new USDPackModel(jsonArray.getJSONObject(i)));
                                        }
                                        // Regular packages are rendered before the event block is
                                        // read, so an event-parsing error still leaves the regular
                                        // grid on screen.
                                        initListUsdPack();
                                        if (jsonObject.has("events")) {
                                            JSONObject eventPackObject = jsonObject.getJSONObject("events");
                                            String title = eventPackObject.getString("title");
                                            JSONArray jsonArray1 = eventPackObject.getJSONArray("list_package");
                                            for (int i = 0; i < jsonArray1.length(); i++) {
                                                USDPackModel model = new USDPackModel();
                                                // Event entries are built with the no-argument
                                                // constructor plus getDataFromJson, unlike the
                                                // regular packages, which use the JSON constructor.
                                                model.getDataFromJson(jsonArray1.getJSONObject(i));
                                                listEventUSDPack.add(model);
                                            }
                                            initListEvent(title);
                                        }
                                    } else {
                                        logListPackage.setStatus(LogActionName.ERROR);
                                        logListPackage.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logListPackage.convertToJson(),rootActivity);
                                        rootActivity.showErrorDialog(object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    logListPackage.setStatus(LogActionName.EXCEPTION);
                                    logListPackage.setMessage("fail " + e.getMessage());
                                    logListPackage.addException(e);
                                    LogUtils.writeToFileLog(logListPackage.convertToJson(),rootActivity);
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    void initListUsdPack() {
        // Store prices must be collected before the loop below, which replaces each server price
        // with the matching store price.
        initPrice();
        LayoutInflater inflater = getLayoutInflater();
        // Cell width is the screen width minus 80dp, split three ways; on a 1080px-wide screen at
        // density 3, 80dp is 240px, so each cell is (1080 - 240) / 3 = 280px.
        int per = (Utils.getScreenWidth(rootActivity) - Utils.convertDpToPixel(80, rootActivity)) / 3;
        // Packages are laid out three per row
        int index = 1;
        // Index cycles 1, 2, 3, 1, and a new row is inflated whenever it is 1; seven packages give
        // rows of 3, 3 and 1.
        LinearLayout lnChild = null;
        for (int i = 0; i < listUSDPack.size(); i++) {
            if (index == 1) {
                // Inflated with lnDeposit as parent so the row gets that container's layout
                // params, but not attached, since it is added explicitly on the next line.
                lnChild = (LinearLayout) inflater.inflate(R.layout.item_purchase_row, lnDeposit, false);
                lnDeposit.addView(lnChild);
            }
            RelativeLayout rlItem = (RelativeLayout) inflater.inflate(R.layout.item_purchase, lnChild, false);
            lnChild.addView(rlItem);
            TextView tvPurchase = rlItem.findViewById(R.id.tvPurchaseItem);
            TextView tvPrice = rlItem.findViewById(R.id.tvUSD);
            USDPackModel pack = listUSDPack.get(i);
            // Shows the package amount; the price line starts as the server price in dollars, for
            // example " (5$)" for a current price of 5.
            tvPurchase.setText(pack.getUsd() + "");
            tvPrice.setText(" (" + pack.getCurrentPrice() + "$)");
            rlItem.getLayoutParams().width = per;

            // A package id is compared to each store product id ignoring case; when several match,
            // the last one wins, and with no match the server price stays.
            for(int j=0;j<listInapp.size();j++){
                if(pack.getPackId().equalsIgnoreCase(listInapp.get(j).getProductId())){
                    tvPrice.setText(listInapp.get(j).getPrice());
                }
            }


            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag blocks further taps on any package until startOrder's callback
                    // clears it, so double taps create only one order.
                    if (!isPendingCreateOrder) {
                        isPendingCreateOrder = true;
                        LogApiModel model = new LogApiModel(LogActionName.my_wallet_click_package_deposit);
                        JSONObject obj = new JSONObject();
                        try{
                            // Only the amount is logged; a JSON error here is printed and the
                            // order still starts.
                            obj.put("package",pack.getUsd());
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        model.setData(obj);
                        LogUtils.writeToFileLog(model.convertToJson(),rootActivity);
                        startOrder(pack);
                    }
                }
            });


            if (index < 3) index++;
            else index = 1;
        }
    }

    /**
     * Renders event packages three per row into lnEventPack, using the same cell width as the
     * regular grid, and hides the whole event section when the list is empty.
     */
    void initListEvent(String eventTitle) {
        if (listEventUSDPack.size() > 0) {
            tvEventTitle.setText(eventTitle);
            lnEventContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout lnChild = null;
            int per = (Utils.getScreenWidth(rootActivity) - Utils.convertDpToPixel(80, rootActivity)) / 3;
            int index = 1;
            for (int i = 0; i < listEventUSDPack.size(); i++) {
                if (index == 1) {
                    // Rows take their layout params from lnDeposit but are added to lnEventPack.
                    lnChild = (LinearLayout) inflater.inflate(R.layout.item_purchase_row, lnDeposit, false);
                    lnEventPack.addView(lnChild);
                }
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.item_purchase_event, lnChild, false);
                // The click listener goes on the inner lnPurchase view, not on the outer card, so
                // only that area starts an order.
                LinearLayout rlItem = rl.findViewById(R.id.lnPurchase);
                lnChild.addView(rl);

                TextView tvPurchase = rlItem.findViewById(R.id.tvPurchaseItem);
                TextView tvPrice = rlItem.findViewById(R.id.tvUSD);
                USDPackModel pack = listEventUSDPack.get(i);
                tvPurchase.setText(pack.getUsd() + "");
                // Shows the discount off the old price: a current price of 3 and an old price of 5
                // give 100 - 3 * 100 / 5 = 100 - 60 = 40, shown as " -40%".
                tvPrice.setText(" -" + (100 - pack.getCurrentPrice() * 100 / pack.getOldPrice()) + "%");
                rl.getLayoutParams().width = per;
                rlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the same pending flag as the regular grid, so a tap in either
                        // section blocks both until the order request finishes.
                        if (!isPendingCreateOrder) {
                            isPendingCreateOrder = true;
                            LogApiModel model = new LogApiModel(LogActionName.my_wallet_click_package_deposit);
                            JSONObject obj = new JSONObject();
                            try{
                                obj.put("package",pack.getUsd());
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            model.setData(obj);
                            LogUtils.writeToFileLog(model.convertToJson(),rootActivity);
                            startOrder(pack);
                        }
                    }
                });

                if (index < 3) index++;
                else index = 1;
            }
        } else {
            lnEventContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Set on the main thread by package taps and cleared by startOrder's callbacks; both the
     * failure path and every response, whatever its status, reset it.
     */
    boolean isPendingCreateOrder = false;

    /**
     * Posts the package id as "google_package" with the stored authorization header. On success,
     * "data" is the order number, which goes with the package id to the billing presenter's
     * purchase method. A non-success status shows the server's "messages". A parsing error shows
     * the generic dialog and logs the exception.
     */
    void startOrder(USDPackModel pack) {
        logStartOrder = new LogApiModel(LogActionName.CALL_API + LogActionName.start_payiap);
        logStartOrder.addData(LogActionName.URL,"https://app-backend.example/api/v1/google-iap/start");
        logStartOrder.addData("google_package","" + pack.getPackId());
        rootActivity.showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectApiWithHeader(new FormBody.Builder()
                        .add("google_package", pack.getPackId() + "")
                        .build(), "https://app-backend.example/api/v1/google-iap/start", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isPendingCreateOrder = false;
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_EXCEPTION","error");
                                logStartOrder.setStatus(LogActionName.FAIL);
                                logStartOrder.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logStartOrder.convertToJson(),rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Cleared as soon as any response arrives and before parsing, so an error
                        // status or bad JSON still lets the user tap a package again.
                        isPendingCreateOrder = false;
                        String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logStartOrder.addData(LogActionName.RESPONSE,dataString);
                                // Loading is hidden before the purchase starts, so the store flow
                                // is not covered by the overlay.
                                rootActivity.hideLoading();
                                try {
                                    JSONObject object = new JSONObject(dataString);
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        logStartOrder.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logStartOrder.convertToJson(),rootActivity);
                                        String orderNumber = object.getString("data");
                                        // The backend order number is passed with the package id
                                        // so the billing side can link the store purchase to this
                                        // order.
                                        rootActivity.getBillingPresenter().purchase(pack.getPackId(), orderNumber, rootActivity);
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_SUCCESS",orderNumber);
                                    } else {
                                        logStartOrder.setStatus(LogActionName.ERROR);
                                        logStartOrder.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logStartOrder.convertToJson(),rootActivity);
                                        rootActivity.showErrorDialog(object.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_FAIL",object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    logStartOrder.setStatus(LogActionName.EXCEPTION);
                                    logStartOrder.setMessage("fail 2" + e.getMessage());
                                    logStartOrder.addException(e);
                                    LogUtils.writeToFileLog(logStartOrder.convertToJson(),rootActivity);
                                }

                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * One listener serves every tappable view and chooses its action by view id. The share,
     * card-payment and distributor actions do nothing while offline. Domestic bank shows a "not
     * supported" toast. The free-diamond button opens GetFreeDayPremiumFragment with false.
     */
    void initEvent() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnGetFreeDiamond:
                        rootActivity.changeFragment(GetFreeDayPremiumFragment.newInstance(false));
                        break;
                    case R.id.tvDosmeticBank:
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.dosmesticBankNotSupport));
                        break;
                    case R.id.rlFirstDeposit:
                        // Starts an order through PaymentPresenter with eventPack's package id and
                        // no extra callback.
                        PaymentPresenter.startOrder(eventPack.getPackId(), rootActivity, null);
                        break;
                    case R.id.btnShareNow:
                        if(Utils.isOnline(rootActivity)) {
                            LogApiModel model = new LogApiModel(LogActionName.my_wallet_click_share_now);
                            JSONObject obj = new JSONObject();
                            try{
                                // The logged code is read from the text view, so before a code
                                // exists it records the placeholder text shown there.
                                obj.put("invite_code",tvInviteCode.getText().toString().trim());
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            model.setData(obj);
                            LogUtils.writeToFileLog(model.convertToJson(),rootActivity);
                            HomeActivity.sendFirebaseLog("WALLET_SHARE_CLICK","");
                            shareCode();
                        }
                        break;
                    case R.id.tvVisaAndMaster:
                        if(Utils.isOnline(rootActivity)) {
                            // The card-payment page is opened in a web dialog with the user's
                            // access token appended as a query parameter.
                            WebViewDialog.newInstant("https://app-backend.example/payment/index.html?token="+ ShareUtils.getAccesToken(rootActivity),true).show(rootActivity.getSupportFragmentManager(),"");
                        }
                        break;
                    case R.id.rlDistribute:
                        if(Utils.isOnline(rootActivity)) {
                            WebViewDialog.newInstant("https://app-backend.example/api/v1/dist/index").show(rootActivity.getSupportFragmentManager(), "");
                        }
                        break;
                }
            }
        };
        rlDistribute.setOnClickListener(clickListener);
        tvDosmesticBank.setOnClickListener(clickListener);
        tvVisaAndMaster.setOnClickListener(clickListener);
        btnShareNow.setOnClickListener(clickListener);
        imgContactSupport.setOnClickListener(clickListener);
        rlFirstDeposit.setOnClickListener(clickListener);
        btnGetFreeDiamond.setOnClickListener(clickListener);
    }

    /**
     * Opens the system chooser with the invite code and share link. The result arrives in the
     * activity under request code REQUEST_SHARING.
     */
    public void shareCode() {
        // The overlay shown here is removed by onPause, which runs when the chooser covers this
        // screen.
        rootActivity.showLoading();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message uses the invite code from the user record, which createIntroduceCode
        // updates, followed by the stored share link on a new line.
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, please use this code " + user.getInviteCode() + " to install app :\n" + ShareUtils.getShareLink(rootActivity));
        rootActivity.startActivityForResult(Intent.createChooser(sharingIntent, "Apps"), UrlHelper.REQUEST_SHARING);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides any loading overlay left by shareCode or an unfinished network call when the
        // screen is left, so it does not stay on top of other screens.
        rootActivity.hideLoading();
    }

    public void initPrice() {
        // Reads the SKU details held by the activity's billing presenter; if they are not loaded
        // yet (null), nothing is added and the server prices stay.
        List<SkuDetails> skuDetailsList = rootActivity.getBillingPresenter().getSkuDetailsList();
        if(skuDetailsList == null)  return;
        for(SkuDetails skuDetails : skuDetailsList){
            String sku = skuDetails.getSku();
            String price = skuDetails.getPrice();
            // Each SKU's id and store-formatted price are appended as one entry for
            // initListUsdPack to match.
            InappModel inappModel = new InappModel(sku, price);
            listInapp.add(inappModel);
        }
    }
}

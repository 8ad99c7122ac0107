/*
 * Lets the user pick service packs for a recorded test and place an expert-feedback order for
 * them. The pack options are fetched on a background thread, drawn as toggleable rows, and each
 * toggle recomputes the total, the cost and whether the wallet balance covers it. The order button
 * then does one of three things: it asks for confirmation to spend the balance, it asks the user
 * to deposit, or it buys a suggested top-up pack. Confirmation, or a payment reported back through
 * the host's deposit callback, leads to submitTest. submitTest may upload the test first and then
 * posts the order; on success it deducts the cost from the stored balance. The host must be a
 * HomeActivity, and listPack's selection flags, cost, sugestPack and the user's balance are the
 * state that all these steps read and update.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListServicePackAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.interact.InteractWallet;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.ServicePackModel;
import com.zenrarel.ielts.speaking.test.model.TargetModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.USDPackModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.presenter.PaymentPresenter;
import com.zenrarel.ielts.speaking.test.presenter.TestDataPre;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that shows the pack rows, running totals and wallet balance, and drives the
 * order flow for one test identified by serverId.
 */
public class ChoseServicePackNoTargetDialog extends DialogFragment {
    LinearLayout lnParent;
    HomeActivity rootActivity;
    LinearLayout lnListPack;
    /**
     * Filled once by initData; base-service packs are put at the front, and each row's isSelected
     * flag decides both the total and the option ids sent with the order.
     */
    List<ServicePackModel> listPack = new ArrayList<>();
    Button btnCreateOrder;
    TextView tvTotal, tvDiscount, tvCost, tvDimond;
    RelativeLayout rlLoading;
    ImageView imgBack;
    /**
     * Sent as the query value when the pack list is requested, so it chooses which pack options
     * the server returns.
     */
    int option;
    /**
     * Sum of the selected packs' prices, rebuilt from zero on every initTotal call.
     */
    int total;
    /**
     * Percentage taken off the total; nothing in this class changes it, so cost equals total here.
     */
    int discount = 0;
    /**
     * Amount the order will cost, compared with the wallet balance and deducted from it after a
     * successful order.
     */
    int cost;
    LinearLayout lnDiamond;
    UserModel user = new UserModel();
    List<TestConversationModel> listSentence;
    int serverId;
    /**
     * Sent as the order's target field; the order button refuses to continue while it is empty,
     * and initView resets it to "8".
     */
    String target = "8";
    String nextPage = "";
    List<TargetModel> listTarget = new ArrayList<>();
    ListServicePackAdapter adapter;
    /**
     * When true, the test is uploaded before the order is created; the short factory leaves it
     * false.
     */
    boolean isNeedSubmit;
    InteractOrderDialog callBack;
    InteractShareAndOrderDialog interactShareAndOrderDialog;
    /**
     * Non-null only while the balance is below cost and a top-up pack was found, and then the
     * order button buys this pack instead of ordering.
     */
    USDPackModel sugestPack = null;
    /**
     * Button text captured in initView so initTotal can put it back once the balance covers the
     * cost again.
     */
    private CharSequence orderLabel;
    /**
     * Registered with the host in initEvent and removed in onDismiss. After a payment it stores
     * the new balance and reruns initTotal, which clears sugestPack if the balance now suffices,
     * then goes straight on to submitTest.
     */
    InteractWallet paymentCallback = new InteractWallet() {
        @Override
        public void onPaySucess(Double balance) {
            user.setUsd(balance);
            initTotal();
            tvDimond.setText(balance + "");
            submitTest();
        }
    };

    LogApiModel logApi20;
    LogApiModel logApi21;
    LogApiModel logApi12;
    LogApiModel logApi51;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    /**
     * Short form that leaves callBack and interactShareAndOrderDialog null and isNeedSubmit false,
     * so an order goes straight to createOrder and nothing outside is told when it succeeds.
     */
    public static ChoseServicePackNoTargetDialog newInstant(int option, List<TestConversationModel> listSentence, int serverId) {
        ChoseServicePackNoTargetDialog fragment = new ChoseServicePackNoTargetDialog();

        fragment.option = option;
        fragment.listSentence = listSentence;
        fragment.serverId = serverId;
        return fragment;
    }

    /**
     * Values are put into fields directly rather than into an arguments Bundle, so they live only
     * on this instance.
     */
    public static ChoseServicePackNoTargetDialog newInstant(int option, List<TestConversationModel> listSentence,
                                                            int serverId, InteractOrderDialog callBack, boolean isNeedSubmit,
                                                            InteractShareAndOrderDialog interactShareAndOrderDialog) {
        ChoseServicePackNoTargetDialog fragment = new ChoseServicePackNoTargetDialog();

        fragment.option = option;
        fragment.listSentence = listSentence;
        fragment.serverId = serverId;
        fragment.callBack = callBack;
        fragment.isNeedSubmit = isNeedSubmit;
        fragment.interactShareAndOrderDialog = interactShareAndOrderDialog;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the no-frame style and light theme
        // to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before any content is set on the window, which is why it runs
        // before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_list_service_no_target, container, false);

        // Balance is loaded from stored preferences before initView, because initView writes
        // user.getUsd() into tvDimond.
        user.getDataFromShare(rootActivity);


        HomeActivity.sendFirebaseLog("SHOW_CREATE_ORDER", "");

        initView(view);
        initEvent();


        // The adapter shares listPack, so selection changes made through it and the rows drawn by
        // drawItemPack both act on the same models.
        adapter = new ListServicePackAdapter(rootActivity, listPack, new ChoseServicePackDialog.InteractServicePackAdapter() {
            @Override
            public void onClickItem(int position) {
                initTotal();
            }

            @Override
            public void onDetail(int position) {
                showPackageDetail(position);

            }
        });

        // Called after the adapter exists, because initData calls adapter.notifyDataSetChanged
        // when the response arrives.
        getListPack();

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_dialog_create_order).convertToJson(), rootActivity);
        return view;
    }


    void initView(View view) {
        tvCost = (TextView) view.findViewById(R.id.tvCost);
        tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
        imgBack = (ImageView) view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        rlLoading = (RelativeLayout) view.findViewById(R.id.rlLoading);
        lnDiamond = (LinearLayout) view.findViewById(R.id.lnDiamond);
        btnCreateOrder = (Button) view.findViewById(R.id.btnCreateOrder);
        lnParent = (LinearLayout) view.findViewById(R.id.lnParent);
        lnListPack = (LinearLayout) view.findViewById(R.id.lnListPack);

        tvDimond = (TextView) view.findViewById(R.id.tvDimond);
        tvDimond.setText(user.getUsd() + "");
        orderLabel = btnCreateOrder.getText();

        target = "8";
    }


    /**
     * Opens the detail dialog for the pack at this position in listPack, the same indexing the
     * rows use.
     */
    void showPackageDetail(int position) {
        PackageDetailDialog.NewInstanst(listPack.get(position)).show(rootActivity.getSupportFragmentManager(), "");

        JSONObject json = new JSONObject();
        try {
            json.put("packagename", listPack.get(position).getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Registers paymentCallback first so a deposit started from this dialog can return into the
     * order flow, then wires one shared listener that branches on the view id.
     */
    void initEvent() {
        rootActivity.setDepositCallBack(paymentCallback);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCreateOrder:
                        // Taps while offline do nothing at all, with no message shown.
                        if (Utils.isOnline(rootActivity)) {
                            if (target.equalsIgnoreCase("")) {
                                Utils.showShortToast(rootActivity, "You have to choose your target");
                            } else {
                                // Example: with a balance of 5 and a cost of 8, initTotal has
                                // already set sugestPack for the shortfall of 3, so the purchase
                                // path runs; if no pack suited, sugestPack stays null and the
                                // balance check falls through to the deposit prompt.
                                if (sugestPack == null) {
                                    if (user.getUsd() >= cost) {
                                        showConfirmOrderDialog();
                                    } else {
                                        showDepositDialog();
                                    }
                                } else {
                                    // Passes no loading view, so this dialog shows no spinner
                                    // while the purchase starts.
                                    PaymentPresenter.startOrder(sugestPack.getPackId(), rootActivity, null);
                                }
                            }
                        }

                        break;
                    case R.id.imgLeftAction:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_back).convertToJson(), rootActivity);
                        dismiss();
                        break;


                    case R.id.lnDiamond:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_diamond).convertToJson(), rootActivity);
                        WalletHomeDialog walletHomeDialog = new WalletHomeDialog();

                        walletHomeDialog.show(rootActivity.getSupportFragmentManager(), "");
                        break;

                    // The empty case still matters: giving lnParent a listener makes it clickable,
                    // so taps on the background are taken by it and go no further.
                    case R.id.lnParent:
                        break;
                }
            }
        };

        lnDiamond.setOnClickListener(onClickListener);
        btnCreateOrder.setOnClickListener(onClickListener);
        imgBack.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
    }


    /**
     * Only OK moves on, into submitTest; cancelling leaves the dialog open with the selection
     * unchanged.
     */
    void showConfirmOrderDialog() {
        InteractConfirmDialog interactConfirmDialog = new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                submitTest();
            }

            @Override
            public void onCancelClick() {

            }
        };


        ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst(rootActivity.getResources().getString(R.string.createOrderConfirm), interactConfirmDialog);
        confirmDialog.show(rootActivity.getSupportFragmentManager(), "");
    }

    /**
     * OK either starts buying the stored default diamond pack, with rlLoading as the loading view,
     * or opens the wallet when that default is switched off; either way the payment comes back
     * through paymentCallback.
     */
    void showDepositDialog() {
        InteractConfirmDialog interactConfirmDialog = new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                if (ShareUtils.getShowDiamondDefautPack(rootActivity)) {
                    PaymentPresenter.startOrder(ShareUtils.getDiamondDefautPack(rootActivity), rootActivity, rlLoading);
                } else {
                    WalletHomeDialog walletHomeDialog = new WalletHomeDialog();
                    walletHomeDialog.show(rootActivity.getSupportFragmentManager(), "");
                }
            }

            @Override
            public void onCancelClick() {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.notify_notenough_credit_click_cancel).convertToJson(), rootActivity);

            }
        };

        ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst(rootActivity.getString(R.string.pleaseDeposit), interactConfirmDialog);
        confirmDialog.show(rootActivity.getSupportFragmentManager(), "");

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_notify_notenough_credit).convertToJson(), rootActivity);

    }


    /**
     * Runs after the pack list loads, after each toggle and after each payment, so the labels,
     * cost and sugestPack always follow the current selection and balance.
     */
    void initTotal() {
        total = 0;
        for (int i = 0; i < listPack.size(); i++) {
            if (listPack.get(i).isSelected()) {
                // The running sum is cast to int after each addition, so total is always a whole
                // number.
                total = (int) (total + listPack.get(i).getPrice());
            }
        }

        tvTotal.setText(total + " ");
        tvDiscount.setText(discount + " %");

        // Integer arithmetic truncates the result: for a total of 50 and a discount of 15, 50 * 85
        // = 4250, and 4250 / 100 gives a cost of 42.
        cost = total * (100 - discount) / 100;
        tvCost.setText(cost + " ");

        //suggest buy dimond package

        if (user.getUsd() < cost) {
            // The shortfall uses the balance truncated to int: a balance of 12.7 and a cost of 50
            // ask for a pack covering 50 - 12 = 38.
            sugestPack = PaymentPresenter.getSuitablePackage(cost - (int) user.getUsd());
            if (sugestPack != null) {
                // The button shows the pack's price only when the price is non-null and non-empty;
                // otherwise it keeps its previous text while sugestPack is still set.
                if (sugestPack.getPrice() != null) {
                    if (!sugestPack.getPrice().equalsIgnoreCase("")) {
                        btnCreateOrder.setText("Get Feedback From Expert (" + sugestPack.getPrice() + ")");
                    }
                }
            }

        } else {
            sugestPack = null;
            btnCreateOrder.setText(orderLabel);
        }
    }


    /**
     * Shows the loading view and starts a thread to issue the GET; both callbacks post their UI
     * work back to the main thread through runOnUiThread.
     */
    void getListPack() {
        rlLoading.setVisibility(View.VISIBLE);
        final String url = "https://speaking-app.example/api/v1/order/parkage/option?option=" + option;
        logApi20 = new LogApiModel(LogActionName.CALL_API + LogActionName.Order_Option);
        logApi20.addData(LogActionName.URL, url);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rlLoading.setVisibility(View.GONE);
                                rootActivity.showErrorDialog();

                                logApi20.setStatus(LogActionName.FAIL);
                                logApi20.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi20.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        // The body is read here, on the network callback thread, and only the
                        // resulting string is handed to the UI thread.
                        final String dataString = response.body().string();
                        Log.e("Sucess", "___Sucess " + dataString);
                        // Stuff that updates the UI
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                logApi20.addData(LogActionName.RESPONSE, dataString);
                                rlLoading.setVisibility(View.GONE);
                                // initData builds the rows and initTotal then fills the totals, so
                                // packs that arrive already selected are counted at once.
                                initData(dataString);
                                initTotal();

                            }
                        });
                    }

                };

                ConnectUtils.connectGetApiWithHeader("https://speaking-app.example/api/v1/order/parkage/option?option=" + option, callback, ShareUtils.getAuthorization(rootActivity));


            }
        });

        thread.start();

    }


    /**
     * Comma-joined ids of the selected packs, with a trailing comma (for example "3,7,"), rebuilt
     * by createOrder and sent with the order's analytics events.
     */
    String list_option = "";

    /**
     * Posts test_id, the selected pack ids and target. The option indexes count only the selected
     * packs: with ids 3 and 7 selected, option[0]=3 and option[1]=7, whatever their positions in
     * listPack.
     */
    void createOrder() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("test_id", serverId + "");

        Log.e("log", "testId " + serverId);


        int count = 0;
        list_option = "";
        for (int j = 0; j < listPack.size(); j++) {
            if (listPack.get(j).isSelected()) {
                builder.add("option[" + count + "]", listPack.get(j).getId() + "");
                list_option += listPack.get(j).getId() + ",";
                count++;
            }
        }

        builder.add("target", target);

        logApi21 = new LogApiModel(LogActionName.CALL_API + LogActionName.Create_new_order);
        logApi21.addData(LogActionName.URL, "https://speaking-app.example/api/v1/order/create");

        final FormBody formBody = builder.build();
        // Both callbacks run off the UI thread; the failure path posts its own UI work, and the
        // response path hands the body to initCreateOrderResponse, which posts it.
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("fail", "___fail ");
                HomeActivity.sendFirebaseLog("ORDER_CREATE_FAIL", list_option);

                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        rootActivity.showErrorDialog();
                        logApi21.setStatus(LogActionName.FAIL);
                        logApi21.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi21.convertToJson(), rootActivity);

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Reading the body is blocking, so it happens here before initCreateOrderResponse
                // switches to the UI thread.
                final String dataString = response.body().string();
                logApi21.addData(LogActionName.RESPONSE, dataString);
                Log.e("Sucess", "___Sucess " + dataString);
                // Stuff that updates the UI

                initCreateOrderResponse(dataString);
            }

        };

        Log.e("log", "url https://speaking-app.example/api/v1/order/create");

        ConnectUtils.connectApiWithHeader(formBody, "https://speaking-app.example/api/v1/order/create", callback, ShareUtils.getAuthorization(rootActivity));

    }


    /**
     * A "success" status deducts the cost, notifies callBack and closes the dialog; any other
     * status shows the server's "messages" text. A body that is not JSON, or lacks those keys,
     * ends in the catch and shows the generic error.
     */
    void initCreateOrderResponse(final String dataString) {
        // Stuff that updates the UI
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                rlLoading.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(dataString);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        logApi21.setStatus(LogActionName.SUCCESS);
                        LogUtils.writeToFileLog(logApi21.convertToJson(), rootActivity);

                        // Deducts the cost from the last initTotal locally and saves it, so the
                        // shown balance changes without fetching it again from the server.
                        user.setUsd(user.getUsd() - cost);
                        user.saveDataToShare(rootActivity);
                        HomeActivity.sendFirebaseLog("ORDER_CREATE_SUCCESS", list_option);
                        if (callBack != null) {
                            callBack.onOrderSucess();
                        }
                        dismiss();

                    } else {
                        logApi21.setStatus(LogActionName.ERROR);
                        logApi21.setMessage(json.getString("messages"));
                        LogUtils.writeToFileLog(logApi21.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog(json.getString("messages"));
                        HomeActivity.sendFirebaseLog("ORDER_CREATE_FAIL", json.getString("messages"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rootActivity.showErrorDialog();
                    logApi21.setStatus(LogActionName.EXCEPTION);
                    logApi21.setMessage("fail 2" + e.getMessage());
                    logApi21.addException(e);
                    LogUtils.writeToFileLog(logApi21.convertToJson(), rootActivity);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. Rows are drawn in the final list order, so a row's index i matches
     * its position in listPack, which the row's info click depends on.
     */
    void initData(String dataString) {
        try {
            JSONObject json = new JSONObject(dataString);
            if (json.getString("status").equalsIgnoreCase("success")) {
                logApi20.setStatus(LogActionName.SUCCESS);
                LogUtils.writeToFileLog(logApi20.convertToJson(), rootActivity);

                JSONArray arrayOption = json.getJSONArray("data");

                for (int i = 0; i < arrayOption.length(); i++) {
                    ServicePackModel model = new ServicePackModel();
                    model.initDataFromJson(arrayOption.getJSONObject(i));

                    // Example: a response of [other A, base B] becomes listPack [B, A], so the
                    // base service is always drawn first.
                    if (model.getType() == UrlHelper.BASE_SERVICE) {
                        listPack.add(0, model);
                    } else {
                        listPack.add(model);
                    }
                }

                for (int i = 0; i < listPack.size(); i++) {
                    drawItemPack(listPack.get(i), i);
                }

                adapter.notifyDataSetChanged();


            } else {
                rootActivity.showErrorDialog(json.getString("messages"));
                logApi20.setStatus(LogActionName.ERROR);
                logApi20.setMessage(json.getString("messages"));
                LogUtils.writeToFileLog(logApi20.convertToJson(), rootActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rootActivity.showErrorDialog();
            logApi20.setStatus(LogActionName.EXCEPTION);
            logApi20.setMessage("fail 2" + e.getMessage());
            logApi20.addException(e);
            LogUtils.writeToFileLog(logApi20.convertToJson(), rootActivity);
        }

    }


    /**
     * With isNeedSubmit, the order is placed only once the test upload succeeds, and a failed
     * upload just hides the loading view and stops; without it the order is placed at once.
     */
    void submitTest() {
        if (isNeedSubmit) {
            InteractTestDataPre interactTestDataPre = new InteractTestDataPre() {
                @Override
                public void onStart() {
                    rlLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSubmitFail() {
                    rlLoading.setVisibility(View.GONE);
                }

                @Override
                public void onSubmitSucess() {

                    // The simulator screen and the share listener are told that the test was
                    // submitted before the order request goes out.
                    if (rootActivity.getInteractSimulatorFragment() != null) {
                        rootActivity.getInteractSimulatorFragment().onSubmitedTest();
                    }
                    if (interactShareAndOrderDialog != null) {
                        interactShareAndOrderDialog.onShareOrOrder();
                    }
                    createOrder();
                }

            };
            TestDataPre.submitTest(serverId, listSentence, rootActivity, interactTestDataPre);
        } else {
            createOrder();
        }
    }


    /**
     * Inflates one row into lnListPack and captures the model and its index for the row's click
     * handlers.
     */
    public void drawItemPack(ServicePackModel model, int i) {
        final ServicePackModel finalModel = model;
        final int finalI = i;
        LayoutInflater vi = (LayoutInflater) rootActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutItem = vi.inflate(R.layout.item_service, lnListPack, false);
        lnListPack.addView(layoutItem);

        TextView tvTitle = (TextView) layoutItem.findViewById(R.id.tvTitle);
        TextView tvPrice = (TextView) layoutItem.findViewById(R.id.tvPrice);
        final ImageView imgSelect = (ImageView) layoutItem.findViewById(R.id.imgSelect);
        ImageView imgInfo = (ImageView) layoutItem.findViewById(R.id.imgInfo);
        LinearLayout lnContainer = (LinearLayout) layoutItem.findViewById(R.id.lnContainer);


        tvTitle.setText(model.getTitle());
        tvPrice.setText(model.getPrice() + " ");
        if (model.isSelected()) {
            imgSelect.setImageResource(R.drawable.cb_selected);
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
        }


        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the pack up by its captured index, which is valid because rows were drawn
                // in listPack order.
                PackageDetailDialog.NewInstanst(listPack.get(finalI)).show(rootActivity.getSupportFragmentManager(), "");


                LogApiModel logApi = new LogApiModel(LogActionName.dialog_create_order_click_icon_explain);
                JSONObject json = new JSONObject();
                try {
                    json.put("packagename", listPack.get(finalI).getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                logApi.setData(json);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

            }
        });

        lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Base-service packs cannot be toggled and only show a toast; any other pack flips
                // its flag and icon, and initTotal then reprices the order.
                if (finalModel.getType() != UrlHelper.BASE_SERVICE) {
                    if (finalModel.isSelected()) {
                        finalModel.setSelected(false);

                        imgSelect.setImageResource(R.drawable.cb_un_selected);
                    } else {
                        finalModel.setSelected(true);

                        imgSelect.setImageResource(R.drawable.cb_selected);
                    }

                    initTotal();
                } else {
                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.baserPackRequire));
                }


            }
        });
    }

    /**
     * Removing paymentCallback here stops a later payment from calling submitTest on a dialog that
     * has already closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_choose_service_pack_dialog).convertToJson(), rootActivity);
        rootActivity.removeDepositCallBack(paymentCallback);

    }

    /**
     * Callback shape for a pack list: a tap on a row and a request for its details, each given by
     * position.
     */
    public interface InteractServicePackAdapter {
        void onClickItem(int pos);

        void onDetail(int pos);
    }

    MediaType MEDIA_TYPE_MP3 = MediaType.parse("audio/mp3");

}

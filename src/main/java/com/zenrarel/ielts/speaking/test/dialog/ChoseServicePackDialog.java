/*
 * Shows a full-screen dialog where the user picks service packs, sets a target band and may apply
 * a gift code, then places an order for a test on the server. On open, getListPack fetches the
 * packs on a background thread, initData fills listPack, and drawItemPack adds one tappable row
 * per pack. Each selection or discount change runs initTotal, which recomputes total, discount and
 * cost and sets sugestPack when the balance is short. The create-order button either confirms and
 * runs submitTest then createOrder, or starts a payment for sugestPack; the payment result comes
 * back through paymentCallback, which the activity holds only between initEvent and onDismiss. All
 * network callbacks move their work onto the UI thread with runOnUiThread before touching views or
 * the shared fields.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.zenrarel.ielts.speaking.test.interact.InteractDialogChooseBand;
import com.zenrarel.ielts.speaking.test.interact.InteractOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractPickGiftCodeDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.interact.InteractWallet;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;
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
 * Creation inputs live in plain fields set by newInstant rather than in an arguments Bundle. The
 * host must be a HomeActivity, because every dialog, the UI-thread hops and the stored settings go
 * through rootActivity.
 */
public class ChoseServicePackDialog extends DialogFragment {
    /**
     * Told of a successful order just before the dialog dismisses itself. It is null when the
     * three-argument newInstant is used, so it is checked before each use.
     */
    InteractOrderDialog callBack;
    TextView tvCost;
    TextView tvTotal;
    TextView tvDiscount;
    ImageView imgBack;
    RelativeLayout rlLoading;
    LinearLayout lnDiamond;
    TextView tvDimond;
    Button btnCreateOrder;
    EditText edtGiftCode;
    ImageView imgGiftCode;
    ImageView imgCheck;
    LinearLayout lnParent;
    TextView tvTarget;
    ImageView imgTarget, imgInfo;

    ListServicePackAdapter adapter;
    /**
     * Sent as the option query parameter when the pack list is fetched.
     */
    int option;
    /**
     * Test id, sent as test_id in the order form and passed to TestDataPre.submitTest.
     */
    int serverId;
    /**
     * Base-service packs sit at the front. Each model's own selected flag drives both the totals
     * and the option[] entries of the order.
     */
    List<ServicePackModel> listPack = new ArrayList<>();
    HomeActivity rootActivity;
    /**
     * total is the sum of the selected prices, discount is a percent (0 until a gift code is
     * applied) and cost is total after discount using integer division. For example, total 250
     * with discount 15 gives 250 * 85 / 100 = 212.
     */
    int total, discount = 0, cost;
    UserModel user = new UserModel();
    /**
     * An empty target means none is chosen yet, and create-order refuses to proceed. It is filled
     * from the stored user target or from the band picker.
     */
    String target = "";
    /**
     * Next page URL of the target history while getListTarget pages through it.
     */
    String nextPage = "";
    /**
     * Accumulates targets across pages. Once it is non-empty, imgTarget shows it without fetching
     * again.
     */
    List<TargetModel> listTarget = new ArrayList<>();
    List<TestConversationModel> listSentence;
    /**
     * Non-null only when the balance is below cost. It decides whether create-order pays first or
     * goes straight to the confirm dialog.
     */
    USDPackModel sugestPack = null;
    LinearLayout lnListPack;
    /**
     * When true, the test data is uploaded through TestDataPre before the order is created.
     */
    boolean isNeedSubmit;
    InteractShareAndOrderDialog interactShareAndOrderDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        rootActivity = (HomeActivity) context;
    }

    /**
     * Short form: callBack and interactShareAndOrderDialog stay null and isNeedSubmit stays false,
     * so submitTest goes straight to createOrder.
     */
    public static ChoseServicePackDialog newInstant(int option, List<TestConversationModel> listSentence, int trueId) {
        ChoseServicePackDialog dialog = new ChoseServicePackDialog();
        dialog.option = option;
        dialog.listSentence = listSentence;
        dialog.serverId = trueId;
        return dialog;
    }

    public static ChoseServicePackDialog newInstant(int option, List<TestConversationModel> listSentence, int trueId, InteractOrderDialog callBack, boolean isNeedSubmit, InteractShareAndOrderDialog interactShareAndOrderDialog) {
        ChoseServicePackDialog dialog = new ChoseServicePackDialog();
        dialog.option = option;
        dialog.listSentence = listSentence;
        dialog.serverId = trueId;
        dialog.callBack = callBack;
        dialog.isNeedSubmit = isNeedSubmit;
        dialog.interactShareAndOrderDialog = interactShareAndOrderDialog;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless light theme without a title bar, so the dialog covers the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the content view is attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rooView = inflater.inflate(R.layout.dialog_list_service, container, false);
        // The stored user must be loaded before initView reads its balance and target.
        user.getDataFromShare(rootActivity);
        HomeActivity.sendFirebaseLog("SHOW_CREATE_ORDER", "");
        initView(rooView);
        initEvent();
        // Item clicks from the adapter recompute totals, and its detail action opens the package
        // detail for that position.
        adapter = new ListServicePackAdapter(rootActivity, listPack, new InteractServicePackAdapter() {
            @Override
            public void onClickItem(int position) {
                initTotal();
            }

            @Override
            public void onDetail(int position) {
                showPackageDetail(position);
            }
        });
        // Must run after initView, which supplies rlLoading, and after the adapter exists, because
        // initData calls adapter.notifyDataSetChanged.
        getListPack();
        // With TYPE_NULL the keyboard stays closed until the field is tapped; the edtGiftCode
        // click case then switches it to text input.
        edtGiftCode.setInputType(InputType.TYPE_NULL);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_dialog_create_order).convertToJson(), rootActivity);
        return rooView;
    }

    void initView(View rooView) {
        tvCost = (TextView) rooView.findViewById(R.id.tvCost);
        tvTotal = (TextView) rooView.findViewById(R.id.tvTotal);
        tvDiscount = (TextView) rooView.findViewById(R.id.tvDiscount);
        imgBack = (ImageView) rooView.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        imgGiftCode = (ImageView) rooView.findViewById(R.id.imgGiftCode);
        imgCheck = (ImageView) rooView.findViewById(R.id.imgCheck);
        rlLoading = (RelativeLayout) rooView.findViewById(R.id.rlLoading);
        lnDiamond = (LinearLayout) rooView.findViewById(R.id.lnDiamond);
        btnCreateOrder = (Button) rooView.findViewById(R.id.btnCreateOrder);
        edtGiftCode = (EditText) rooView.findViewById(R.id.edtGiftCode);
        lnParent = (LinearLayout) rooView.findViewById(R.id.lnParent);
        tvTarget = (TextView) rooView.findViewById(R.id.tvTarget);
        imgTarget = (ImageView) rooView.findViewById(R.id.imgTarget);
        imgInfo = (ImageView) rooView.findViewById(R.id.imgInfo);
        lnListPack = (LinearLayout) rooView.findViewById(R.id.lnListPack);
        tvDimond = (TextView) rooView.findViewById(R.id.tvDimond);
        // The balance is a double, so it shows with a decimal part, e.g. 50.0.
        tvDimond.setText(user.getUsd() + "");
        // A stored target of "1" counts as no target: target stays empty and the label stays
        // clickable. Any other value is adopted and the label is disabled, which stops the band
        // picker from opening. getTarget() must not return null here.
        if (!user.getTarget().equalsIgnoreCase("1")) {
            target = user.getTarget();
            tvTarget.setText("Next target is " + target);
            tvTarget.setEnabled(false);
        }
    }

    /**
     * Opens the detail dialog for the pack at that position in listPack, which is the same order
     * the rows were drawn in.
     */
    void showPackageDetail(int position) {
        PackageDetailDialog packageDetailDialog = PackageDetailDialog.NewInstanst(listPack.get(position));
        packageDetailDialog.show(rootActivity.getSupportFragmentManager(), "");
        JSONObject eParam = new JSONObject();
        try {
            eParam.put("packagename", listPack.get(position).getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initEvent() {
        // Registers paymentCallback so a successful payment started from this dialog reaches it;
        // onDismiss removes it again.
        rootActivity.setDepositCallBack(paymentCallback);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnCreateOrder:
                        // When offline, the click does nothing and shows no message.
                        if (Utils.isOnline(rootActivity)) {
                            if (target.equalsIgnoreCase("")) {
                                Utils.showShortToast(rootActivity, "You have to choose your target");
                                return;
                            }
                            // A null sugestPack means initTotal found the balance covers cost, so
                            // the user confirms and the confirm runs submitTest.
                            if (sugestPack == null) {
                                showConfirmOrderDialog();
                                return;
                            }
                            // Starts paying for the suggested top-up pack without a loading view.
                            // On success, paymentCallback refreshes the balance and submits.
                            PaymentPresenter.startOrder(sugestPack.getPackId(), rootActivity, null);
                        }
                        break;
                    case R.id.imgLeftAction:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_back).convertToJson(), rootActivity);
                        dismiss();
                        break;
                    case R.id.imgGiftCode:
                        if (Utils.isOnline(rootActivity)) {
                            // The picked gift fills the code field and replaces discount;
                            // initTotal then recomputes total and cost from the current selection.
                            InteractPickGiftCodeDialog interactPickGiftCodeDialog = new InteractPickGiftCodeDialog() {
                                @Override
                                public void onPickedGift(GiftCodeModel giftCodeModel) {
                                    tvTotal.setText(total + " ");
                                    edtGiftCode.setText(giftCodeModel.getCode());
                                    tvDiscount.setText(giftCodeModel.getDiscount() + " %");
                                    // The picked gift's discount is stored in the discount field,
                                    // so the next initTotal recomputes cost from it
                                    discount = giftCodeModel.getDiscount();
                                    // Uses the total from before the pick. initTotal on the next
                                    // lines overwrites cost with the same formula, for example
                                    // total 200 and discount 10 give 180.
                                    cost = total * (100 - giftCodeModel.getDiscount()) / 100;
                                    tvCost.setText(cost + " ");
                                    initTotal();
                                }
                            };
                            PickGiftCodeDialog pickGiftCodeDialog = PickGiftCodeDialog.newInstant(interactPickGiftCodeDialog);
                            pickGiftCodeDialog.show(getChildFragmentManager(), "");
                        }
                        break;
                    case R.id.lnDiamond:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_diamond).convertToJson(), rootActivity);
                        WalletHomeDialog walletHomeDialog = new WalletHomeDialog();
                        walletHomeDialog.show(rootActivity.getSupportFragmentManager(), "");
                        break;
                    case R.id.imgCheck:
                        if (Utils.isOnline(rootActivity)) {
                            checkGiftAndUpdate("https://service.example/api/v1/order/check-giftcode");
                        }
                        break;
                    case R.id.edtGiftCode:
                        // First tap on the field: switch it to plain text and open the soft
                        // keyboard, which TYPE_NULL had kept closed.
                        edtGiftCode.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtGiftCode.setFocusable(true);
                        edtGiftCode.requestFocus();
                        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtGiftCode, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    case R.id.lnParent:
                        // Tapping the background closes the keyboard opened for the gift code.
                        Utils.hideSoftKeyBoard(rootActivity, edtGiftCode);
                        break;
                    case R.id.tvTarget:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_textview_target).convertToJson(), rootActivity);
                        {
                            // The chosen band becomes the target for the order form. This only
                            // happens while tvTarget is enabled, meaning no stored target was
                            // adopted.
                            InteractDialogChooseBand interactDialogChooseBand = new InteractDialogChooseBand() {
                                @Override
                                public void onChooseBand(String band) {
                                    target = band;
                                    tvTarget.setText(band);
                                }
                            };
                            DialogListBands dialogListBands = DialogListBands.newInstance(interactDialogChooseBand);
                            dialogListBands.setCancelable(true);
                            dialogListBands.show(rootActivity.getSupportFragmentManager(), "");
                        }
                        break;
                    case R.id.imgInfo:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_icon_info_target).convertToJson(), rootActivity);
                        {
                            ExplainTargetDialog dialog = new ExplainTargetDialog();
                            dialog.setCancelable(true);
                            dialog.show(rootActivity.getSupportFragmentManager(), "");
                        }
                        break;
                    case R.id.imgTarget:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.dialog_create_order_click_icon_target).convertToJson(), rootActivity);
                            // An empty list, including a user with no qualifying targets, triggers
                            // a fresh fetch on every tap instead of opening the dialog.
                            if (listTarget.size() != 0) {
                                AchievementsDialog dialog = AchievementsDialog.newInstance(listTarget);
                                dialog.setCancelable(true);
                                dialog.show(rootActivity.getSupportFragmentManager(), "");
                            } else {
                                getListTarget("https://service.example/me/target-history");
                            }
                        }
                        break;
                }
            }
        };
        lnDiamond.setOnClickListener(onClickListener);
        btnCreateOrder.setOnClickListener(onClickListener);
        imgCheck.setOnClickListener(onClickListener);
        imgGiftCode.setOnClickListener(onClickListener);
        imgBack.setOnClickListener(onClickListener);
        edtGiftCode.setOnClickListener(onClickListener);
        lnParent.setOnClickListener(onClickListener);
        tvTarget.setOnClickListener(onClickListener);
        imgInfo.setOnClickListener(onClickListener);
        imgTarget.setOnClickListener(onClickListener);
    }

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
        String message = rootActivity.getResources().getString(R.string.createOrderConfirm);
        // Skips parsing for an empty target or the literal "null". Any other non-numeric value
        // makes Float.parseFloat throw NumberFormatException.
        if (!user.getTarget().equalsIgnoreCase("") && !user.getTarget().equalsIgnoreCase("null")) {
            float targetUser = Float.parseFloat(user.getTarget());
            // Targets of 7 or above get the alternate confirmation text; e.g. "7.5" qualifies and
            // "6.5" does not.
            if (targetUser >= 7) {
                message = rootActivity.getResources().getString(R.string.createOrderConfirmTargetHigh);
            }
        }
        ConfirmDialog dialog = ConfirmDialog.NewInstanst(message, interactConfirmDialog);
        dialog.show(rootActivity.getSupportFragmentManager(), "");
    }

    /**
     * On OK, if the stored flag is set it orders the stored default diamond pack, with rlLoading
     * as the loading view; otherwise it opens the wallet dialog. Cancel is only logged.
     */
    void showDepositDialog() {
        InteractConfirmDialog interactConfirmDialog = new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                if (ShareUtils.getShowDiamondDefautPack(rootActivity)) {
                    PaymentPresenter.startOrder(ShareUtils.getDiamondDefautPack(rootActivity), rootActivity, rlLoading);
                } else {
                    WalletHomeDialog depositDialog = new WalletHomeDialog();
                    depositDialog.show(rootActivity.getSupportFragmentManager(), "");
                }
            }

            @Override
            public void onCancelClick() {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.notify_notenough_credit_click_cancel).convertToJson(), rootActivity);
            }
        };
        String message = rootActivity.getString(R.string.pleaseDeposit);
        ConfirmDialog dialog = ConfirmDialog.NewInstanst(message, interactConfirmDialog);
        dialog.show(rootActivity.getSupportFragmentManager(), "");
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_notify_notenough_credit).convertToJson(), rootActivity);
    }

    /**
     * After each successful payment it stores the new balance, recomputes totals (clearing
     * sugestPack if the balance now covers cost) and calls submitTest without checking sugestPack
     * again.
     */
    InteractWallet paymentCallback = new InteractWallet() {
        @Override
        public void onPaySucess(Double totalMoney) {
            user.setUsd(totalMoney);
            initTotal();
            tvDimond.setText(totalMoney + "");
            submitTest();
        }
    };

    /**
     * Recomputes everything from listPack and the current discount. For example, prices 100 and
     * 150 selected with discount 20 give total 250 and cost 250 * 80 / 100 = 200.
     */
    void initTotal() {
        total = 0;
        for (int i = 0; i < listPack.size(); i++) {
            if (listPack.get(i).isSelected()) {
                total += listPack.get(i).getPrice();
            }
        }
        tvTotal.setText(total + " ");
        tvDiscount.setText(discount + " %");
        cost = total * (100 - discount) / 100;
        tvCost.setText(cost + " ");
        // sugestPack is only ever assigned here and is set back to null when the balance is
        // enough
        if (user.getUsd() < cost) {
            // Asks for a package covering the shortfall, truncating the balance: cost 200 with
            // balance 50.7 gives 200 - 50 = 150. The button label shows the suggested price only
            // when that price is non-empty.
            sugestPack = PaymentPresenter.getSuitablePackage(cost - (int) user.getUsd());
            if (sugestPack.getPrice() != null && !sugestPack.getPrice().equalsIgnoreCase("")) {
                btnCreateOrder.setText("Get Feedback From Expert (" + sugestPack.getPrice() + ")");
            }
        } else {
            sugestPack = null;
        }
    }

    /**
     * One log record per API call, kept in fields so the asynchronous callbacks can finish and
     * write them.
     */
    LogApiModel logApi20, logApi21, logApi51, logApi12;

    /**
     * Shows the loading view, then makes the GET call from a new thread. Both outcomes hide the
     * loading view on the UI thread and write logApi20.
     */
    void getListPack() {
        rlLoading.setVisibility(View.VISIBLE);
        logApi20 = new LogApiModel(LogActionName.CALL_API + LogActionName.Order_Option);
        logApi20.addData(LogActionName.URL, "https://service.example/api/v1/order/parkage/option?option=" + option);
        new Thread(new Runnable() {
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
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, and only the resulting string
                        // is handed to the UI runnable.
                        final String mMessage = response.body().string();
                        Log.e("Sucess", "___Sucess " + mMessage);
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                logApi20.addData(LogActionName.RESPONSE, mMessage);
                                rlLoading.setVisibility(View.GONE);
                                // initTotal runs after initData so totals and sugestPack reflect
                                // any packs the server marked as selected.
                                initData(mMessage);
                                initTotal();
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader("https://service.example/api/v1/order/parkage/option?option=" + option, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Builds the order form: test_id, an optional giftCode, option[n] for each selected pack
     * numbered from 0, and target. For example, selected ids 4 and 9 give option[0]=4, option[1]=9
     * and list_option "4,9,".
     */
    void createOrder() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("test_id", serverId + "");
        Log.e("log", "testId " + serverId);
        // The gift code is added only when it is non-blank after trimming, but it is sent
        // untrimmed.
        if (edtGiftCode.getText() != null) {
            if (!edtGiftCode.getText().toString().trim().equalsIgnoreCase("")) {
                builder.add("giftCode", edtGiftCode.getText().toString());
            }
        }
        int optionCount = 0;
        // Reset so the log payload lists only this order's pack ids.
        list_option = "";
        for (int i = 0; i < listPack.size(); i++) {
            if (listPack.get(i).isSelected()) {
                builder.add("option[" + optionCount + "]", listPack.get(i).getId() + "");
                list_option = list_option + (listPack.get(i).getId()) + ",";
                optionCount++;
            }
        }
        builder.add("target", target);
        logApi21 = new LogApiModel(LogActionName.CALL_API + LogActionName.Create_new_order);
        logApi21.addData(LogActionName.URL, "https://service.example/api/v1/order/create");
        FormBody body = builder.build();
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
                String mMessage = response.body().string();
                logApi21.addData(LogActionName.RESPONSE, mMessage);
                Log.e("Sucess", "___Sucess " + mMessage);
                // initCreateOrderResponse posts its own UI-thread work, so it is called straight
                // from the network callback.
                initCreateOrderResponse(mMessage);
            }
        };
        Log.e("log", "url https://service.example/api/v1/order/create");
        ConnectUtils.connectApiWithHeader(body, "https://service.example/api/v1/order/create", callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * On status "success" it logs, tells callBack and dismisses. Any other status shows and logs
     * the server's "messages" text. A missing field or unparsable body falls into the catch and
     * shows the generic error.
     */
    void initCreateOrderResponse(String mMessage) {
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlLoading.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(mMessage);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        logApi21.setStatus(LogActionName.SUCCESS);
                        LogUtils.writeToFileLog(logApi21.convertToJson(), rootActivity);
                        HomeActivity.sendFirebaseLog("ORDER_CREATE_SUCCESS", list_option);
                        if (callBack != null) {
                            callBack.onOrderSucess();
                        }
                        dismiss();
                    } else {
                        logApi21.setStatus(LogActionName.ERROR);
                        logApi21.setMessage(jsonObject.getString("messages"));
                        LogUtils.writeToFileLog(logApi21.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog(jsonObject.getString("messages"));
                        HomeActivity.sendFirebaseLog("ORDER_CREATE_FAIL", jsonObject.getString("messages"));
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
     * Parses the pack list. Packs are added to listPack without clearing it, then one row is drawn
     * for every entry. A server error shows the "messages" text, and a parse failure shows the
     * generic error.
     */
    void initData(String mMessage) {
        try {
            JSONObject json = new JSONObject(mMessage);
            String status = json.getString("status");
            if (status.equalsIgnoreCase("success")) {
                logApi20.setStatus(LogActionName.SUCCESS);
                LogUtils.writeToFileLog(logApi20.convertToJson(), rootActivity);
                JSONArray listData = json.getJSONArray("data");
                for (int i = 0; i < listData.length(); i++) {
                    ServicePackModel servicePackModel = new ServicePackModel();
                    servicePackModel.initDataFromJson(listData.getJSONObject(i));
                    // Packs of type 1 go to the top of the list
                    if (servicePackModel.getType() == UrlHelper.BASE_SERVICE) {
                        // Inserting at 0 puts each base pack ahead of all others; later base packs
                        // land before earlier ones. For example, input [A, B(base), C] becomes [B,
                        // A, C].
                        listPack.add(0, servicePackModel);
                    } else {
                        listPack.add(servicePackModel);
                    }
                }
                // Rows are drawn only after the whole list is ordered, so each row's index matches
                // its position in listPack for the info click.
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
     * With isNeedSubmit, the test is uploaded first and createOrder runs only from onSubmitSucess;
     * a failed upload just hides the loading view. Without it, the order is created at once.
     */
    void submitTest() {
        if (isNeedSubmit) {
            InteractTestDataPre interactTestDataPre = new InteractTestDataPre() {
                @Override
                public void onStart() {
                    rlLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSubmitSucess() {
                    // The simulator fragment and the share/order listener are each notified only
                    // when present, before the order request starts.
                    if (rootActivity.getInteractSimulatorFragment() != null) {
                        rootActivity.getInteractSimulatorFragment().onSubmitedTest();
                    }
                    if (interactShareAndOrderDialog != null) {
                        interactShareAndOrderDialog.onShareOrOrder();
                    }
                    createOrder();
                }

                @Override
                public void onSubmitFail() {
                    rlLoading.setVisibility(View.GONE);
                }
            };
            TestDataPre.submitTest(serverId, listSentence, rootActivity, interactTestDataPre);
        } else {
            createOrder();
        }
    }

    /**
     * Inflates one pack row into lnListPack. index is captured for the info icon and
     * servicePackModel for the select toggle, so each row keeps working on its own pack.
     */
    public void drawItemPack(final ServicePackModel servicePackModel, final int index) {
        LayoutInflater inflater = (LayoutInflater) rootActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the row can be added explicitly on the next line.
        View root = inflater.inflate(R.layout.item_service, lnListPack, false);
        lnListPack.addView(root);
        TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        TextView tvPrice = (TextView) root.findViewById(R.id.tvPrice);
        final ImageView imgSelect = (ImageView) root.findViewById(R.id.imgSelect);
        ImageView imgInfoItem = (ImageView) root.findViewById(R.id.imgInfo);
        LinearLayout lnContainer = (LinearLayout) root.findViewById(R.id.lnContainer);
        tvTitle.setText(servicePackModel.getTitle());
        tvPrice.setText(servicePackModel.getPrice() + " ");
        if (servicePackModel.isSelected()) {
            imgSelect.setImageResource(R.drawable.cb_selected);
        } else {
            imgSelect.setImageResource(R.drawable.cb_un_selected);
        }
        imgInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageDetailDialog packageDetailDialog = PackageDetailDialog.NewInstanst(listPack.get(index));
                packageDetailDialog.show(rootActivity.getSupportFragmentManager(), "");
                LogApiModel logModel = new LogApiModel(LogActionName.dialog_create_order_click_icon_explain);
                JSONObject eParam = new JSONObject();
                try {
                    eParam.put("packagename", listPack.get(index).getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logModel.setData(eParam);
                LogUtils.writeToFileLog(logModel.convertToJson(), rootActivity);
            }
        });
        lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Base-service packs cannot be toggled and only show a toast. Other packs flip
                // their selected flag and checkbox image, then initTotal recomputes totals and
                // sugestPack.
                if (servicePackModel.getType() != UrlHelper.BASE_SERVICE) {
                    if (servicePackModel.isSelected()) {
                        servicePackModel.setSelected(false);
                        imgSelect.setImageResource(R.drawable.cb_un_selected);
                    } else {
                        servicePackModel.setSelected(true);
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
     * Posts the trimmed code and, on success, replaces discount with the server's value, then
     * recomputes totals. Failures, error statuses and bad JSON each hide the loading view, log the
     * outcome and show an error dialog.
     */
    public void checkGiftAndUpdate(String url) {
        logApi51 = new LogApiModel(LogActionName.CALL_API + LogActionName.check_gift_code);
        logApi51.addData(LogActionName.URL, url);
        logApi51.addData("giftcode", edtGiftCode.getText().toString().trim() + "");
        final String giftCode = edtGiftCode.getText().toString().trim();
        rlLoading.setVisibility(View.VISIBLE);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("giftcode", giftCode);
        // The callback runs off the UI thread, so both branches post their work through
        // runOnUiThread.
        ConnectUtils.connectApiWithHeader(builder.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        e.printStackTrace();
                        rlLoading.setVisibility(View.GONE);
                        logApi51.setStatus(LogActionName.FAIL);
                        logApi51.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi51.convertToJson(), rootActivity);
                        rootActivity.showErrorDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                Log.e("fail", "___share sucess " + mMessage);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi51.addData(LogActionName.RESPONSE, mMessage);
                        rlLoading.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(mMessage);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                logApi51.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi51.convertToJson(), rootActivity);
                                JSONObject giftObj = jsonObject.getJSONObject("data");
                                String strDiscount = giftObj.getString("discount");
                                // The discount value ends with a unit character that is cut off
                                discount = Integer.parseInt(strDiscount.substring(0, strDiscount.length() - 1));
                                // For a server value like "20" followed by one unit character,
                                // discount becomes 20; with total 250, cost is then 250 * 80 / 100
                                // = 200.
                                tvDiscount.setText(discount + " %");
                                cost = total * (100 - discount) / 100;
                                tvCost.setText(cost + " ");
                                initTotal();
                                Utils.hideSoftKeyBoard(rootActivity, edtGiftCode);
                            } else {
                                logApi51.setStatus(LogActionName.ERROR);
                                logApi51.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi51.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(jsonObject.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi51.setStatus(LogActionName.FAIL);
                            logApi51.setMessage("fail 2" + e.getMessage());
                            LogUtils.writeToFileLog(logApi51.convertToJson(), rootActivity);
                            rootActivity.showErrorDialog();
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Fetches one page of target history on a new thread and, after each successful page, calls
     * itself with next_page_url until none is left. It then opens AchievementsDialog with
     * everything gathered. listTarget is not cleared, so the pages add up.
     */
    public void getListTarget(final String url) {
        final LogApiModel logAction = new LogApiModel(LogActionName.CALL_API + LogActionName.getListOldTarget);
        logAction.addData(LogActionName.URL, url);
        rlLoading.setVisibility(View.VISIBLE);
        // Cleared so a page whose next_page_url cannot be read does not keep an older URL.
        nextPage = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail", "___fail ");
                                e.printStackTrace();
                                rlLoading.setVisibility(View.GONE);
                                rootActivity.showErrorDialog();
                                logAction.setStatus(LogActionName.FAIL);
                                logAction.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logAction.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String mMessage = response.body().string();
                        logAction.addData(LogActionName.RESPONSE, mMessage);
                        rootActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.e("hao", "hao " + mMessage);
                                rlLoading.setVisibility(View.GONE);
                                try {
                                    JSONObject json = new JSONObject(mMessage);
                                    String status = json.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONObject data = json.getJSONObject("data");
                                        JSONArray listData = data.getJSONArray("data");
                                        nextPage = data.getString("next_page_url");
                                        for (int i = 0; i < listData.length(); i++) {
                                            TargetModel target = new TargetModel();
                                            target.getDataFromJson(listData.getJSONObject(i));
                                            // Only targets whose current value is above 1 are
                                            // kept.
                                            if (target.getCurrent() > 1) {
                                                listTarget.add(target);
                                            }
                                        }
                                        // Keep loading pages until there is no next page, then show the list
                                        if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
                                            // Each further page starts its own thread and its own
                                            // log record, and it shows the loading view again.
                                            getListTarget(nextPage);
                                        } else {
                                            AchievementsDialog dialog = AchievementsDialog.newInstance(listTarget);
                                            dialog.setCancelable(true);
                                            dialog.show(rootActivity.getSupportFragmentManager(), "");
                                        }
                                        // A success record is written for every page, including
                                        // those that only lead to the next page.
                                        logAction.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logAction.convertToJson(), rootActivity);
                                    } else {
                                        logAction.setStatus(LogActionName.FAIL);
                                        LogUtils.writeToFileLog(logAction.convertToJson(), rootActivity);
                                        rootActivity.showErrorDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logAction.setStatus(LogActionName.EXCEPTION);
                                    logAction.setMessage("fail 2" + e.getMessage());
                                    logAction.addException(e);
                                    LogUtils.writeToFileLog(logAction.convertToJson(), rootActivity);
                                    rootActivity.showErrorDialog();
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
     * Callbacks from ListServicePackAdapter: a row tap recomputes totals, and a detail tap opens
     * that pack's detail dialog.
     */
    public interface InteractServicePackAdapter {
        void onClickItem(int position);

        void onDetail(int position);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dismiss_choose_service_pack_dialog).convertToJson(), rootActivity);
        rootActivity.removeDepositCallBack(paymentCallback);
    }

    MediaType MEDIA_TYPE_MP3 = MediaType.parse("audio/mp3");
    /**
     * Comma-terminated ids of the packs in the most recent createOrder. It is the payload of the
     * create-success and create-fail log events.
     */
    String list_option = "";
}

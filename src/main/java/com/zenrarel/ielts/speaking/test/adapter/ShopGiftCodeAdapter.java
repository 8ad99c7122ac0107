/*
 * Shows gift-code offers as rows with a discount title, a price label and an image, and handles
 * each row's "Get Code" button. Offers of type 0 are free and open a referral-code dialog whose
 * code goes to getIntroduceCode. Paid offers compare the stored point balance with the price, then
 * either confirm and call buyGiftCode or offer a jump to the coin screens. Both request methods
 * show loading, post a form with the saved authorization from a new thread, and move back to the
 * UI thread to read the JSON "status". A success hands the offer to the activity's buy-gift-code
 * callback, and each step writes a log entry.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.InputInvitedCodeDialog;
import com.zenrarel.ielts.speaking.test.fragment.MycoinFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractBuyGiftCode;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractInviteCodeDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGiftCodeAdapter extends BaseAdapter{
    /**
     * The hosting activity supplies the dialogs, loading indicator, fragment switching and
     * callback lookup used below.
     */
    HomeActivity context;
    LayoutInflater inflater;
    List<GiftCodeModel> mList;
    /**
     * Loaded from shared storage once in the constructor, so the affordability check reads the
     * balance stored at that moment.
     */
    UserModel mUser = new UserModel();
    public ShopGiftCodeAdapter(HomeActivity context, List<GiftCodeModel> list){
        this.context = context;
        // The caller's list is kept as is, so removing a redeemed offer also changes the caller's
        // list.
        mList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUser.getDataFromShare(context);
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a Holder is built only for a fresh view and otherwise taken back
        // from the tag.
        View v = convertView;
        Holder holder;
        if(v == null){
            holder = new Holder();
            v = inflater.inflate(R.layout.item_shop_gift_code, parent, false);
            holder.imgAvatar = (ImageView)v.findViewById(R.id.imgAvatar);
            holder.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
            holder.tvDescription = (TextView)v.findViewById(R.id.tvDescription);
            holder.tvGetCode = (TextView)v.findViewById(R.id.tvGetCode);
            v.setTag(holder);
        }else{
            holder = (Holder)v.getTag();
        }

        // Final so the click listener and dialog callbacks below can capture the offer bound to
        // this row.
        final GiftCodeModel giftCode = mList.get(position);
        holder.tvTitle.setText("Sale Off " + giftCode.getDiscount() + "%");
        holder.tvDescription.setText(giftCode.getDiscount() + "% discount for your order");
        // Type 0 marks a free offer, which is labelled "(Free)"; any other type shows its point
        // price in Gold.
        if(giftCode.getType() == 0){
            holder.tvGetCode.setText("    Get Code    \n (Free)");
        }else{
            holder.tvGetCode.setText("    Get Code    \n (" + giftCode.getPoint() + "Gold)");
        }

        Glide.with(context).load(giftCode.getAvatar()).into(holder.imgAvatar);

        // The listener is set again on every bind, replacing the one from the row's previous
        // offer.
        holder.tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(giftCode.getType() == 0){
                    //get code free: Yêu cầu nhập vào mã giới thiệu.
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.shop_gift_get_free_code).convertToJson(), context);
                    InputInvitedCodeDialog.NewInstanst(new InteractInviteCodeDialog() {
                        @Override
                        public void onOkClick(String codeIntroduce) {
                            //Gọi api
                            if(!Utils.isOnline(context)) return;
                            // With no connection the dialog's OK does nothing further and no
                            // request is sent.
                            getIntroduceCode(giftCode, codeIntroduce);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).show(context.getSupportFragmentManager(), "");
                }
                else{
                    //Buy Code
                    LogApiModel buyLog = new LogApiModel(LogActionName.shop_gift_buy_code);
                    // The logged data records the price and discount; a JSONException here only
                    // skips those fields, and the log is still written.
                    JSONObject objData = new JSONObject();
                    try {
                        objData.put("gold_spend", giftCode.getPoint());
                        objData.put("discount", giftCode.getDiscount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    buyLog.setData(objData);
                    LogUtils.writeToFileLog(buyLog.convertToJson(), context);

                    // A balance equal to the price is enough: 100 points against a price of 100
                    // opens the purchase confirmation, while 80 opens the out-of-coins dialog.
                    if(mUser.getTotalPoint() >= giftCode.getPoint()){
                        // The confirmation text is two string resources joined around the price,
                        // for example "... 50 Gold. ...".
                        ConfirmDialog.NewInstanst(context.getString(R.string.confirmBuyCode1) + " " + giftCode.getPoint() + " Gold. " + context.getString(R.string.confirmBuyCode2), new InteractConfirmDialog() {
                            @Override
                            public void onOkClick() {
                                // If offline, the confirmation closes without a request or an OK
                                // log entry.
                                if(!Utils.isOnline(context)) return;

                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_buy_gift_code_ok).convertToJson(), context);
                                buyGiftCode(giftCode);
                            }

                            @Override
                            public void onCancelClick() {
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_buy_gift_code_cancel).convertToJson(), context);
                            }

                        }).show(context.getSupportFragmentManager(), "");
                        // Logged after show() is called, so it records that the dialog was
                        // requested.
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_buy_gift_code).convertToJson(), context);
                    }else {
                        ConfirmDialog.NewInstanst(context.getString(R.string.noCoinToBuyCode), new InteractConfirmDialog() {
                            @Override
                            public void onOkClick() {
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_buy_gift_code_freegold).convertToJson(), context);
                                // OK here resets the back stack to the coin fragment and then asks
                                // the activity for its free-coin screen.
                                context.changeFragmentAndClearBackTrack(new MycoinFragment());
                                context.clearAndGoFreecoin();
                            }

                            @Override
                            public void onCancelClick() {
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_buy_gift_code_cancel).convertToJson(), context);
                            }
                        }).show(context.getSupportFragmentManager(), "");
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_buy_gift_code).convertToJson(), context);
                    }
                }
            }
        });
        return v;
    }

    //buy code with point
    LogApiModel buyGiftCodeLog;
    /**
     * Sends the offer id to the buy endpoint and, on success, stores the returned point balance
     * and notifies the activity.
     */
    void buyGiftCode(GiftCodeModel giftcode){
        buyGiftCodeLog = new LogApiModel(LogActionName.CALL_API + LogActionName.build_gift_code);
        buyGiftCodeLog.addData(LogActionName.URL, "https://speaking-app.example/api/v1/buy-giftcode");
        buyGiftCodeLog.addData("giftcode_id", giftcode.getId() + "");

        // The id is turned into a string before the thread starts because the form body needs a
        // String value.
        final String codeId = giftcode.getId() + "";
        // Each path through the callbacks below calls hideLoading, unless the response body cannot
        // be read.
        context.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody body = new FormBody.Builder()
                        .add("giftcode_id", codeId)
                        .build();
                ConnectUtils.connectApiWithHeader(body, "https://speaking-app.example/api/v1/buy-giftcode", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // UI changes and logging are posted to the main thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.hideLoading();
                                context.showErrorDialog();

                                buyGiftCodeLog.setStatus(LogActionName.FAIL);
                                buyGiftCodeLog.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(buyGiftCodeLog.convertToJson(), context);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, before posting to the UI thread, and the raw text
                        // is kept for the log.
                        final String dataString = response.body().string();
                        Log.e("data","___Succes " + dataString);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    buyGiftCodeLog.addData(LogActionName.RESPONSE, dataString);
                                    context.hideLoading();
                                    // A body that is not JSON, or one without "status", throws and
                                    // ends in the catch block, which shows the generic error
                                    // dialog.
                                    JSONObject object = new JSONObject(dataString);
                                    String status = object.getString("status");
                                    // Any case of "success" counts, for example "SUCCESS".
                                    if(status.equalsIgnoreCase("success")){
                                        buyGiftCodeLog.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(buyGiftCodeLog.convertToJson(), context);
                                        // The success toast is shown after "data" is read but
                                        // before "user_point", so a missing "user_point" shows
                                        // both the toast and the error dialog.
                                        final JSONObject objData = object.getJSONObject("data");

                                        Utils.showShortToast(context, context.getString(R.string.buyCodeSucessFull));
                                        //update point to share
                                        UserModel user = new UserModel();
                                        user.getDataFromShare(context);
                                        user.setTotalPoint(objData.getInt("user_point"));
                                        user.saveDataToShare(context);
                                        context.updateMenu(user);

                                        // The callback is optional; with none registered, the
                                        // purchase only updates the points and the menu.
                                        InteractBuyGiftCode buyGiftCallback = context.getBuyGiftCodeCallBack();
                                        if(buyGiftCallback != null){
                                            buyGiftCallback.onBuySucess(giftcode);
                                        }
                                    }else{
                                        // The server's "messages" text is logged and shown; if
                                        // that key is missing, the catch block relogs the entry
                                        // with the EXCEPTION status.
                                        buyGiftCodeLog.setStatus(LogActionName.ERROR);
                                        buyGiftCodeLog.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(buyGiftCodeLog.convertToJson(), context);
                                        context.showErrorDialog(object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    context.showErrorDialog();
                                    buyGiftCodeLog.setStatus(LogActionName.EXCEPTION);
                                    buyGiftCodeLog.setMessage("fail 2 " + e.getMessage());
                                    buyGiftCodeLog.addException(e);
                                    LogUtils.writeToFileLog(buyGiftCodeLog.convertToJson(), context);
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(context));
            }
        }).start();
    }

    /**
     * Like buyGiftCodeLog, this is replaced by each new referral request.
     */
    LogApiModel addCodeReferrerLog;
    /**
     * Only the referral code is sent; the offer is used to remove its row and to notify the
     * activity after a success.
     */
    void getIntroduceCode(GiftCodeModel data, String introduceCode){
        addCodeReferrerLog = new LogApiModel(LogActionName.CALL_API + LogActionName.add_codeReferrer);
        addCodeReferrerLog.addData(LogActionName.URL, "https://speaking-app.example/api/v1/add-code-referrer");
        addCodeReferrerLog.addData("code_referrer", introduceCode);
        context.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBody body = new FormBody.Builder()
                        .add("code_referrer", introduceCode)
                        .build();
                ConnectUtils.connectApiWithHeader(body, "https://speaking-app.example/api/v1/add-code-referrer", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.hideLoading();
                                context.showErrorDialog();
                                addCodeReferrerLog.setStatus(LogActionName.FAIL);
                                addCodeReferrerLog.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(addCodeReferrerLog.convertToJson(), context);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Read on the callback thread so that only the string crosses to the UI
                        // thread.
                        final String dataString = response.body().string();
                        Log.e("data","___Succes " + dataString);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addCodeReferrerLog.addData(LogActionName.RESPONSE, dataString);
                                    context.hideLoading();
                                    JSONObject object = new JSONObject(dataString);
                                    String status = object.getString("status");
                                    if(status.equalsIgnoreCase("success")){
                                        addCodeReferrerLog.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(addCodeReferrerLog.convertToJson(), context);
                                        // Removal uses the model's equals; when the offer is
                                        // found, notifyDataSetChanged redraws the list without it.
                                        mList.remove(data);
                                        notifyDataSetChanged();
                                        Utils.showShortToast(context, context.getString(R.string.getIntroduceCodeSucessFull));

                                        //Callback here
                                        InteractBuyGiftCode buyGiftCallback = context.getBuyGiftCodeCallBack();
                                        // With no registered callback, the row removal and the
                                        // toast are the only visible results.
                                        if(buyGiftCallback != null){
                                            buyGiftCallback.onBuySucess(data);
                                        }
                                    }else{
                                        addCodeReferrerLog.setStatus(LogActionName.ERROR);
                                        addCodeReferrerLog.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(addCodeReferrerLog.convertToJson(), context);
                                        context.showErrorDialog(object.getString("messages"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // Malformed JSON, a missing "status" or a missing "messages"
                                    // all end here with the generic error dialog.
                                    context.showErrorDialog();
                                    addCodeReferrerLog.setStatus(LogActionName.EXCEPTION);
                                    addCodeReferrerLog.setMessage("fail 2" + e.getMessage());
                                    addCodeReferrerLog.addException(e);
                                    LogUtils.writeToFileLog(addCodeReferrerLog.convertToJson(), context);
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(context));
            }
        }).start();
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    class Holder{
        ImageView imgAvatar;
        TextView tvTitle, tvDescription, tvGetCode;
    }
}

/*
 * Creates Google Play purchase orders on the speaking service and chooses which USD pack to sell.
 * Each startOrder posts the chosen google_package to the start endpoint from a new thread, sending
 * the stored authorization. On the UI thread it then hides loading. When the JSON status is
 * success, it hands the returned data string and the pack id to the billing presenter's purchase.
 * Other statuses show the server's messages, and failures show a generic error dialog. getListUsd
 * fills the shared static pack list once, then initPrice copies Play SKU prices into listInapp,
 * which getSuitablePackage uses to overwrite the price of the pack it returns.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.util.Log;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.InappModel;
import com.zenrarel.ielts.speaking.test.model.USDPackModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentPresenter {
    /**
     * Shared by every caller: getListUsd fills it from the server's packet array and
     * getSuitablePackage reads it. getListUsd fetches only while it is empty.
     */
    static List<USDPackModel> listUSDPack = new ArrayList<>();
    /**
     * Cleared to false as soon as a start request ends, whether it failed or got a response; it is
     * public and static, so other code can read or set it.
     */
    public static boolean isPendingCreateOrder;

    /**
     * Play prices by SKU id, built by initPrice. Entries are only appended, so calling initPrice
     * again adds duplicates; getSuitablePackage still works because every match writes the same
     * price.
     */
    static List<InappModel> listInapp = new ArrayList<>();


    /**
     * The instance variant takes a pack model and writes no file log. The request starts from a
     * background thread, and every UI change is posted back with runOnUiThread.
     */
    void startOrder(USDPackModel pack, HomeActivity rootActivity){
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectApiWithHeader(new FormBody.Builder()
                        .add("google_package", pack.getPackId()+"")
                        .build(), "https://speaking-service.example/api/v1/google-iap/start", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isPendingCreateOrder = false;
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_EXCEPTION", "error");

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                       // This runs on the network thread before the body is read, so the flag is
                       // reset even if reading or parsing fails later.
                       isPendingCreateOrder = false;
                        // string() blocks and can be read only once, so the body is read here off
                        // the UI thread and the runnable works on the captured text.
                        String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                try{
                                    JSONObject obj =  new JSONObject(dataString );
                                    // A missing status key makes getString throw, which lands in
                                    // the catch below and shows the generic dialog.
                                    if(obj.getString("status").equalsIgnoreCase("success")){
                                        String orderData = obj.getString("data");
                                        // The server's data string is passed as the order payload
                                        // to the billing flow, together with the Play product id.
                                        rootActivity.getBillingPresenter().purchase(pack.getPackId(), obj.getString("data") ,rootActivity );
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_SUCCESS", orderData);

                                    }else{
                                        rootActivity.showErrorDialog(obj.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_FAIL", obj.getString("messages"));

                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }}).start();
        }
    /**
     * Picks the cheapest pack whose usd value covers the requested amount. With packs of 5, 10 and
     * 20 and usd 8, only 10 and 20 qualify and 10 wins; with usd 25 none qualify and null is
     * returned. Because min starts at 1000, a pack of 1000 or more is never chosen. The test is
     * strict, so on equal values the earlier pack is kept.
     */
    public static USDPackModel getSuitablePackage(int usd ){
        int min = 1000;
        int index = -1;
        for(int i = 0 ; i< listUSDPack.size(); i++){
            if(listUSDPack.get(i).getUsd() >= usd && listUSDPack.get(i).getUsd() < min){
                min = listUSDPack.get(i).getUsd();
                index = i;
            }
        }
        if(index == -1) return null;
        // If Play prices are loaded, the chosen pack's price is replaced by the entry whose
        // product id matches, ignoring case. The pack object in the shared list is changed, so
        // later calls see the new price too.
        if(listInapp.size() != 0){
            for(int i = 0 ; i< listInapp.size() ; i++){
                if(listUSDPack.get(index).getPackId().equalsIgnoreCase(listInapp.get(i).getProductId())){
                    listUSDPack.get(index).setPrice(listInapp.get(i).getPrice());
                }
            }
        }
        return listUSDPack.get(index);
    }

    /**
     * Only an empty list triggers a fetch, so a call after a successful load does nothing. Calls
     * made before the first response arrives each start their own request, and each success
     * appends its packs.
     */
    public static void getListUsd(HomeActivity rootActivity){
        if(listUSDPack != null && listUSDPack.size() == 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConnectUtils.connectGetApiWithHeader( "https://speaking-service.example/api/v1/google-iap/list-package", new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failure is only logged; the list stays empty, so a later call
                            // fetches again.
                            Log.e("fail", "__getList Pack fail ");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String dataString = response.body().string();
                            Log.e("fail", "__getList Pack Ok " + dataString );
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject obj =  new JSONObject(dataString );
                                        if(obj.getString("status").equalsIgnoreCase("success")){
                                            JSONArray listUsd= obj.getJSONObject("data").getJSONArray("packet");
                                            for(int i = 0 ; i < listUsd.length(); i++){
                                                listUSDPack.add(new USDPackModel(listUsd.getJSONObject(i)));

                                            }
                                            Log.e("fail", "__getList  " +listUSDPack.size());
                                            // Prices are copied only after the packs are loaded.
                                            // If the billing presenter has no SKU details yet,
                                            // initPrice returns and getSuitablePackage keeps the
                                            // server price.
                                            initPrice(rootActivity);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Log.e("fail", "__getList  "  + e.toString() );
                                    }
                                }
                            });
                        }
                    }, ShareUtils.getAuthorization(rootActivity) );
                }
            }).start();
        }

    }
    /**
     * Reads the SKU details the billing presenter has already queried; a null list copies nothing.
     * Each SkuDetails becomes one InappModel holding its SKU id and formatted price string.
     */
    public static void initPrice(HomeActivity rootActivity){
        List<SkuDetails> skuDetailsList = rootActivity.getBillingPresenter().getSkuDetailsList();
        if (skuDetailsList == null) {
            return;
        }
        for (SkuDetails skuDetails :  skuDetailsList) {
            String sku = skuDetails.getSku();
            String price = skuDetails.getPrice();
            InappModel iapModel = new InappModel(sku, price);
            listInapp.add(iapModel);
        }
    }

    /**
     * The static variant takes an optional extra loading view, which may be null, and shows and
     * hides it along with the activity's loading. On every path it writes a LogApiModel recording
     * the URL, pack id, response and outcome through LogUtils.
     */
    public static void startOrder(String packId , HomeActivity rootActivity, View loadingView){
        LogApiModel logApi = new LogApiModel(LogActionName.CALL_API +  LogActionName.start_payiap);
        logApi.addData(LogActionName.URL, "https://speaking-service.example/api/v1/google-iap/start");
        logApi.addData("google_package", packId);
        rootActivity.showLoading();
        if(loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectApiWithHeader(new FormBody.Builder()
                        .add("google_package", packId)
                        .build(), "https://speaking-service.example/api/v1/google-iap/start", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isPendingCreateOrder = false;
                                if(loadingView != null){
                                    loadingView.setVisibility(View.GONE);
                                }
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_EXCEPTION", "error");

                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail " + e.getMessage());
                                // The failure log is written on the UI thread, after the dialog,
                                // with the IOException message.
                                LogUtils.writeToFileLog( logApi.convertToJson() , rootActivity);

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        isPendingCreateOrder = false;
                        String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw response is recorded before parsing, so it is in the log
                                // even when parsing throws.
                                logApi.addData(LogActionName.RESPONSE, dataString);
                                if(loadingView != null){
                                    loadingView.setVisibility(View.GONE);
                                }
                                rootActivity.hideLoading();
                                try{
                                    JSONObject obj =  new JSONObject(dataString );
                                    if(obj.getString("status").equalsIgnoreCase("success")){
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        // The success log is written before purchase starts. If
                                        // the billing flow then throws, the catch writes a second
                                        // log with status EXCEPTION.
                                        LogUtils.writeToFileLog( logApi.convertToJson() , rootActivity);
                                        String orderData = obj.getString("data");
                                        rootActivity.getBillingPresenter().purchase(packId, orderData ,rootActivity );
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_SUCCESS", orderData);

                                    }else{
                                        // If the messages key is absent, the getString below
                                        // throws and the catch records EXCEPTION instead of this
                                        // ERROR status.
                                        logApi.setStatus(LogActionName.ERROR);
                                        logApi.setMessage( obj.getString("messages"));
                                        LogUtils.writeToFileLog( logApi.convertToJson() , rootActivity);

                                        rootActivity.showErrorDialog(obj.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_FAIL", obj.getString("messages"));

                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.setMessage("fail 2" + e.getMessage());
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog( logApi.convertToJson() , rootActivity);

                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }}).start();
    }


}

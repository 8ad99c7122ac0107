/*
 * Links server-defined top-up packs to store purchases. getListUsd loads the pack list once into a
 * static list and then copies store prices from the billing presenter through initPrice.
 * getSuitablePackage picks the smallest pack that covers an amount and attaches its store price.
 * startOrder asks the server to open an order for a pack and, on success, starts the store
 * purchase with the returned key as its payload. The lists are static, so every caller shares them
 * for the life of the process; network calls run on background threads and UI changes are posted
 * back with runOnUiThread.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.model.InappModel;
import com.zenrarel.ielts.speaking.test.model.USDPackModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiamondPresenter {
    /**
     * Filled only by getListUsd, which loads only while this list is empty.
     */
    static List<USDPackModel> listUSDPack = new ArrayList<>();
    /**
     * Product id and price pairs copied from the billing presenter's SKU details; initPrice
     * appends to it without clearing it first.
     */
    static List<InappModel> listInapp = new ArrayList<>();
    static boolean isPendingCreateOrder = false;

    /**
     * Shows loading on the caller's thread, so it must be called on the UI thread; the form post
     * itself runs on a new thread.
     */
    void startOrder(USDPackModel pack, HomeActivity homeActivity) {
        HomeActivity rootActivity = homeActivity;
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server identifies the order by the pack's store product id.
                RequestBody requestBody = new FormBody.Builder()
                        .add("google_package",pack.getPackId() + "")
                        .build();
                String url = "https://api.service.example/api/v1/google-iap/start";
                ConnectUtils.connectApiWithHeader(requestBody, url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure this clears the pending flag, hides loading and
                        // shows the generic error dialog on the UI thread, then logs the failure
                        // event.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isPendingCreateOrder = false;
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                                HomeActivity.sendFirebaseLog( "WALLET_IAP_CREATE_ORDER_EXCEPTION", "error");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        isPendingCreateOrder = false;
                        // The body is read here on the callback thread, before switching to the UI
                        // thread, because reading it can block on the network.
                        final String dataString = response.body().string();
                        Log.e("data", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                try{
                                    JSONObject data = new JSONObject(dataString);
                                    // A "success" status carries the order key in data, which
                                    // purchase stores as the payload later given to the billing
                                    // callbacks along with the purchase token. Any other status
                                    // shows the server's messages text. A body that is not JSON or
                                    // lacks these keys goes to the catch and shows the generic
                                    // error.
                                    if (data.getString("status").equalsIgnoreCase("success")){
                                        String key = data.getString("data");
                                        rootActivity.getBillingPresenter().purchase(pack.getPackId(),key, rootActivity);
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_SUCCESS", key);
                                    }else {
                                        rootActivity.showErrorDialog(data.getString("messages"));
                                        HomeActivity.sendFirebaseLog("WALLET_IAP_CREATE_ORDER_FAIL", data.getString("messages"));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    rootActivity.showErrorDialog();
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Returns the pack with the smallest usd that is at least the requested amount, or null if
     * none qualifies or the list is still empty. For packs of 3, 5 and 10 and usd 4, the loop
     * skips 3, takes 5, and then skips 10 because 10 is not below 5. Because usdMin starts at
     * 1000, only packs below 1000 can be chosen, and among equal amounts the earliest one wins.
     */
    public static USDPackModel getSuitablePackage(int usd){
        int index = -1;
        int usdMin = 1000;

        for (int index1 = 0; index1 < listUSDPack.size(); index1++){
            if (listUSDPack.get(index1).getUsd() >= usd){
                if ( listUSDPack.get(index1).getUsd() < usdMin ){
                    usdMin = listUSDPack.get(index1).getUsd();
                    index = index1;
                }
            }
        }
        if ( index == - 1 ) return null;
        // Copies the matching store price string onto the chosen pack; if initPrice found no SKU
        // details, the price keeps its previous value, which is null on a fresh pack.
        for (int index1 = 0; index1 < listInapp.size(); index1++){
            if (listUSDPack.get(index).getPackId().equalsIgnoreCase(listInapp.get(index1).getProductId())){
                listUSDPack.get(index).setPrice(listInapp.get(index1).getPrice());
            }
        }
        return listUSDPack.get(index);
    }

    /**
     * A failed request, a non-success status or a parse error leaves the list empty, so the next
     * call tries again.
     */
    public static void getListUsd(HomeActivity homeActivity){
        if (listUSDPack != null && listUSDPack.size() == 0){
            HomeActivity rootActivity = homeActivity;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "https://api.service.example/api/v1/google-iap/list-package";
                    ConnectUtils.connectGetApiWithHeader(url, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String dataString = response.body().string();
                            Log.e("fail", " sucess " + dataString);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject data = new JSONObject(dataString);
                                        if (data.getString("status").equalsIgnoreCase("success")){
                                            JSONArray listPacket = data.getJSONObject("data").getJSONArray("packet");
                                            for (int index = 0; index < listPacket.length(); index++){
                                                listUSDPack.add(new USDPackModel(listPacket.getJSONObject(index)));
                                            }
                                            // Prices are read right after the packs arrive. This
                                            // only adds entries once the billing presenter has its
                                            // SKU details; otherwise initPrice returns without
                                            // adding anything.
                                            initPrice(rootActivity);
                                        }
                                    }catch (Exception e){

                                    }

                                }
                            });
                        }
                    }, ShareUtils.getAuthorization(rootActivity));
                }
            }).start();

        }
    }

    /**
     * Turns each loaded SkuDetails into an InappModel of product id and display price, and returns
     * early while the store query has not answered.
     */
    public static void initPrice(HomeActivity homeActivity){
        List<SkuDetails> skuDetailsList = homeActivity.getBillingPresenter().getSkuDetailsList();
        if ( skuDetailsList == null) return;
        for (SkuDetails skuDetails : skuDetailsList){
            String sku = skuDetails.getSku();
            String price = skuDetails.getPrice();
            InappModel inappModel = new InappModel(sku, price);
            listInapp.add(inappModel);
        }
    }

}

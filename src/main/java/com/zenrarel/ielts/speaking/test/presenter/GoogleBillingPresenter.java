/*
 * Wraps the Play Billing client for one-time in-app products. initBilling builds the client and
 * connects; once setup succeeds it queries details for a fixed product list, and purchase needs
 * those details to launch the store flow. Completed purchases come back through the purchases
 * listener to handlePurchase. It gives every registered BillingCallBack the product id, the
 * purchase token and the payload stored by purchase, then consumes the purchase so the product can
 * be bought again. The payload field is the only link between a purchase call and its result, so a
 * second purchase call before the first completes replaces the payload the first result reports.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrarel.ielts.speaking.test.interact.BillingCallBack;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingPresenter {
    /**
     * Listeners are called in registration order, for both success and failure.
     */
    List<BillingCallBack> listCallback = new ArrayList<>();
    Activity activity;
    private BillingClient billingClient;
    /**
     * Set to true only when setup reports OK.
     */
    Boolean isReadyToSetup = false;
    /**
     * Null until the SKU query answers; purchase and DiamondPresenter.initPrice both treat null as
     * not loaded.
     */
    List<SkuDetails> skuDetailsList;
    String payload = null;

    public void addCallBack(BillingCallBack billingCallBack){
        listCallback.add(billingCallBack);
    }

    public void removeCallBack(BillingCallBack billingCallBack){
        listCallback.remove(billingCallBack);
    }

    public void initBilling(Activity activity){
        this.activity = activity;
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                     for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };

        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    isReadyToSetup = true;
                    // The product query runs only after a successful connection, because the
                    // client cannot answer queries before setup finishes.
                    getListSkull();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Only the first product id of the purchase is reported. The callbacks run before consumption
     * is requested, and the payload is cleared right after they read it, so a later purchase that
     * arrives without a new purchase() call reports null.
     */
    public void handlePurchase(Purchase purchase){
        for (BillingCallBack billingCallBack : listCallback){
            billingCallBack.onPaySuccess(purchase.getSkus().get(0), purchase.getPurchaseToken(), payload);
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The consume result is only logged; the callbacks have already been told of success
        // whatever it returns.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("Conssum", "__consumm sucess");
                }else {
                    Log.e("Conssum", "__consumm fail");
                }
            }
        };
        payload = null;
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Asks the store for details of a fixed list of one-time product ids and keeps the reply in
     * skuDetailsList, replacing any earlier list.
     */
    void getListSkull(){
        List<String> skuList = new ArrayList<>();
        skuList.add("com.icorrect.pack.first.deposit");
        skuList.add("com.icorrect.pack.first.deposit.new");
        skuList.add("com.icorrect.pack10");
        skuList.add("com.icorrect.pack20");
        skuList.add("com.icorrect.pack3");
        skuList.add("com.icorrect.pack5");
        skuList.add("com.icorrect.vip_month");
        skuList.add("com.icorrect.vip_year");
        skuList.add("correct.ielts.speaking_0.5usd");
        skuList.add("correct.ielts.speaking_1.5usd");
        skuList.add("correct.ielts.speaking_1usd");
        skuList.add("correct.ielts.speaking_2.5usd");
        skuList.add("correct.ielts.speaking_2usd");
        skuList.add("correct.ielts.speaking_3.5usd");
        skuList.add("correct.ielts.speaking_4.5usd");
        skuList.add("correct.ielts.speaking_4usd");
        skuList.add("correct.ielts.speaking_5.5usd");
        skuList.add("correct.ielts.speaking_6.5usd");
        skuList.add("correct.ielts.speaking_6usd");
        skuList.add("correct.ielts.speaking_7.5usd");
        skuList.add("correct.ielts.speaking_7usd");
        skuList.add("correct.ielts.speaking_8.5usd");
        skuList.add("correct.ielts.speaking_8usd");
        skuList.add("correct.ielts.speaking_9.5usd");
        skuList.add("correct.ielts.speaking_9usd");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // The list is stored whatever the result code is.
                        skuDetailsList = list;
                        Log.e("list pack size", "__list pack size" + list.size());
                    }
                });
    }

    /**
     * Stores payload for handlePurchase and starts the store flow for the matching SKU
     * (case-insensitive, last match wins). When the store gave no details for it (none loaded, or
     * an unknown SKU), no flow starts and the callbacks hear that the payment failed.
     */
    public void purchase(String skull, String payload, Activity activity){
        this.payload = payload;
        SkuDetails skuDetails = null;
        if (skuDetailsList != null) for (SkuDetails skuDetails1 : skuDetailsList){
            if (skuDetails1.getSku().equalsIgnoreCase(skull)){
                skuDetails = skuDetails1;
            }
        }

        if ( skuDetails != null ){
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // This only opens the store screen; the outcome arrives later in onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        } else {
            for (BillingCallBack billingCallBack : listCallback) billingCallBack.onPayFail();
        }
    }



    /**
     * Returns the stored list itself, which is null until the query has answered.
     */
    public List<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }
}

/*
 * Describes one purchasable top-up pack read from a server package list: its amount, discount,
 * store product id, title, and current and old prices as integers. The JSON constructor and
 * getDataFromJson read the same keys, while price holds a display string that is set separately.
 */
package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

public class USDPackModel {
    int usd;
    /**
     * A formatted store price, not part of the JSON; DiamondPresenter.getSuitablePackage fills it
     * from the billing details.
     */
    String price;
    String packId;
    int discount;
    int disscount = 0;
    int oldPrice;
    int currentPrice;
    String title;

    public USDPackModel() {
    }
    public USDPackModel(int usd, int discount, String packId) {
        this.usd = usd;
        this.discount = discount;
        this.packId = packId;
    }

    /**
     * Keys are read in order inside one try, so a missing or non-integer key leaves that field and
     * every later one at its default. For example, a missing "price" leaves currentPrice 0, packId
     * and title null, and oldPrice 0.
     */
    public USDPackModel(JSONObject object){
        try {
            usd = object.getInt("amount");
            discount = object.getInt("discount");
            currentPrice = object.getInt("price");
            packId = object.getString("google_package");
            title = object.getString("title");
            oldPrice = object.getInt("old_price");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the same keys as the JSON constructor but takes google_package before price, so a
     * missing price still sets packId here, while title and oldPrice keep their previous values.
     */
    public void getDataFromJson(JSONObject object){
        try {
            usd = object.getInt("amount");
            discount = object.getInt("discount");
            packId = object.getString("google_package");
            currentPrice = object.getInt("price");
            title = object.getString("title");
            oldPrice = object.getInt("old_price");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getUsd() {
        return usd;
    }

    public void setUsd(int usd) {
        this.usd = usd;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }
}

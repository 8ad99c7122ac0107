package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * A discount gift code. Shop entries come from initDataFromJson; the user's own codes come from
 * initMyCodeDataFromJson, which adds how many uses the user holds. Type 0 is a free code that
 * needs a referral code instead of gold.
 */
public class GiftCodeModel {
    int id;
    int type;
    int point;
    int discount;
    int numOfUse;
    String code;
    String avatar;

    public GiftCodeModel() {
    }

    /**
     * Keys are read in order; the first missing one stops parsing and leaves later fields unset.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            code = jsonObject.getString("code");
            type = jsonObject.getInt("type");
            point = jsonObject.getInt("point");
            discount = jsonObject.getInt("discount");
            avatar = jsonObject.getString("avatar");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry of the user's codes: "num_of_use" plus the code itself in "giftcode", so its id is
     * the shop id of that code.
     */
    public void initMyCodeDataFromJson(JSONObject jsonObject) {
        try {
            numOfUse = jsonObject.getInt("num_of_use");
            initDataFromJson(jsonObject.getJSONObject("giftcode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getPoint() {
        return point;
    }

    public int getDiscount() {
        return discount;
    }

    public String getCode() {
        return code;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getNumOfUse() {
        return numOfUse;
    }

    public void setNumOfUse(int numOfUse) {
        this.numOfUse = numOfUse;
    }
}

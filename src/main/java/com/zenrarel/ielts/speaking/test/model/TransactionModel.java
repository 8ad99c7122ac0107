package com.zenrarel.ielts.speaking.test.model;

import com.zenrarel.ielts.speaking.test.util.Utils;

import org.json.JSONObject;

/**
 * One row of the diamond (wallet) or gold history. amount is signed: negative for spending.
 */
public class TransactionModel {
    String amount;
    String description;
    String time;

    public TransactionModel() {
    }

    /**
     * created_at is UTC and is kept in local time. A missing key leaves the later fields unset.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            amount = jsonObject.getString("amount");
            description = jsonObject.getString("description");
            time = Utils.convertInLocalTime(jsonObject.getString("created_at"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}

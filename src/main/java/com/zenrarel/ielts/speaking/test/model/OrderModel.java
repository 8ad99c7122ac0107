package com.zenrarel.ielts.speaking.test.model;

import com.zenrarel.ielts.speaking.test.util.Utils;

import org.json.JSONObject;

/**
 * One row of the user's grading orders. type is the test option, status 1 pending, 2 accepted,
 * 3 responded, 4 complete, 5 expired, 6 cancelled.
 */
public class OrderModel {
    int id;
    int type;
    int status;
    int cost;
    String createdTime;

    public OrderModel() {
    }

    /**
     * created_at is UTC and is kept in local time. A missing key leaves the later fields unset.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            type = jsonObject.getInt("type");
            status = jsonObject.getInt("status");
            cost = jsonObject.getInt("cost");
            createdTime = Utils.convertInLocalTime(jsonObject.getString("created_at"));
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

    public int getStatus() {
        return status;
    }

    public int getCost() {
        return cost;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}

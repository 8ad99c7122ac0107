package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * One step of an order's history. type follows the order status (1-6, 7 pending again);
 * updateTime is the raw UTC "updated_at".
 */
public class LogOrderModel {
    int type;
    String updateTime;
    String description;

    public LogOrderModel() {
    }

    public void initDataFromJson(JSONObject jsonObject) {
        try {
            type = jsonObject.getInt("type");
            updateTime = jsonObject.getString("updated_at");
            description = jsonObject.getString("description");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getDescription() {
        return description;
    }
}

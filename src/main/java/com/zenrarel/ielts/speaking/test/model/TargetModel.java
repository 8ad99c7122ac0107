package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * One entry of the target history: the band and when it was set.
 */
public class TargetModel {
    double current;
    String createTime;

    public TargetModel() {
    }

    /**
     * A missing key ends parsing after logging; current then stays 0 and the entry is left out.
     */
    public void getDataFromJson(JSONObject jsonObject) {
        try {
            this.current = jsonObject.getDouble("current");
            this.createTime = jsonObject.getString("created_at");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getCurrent() {
        return current;
    }

    public String getCreateTime() {
        return createTime;
    }
}

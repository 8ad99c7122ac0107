package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * A gold-earning event (daily mission or free-coin offer). count is how often the user did it
 * today, limit_day how often it pays per day (0 means no limit), hide 1 hides the offer.
 */
public class EventsModel {
    String action_code;
    int count;
    int limit_day;
    int hide;
    int point_total;

    public EventsModel() {
    }

    /**
     * Keys are read in order; the first missing one stops parsing and leaves later fields unset.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            action_code = jsonObject.getString("action_code");
            count = jsonObject.getInt("count");
            limit_day = jsonObject.getInt("limit_day");
            hide = jsonObject.getInt("hide");
            point_total = jsonObject.getInt("point_total");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAction_code() {
        return action_code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit_day() {
        return limit_day;
    }

    public int getHide() {
        return hide;
    }

    public int getPoint_total() {
        return point_total;
    }
}

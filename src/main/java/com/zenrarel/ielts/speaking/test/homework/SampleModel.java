/*
 * Holds one sample submission parsed from JSON. Create it with the empty constructor, then call
 * initFromJson to fill every field, or set them one by one through the setters.
 */
package com.zenrarel.ielts.speaking.test.homework;

import org.json.JSONObject;

public class SampleModel {
    String activityId;
    String email;
    String score;
    String createdDate;
    int testId;
    int orderID;
    /**
     * Filled from the publish_response key as an int, not a boolean.
     */
    int isHasResponse;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getIsHasResponse() {
        return isHasResponse;
    }

    public void setIsHasResponse(int isHasResponse) {
        this.isHasResponse = isHasResponse;
    }

    public SampleModel() {

    }

    /**
     * Reads the keys in a fixed order. If any key is missing or cannot be coerced, the exception
     * is printed and swallowed, so fields read before it keep their new values and later ones keep
     * their defaults (null or 0). For example, a missing test_id leaves testId, orderID and
     * isHasResponse at 0.
     */
    public void initFromJson(JSONObject jsonObject) {
        try {
            this.email = jsonObject.getString("email");
            this.activityId = jsonObject.getString("activity_id");
            this.score = jsonObject.getString("overall_score");

            this.createdDate = jsonObject.getString("created_at");
            this.testId = jsonObject.getInt("test_id");
            this.orderID = jsonObject.getInt("order_id");
            this.isHasResponse = jsonObject.getInt("publish_response");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds one homework activity parsed from a JSON object and then read through getters. A fresh
 * instance has only default values until initFromJson fills it. After parsing, only testID,
 * orderId and status can be changed, through their setters. TYPE_TEST and STATUS_CORRECTED are
 * values for comparing with activityType and status.
 */
package com.zenrarel.ielts.speaking.test.homework;

import org.json.JSONObject;

/**
 * One homework activity of the homework service. status: -2 out of date, -1 late, 0 not
 * completed, 1 submitted, 2 corrected.
 */
public class HomeWorkModel {
    public static final String TYPE_TEST = "test";
    public static final int STATUS_CORRECTED = 2;

    String id;
    String name;
    /**
     * Starts as "" rather than null, so an entry whose parsing stopped before "activity_type"
     * still returns a non-null value from getActivityType.
     */
    String activityType = "";
    String start;
    String end;
    String stubmitedDate;
    String classId;
    String testID;
    String orderId;
    String aiReponseLink;
    /**
     * If parsing stops before "status", this stays 0, which reads as "not completed" in the status
     * list above.
     */
    int status;
    int testOption;
    /**
     * Holds the integer from "is_tested" as given; the code attaches no meaning to its values.
     */
    int isTested;
    int hasAiRespose;

    public HomeWorkModel() {
    }

    /**
     * Fields are filled in this order. A missing key or a wrong type ends parsing after logging,
     * and that field and every later one keep their prior value.
     */
    public void initFromJson(JSONObject jsonObject) {
        try {
            // The id comes from the "activity_id" key, not "id".
            this.id = jsonObject.getString("activity_id");
            this.name = jsonObject.getString("name");
            this.activityType = jsonObject.getString("activity_type");
            this.status = jsonObject.getInt("status");
            this.testOption = jsonObject.getInt("test_option");
            this.classId = jsonObject.getString("class_id");
            this.start = jsonObject.getString("start");
            this.end = jsonObject.getString("end");
            this.isTested = jsonObject.getInt("is_tested");
            this.testID = jsonObject.getString("test_id");
            this.orderId = jsonObject.getString("order_id");
            this.stubmitedDate = jsonObject.getString("submitted_date");
            // These two keys are read last, so a missing "ai_response_link" leaves every other
            // field parsed and hasAiRespose set, with only aiReponseLink null.
            this.hasAiRespose = jsonObject.getInt("has_ai_response");
            this.aiReponseLink = jsonObject.getString("ai_response_link");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getStubmitedDate() {
        return stubmitedDate;
    }

    public String getClassId() {
        return classId;
    }

    public String getTestID() {
        return testID;
    }

    public void setTestID(String testID) {
        this.testID = testID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAiReponseLink() {
        return aiReponseLink;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTestOption() {
        return testOption;
    }

    public int getIsTested() {
        return isTested;
    }

    public int getHasAiRespose() {
        return hasAiRespose;
    }
}

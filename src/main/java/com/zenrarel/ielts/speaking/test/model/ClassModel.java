package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * One class of the homework list (classes[] of list-activity-v2), used as a filter option.
 */
public class ClassModel {
    String classID;
    String className;

    public ClassModel() {
    }

    /**
     * A missing key ends parsing after logging, leaving the later field null.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            this.classID = jsonObject.getString("id");
            this.className = jsonObject.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getClassID() {
        return classID;
    }

    public String getClassName() {
        return className;
    }
}

package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

/**
 * One message of an order's question-and-answer thread, from the user or the examiner.
 */
public class QAModel {
    String message;
    String time;
    String userId;
    String userName;
    String userAvatar;

    public QAModel() {
    }

    /**
     * Keys are read in order; the first missing one stops parsing. An avatar containing "https"
     * is used as is; any other value gets the file domain prefix.
     */
    public void initDataFromJson(JSONObject jsonObject, Context context) {
        try {
            message = jsonObject.getString("message");
            time = jsonObject.getString("created_at");
            JSONObject author = jsonObject.getJSONObject("author");
            userId = author.getString("user_id");
            userName = author.getString("display_name");
            if (author.getString("avatar").contains("https")) {
                userAvatar = author.getString("avatar");
            } else {
                userAvatar = ShareUtils.getFileDomain(context) + author.getString("avatar");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }
}

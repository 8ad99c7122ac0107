package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

/**
 * One conversation of the support inbox: the user on the other side and the last message.
 */
public class ChatConversationModel {
    String toUserId;
    String displayName;
    String avatar;
    String message;
    String time;

    public ChatConversationModel() {
    }

    /**
     * An avatar containing "https" is used as is; any other value gets the file domain prefix.
     * Throws on a missing key, so the caller can skip the entry.
     */
    public void initDataFromJson(Context context, JSONObject jsonObject) throws Exception {
        toUserId = jsonObject.getString("user_id");
        displayName = jsonObject.getString("display_name");
        if (jsonObject.getString("avatar").contains("https")) {
            avatar = jsonObject.getString("avatar");
        } else {
            avatar = ShareUtils.getFileDomain(context) + jsonObject.getString("avatar");
        }
        message = jsonObject.getString("message");
        time = jsonObject.getString("created_at");
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}

/*
 * Fills a notification from one server JSON object: its id, message, raw nested payload, type,
 * sender avatar, creation time and status. The type read from the payload decides where the avatar
 * is found. Avatar paths without "https" are resolved against the file domain from ShareUtils.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class NotifyModel {
    String id;
    String message;
    String avatar;
    String createdTime;
    int typeNo;
    int status;
    String payload;

    public NotifyModel() {
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Every key read here is required. The first missing one throws a JSONException, which is
     * caught and printed. Fields set before it keep their new values, and later ones keep their
     * old or default values.
     */
    public void initDataFromJson(JSONObject payloadObject, Context context) {
        try {
            setId(payloadObject.getString("_id"));
            setMessage(payloadObject.getString("message"));
            JSONObject jsonObject = payloadObject.getJSONObject("pay_load");
            // The whole payload is kept as JSON text in payload, separate from the type and avatar
            // pulled out of it.
            setPayload(jsonObject.toString());
            typeNo = jsonObject.getInt("type");
            // these notification types carry the avatar inside the nested "data" object
            if (typeNo == UrlHelper.NOTICE_COMMENT || typeNo == UrlHelper.NOTICE_RATE_TEST || typeNo == UrlHelper.NOTICE_REPLY_COMMENT
                    || typeNo == UrlHelper.NOTICE_LIKE_TEST || typeNo == UrlHelper.NOTICE_THANK_COMMENT) {
                JSONObject data = jsonObject.getJSONObject("data");
                // A value already holding "https" is used as is. Otherwise it is treated as a
                // path, so "u/1.png" becomes the file domain followed by "u/1.png".
                if (data.getString("avatar").contains("https")) {
                    avatar = data.getString("avatar");
                } else {
                    avatar = ShareUtils.getFileDomain(context) + data.getString("avatar");
                }

            } else {
                // Other types keep the avatar directly in the payload object, with the same
                // "https" test.
                if (jsonObject.getString("avatar").contains("https")) {
                    setAvatar(jsonObject.getString("avatar"));
                } else {
                    setAvatar(ShareUtils.getFileDomain(context) + jsonObject.getString("avatar"));
                }
            }
            setCreatedTime(payloadObject.getString("created_at"));
            String date = createdTime.indexOf(" ") >= 0
                    ? createdTime.substring(0, createdTime.indexOf(" ")) : createdTime;
            // Status is read last, so a failure anywhere above leaves it unchanged.
            status = payloadObject.getInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(int typeNo) {
        this.typeNo = typeNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

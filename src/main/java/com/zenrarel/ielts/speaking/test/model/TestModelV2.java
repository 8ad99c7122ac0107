/*
 * Represents one saved test as a database row whose content string is JSON holding listSentense,
 * duration and serverId. getJsonStringFromList writes that JSON from a list of
 * TestConversationModel. getListSentenceFromTest parses it into a new list on each call and does
 * not keep the list in the object. getContentValue and getContentValueForUpdate give the columns
 * to write, and getDataFromCursor reads them back, taking duration from inside content.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestModelV2 {
    String title;
    String date;
    long id;
    int type;
    String content;
    int status;
    /**
     * Not written as a column; it is filled from the duration key inside content.
     */
    int duration;
    int serverId;
    int isShared = 0;
    String userId;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public TestModelV2() {
    }

    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("status", status);
        values.put("title", title);
        values.put("content", content);
        values.put("date", date);
        values.put("serverId", serverId);
        values.put("isShared", isShared);
        values.put("userId", userId);
        return values;
    }

    /**
     * Same as getContentValue without userId, so an update keeps the stored userId.
     */
    public ContentValues getContentValueForUpdate() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("status", status);
        values.put("title", title);
        values.put("content", content);
        values.put("date", date);
        values.put("serverId", serverId);
        values.put("isShared", isShared);
        return values;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Reads only the columns the cursor has; missing ones keep their defaults. The catch at the
     * end leaves duration at 0 when content is null or has no int duration.
     */
    public static TestModelV2 getDataFromCursor(Cursor cursor) {
        TestModelV2 item = new TestModelV2();
        if (cursor.getColumnIndex("_id") != -1)
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        if (cursor.getColumnIndex("status") != -1)
            item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        if (cursor.getColumnIndex("type") != -1)
            item.setType(cursor.getInt(cursor.getColumnIndex("type")));
        if (cursor.getColumnIndex("title") != -1)
            item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        if (cursor.getColumnIndex("date") != -1)
            item.setDate(cursor.getString(cursor.getColumnIndex("date")));
        if (cursor.getColumnIndex("content") != -1)
            item.setContent(cursor.getString(cursor.getColumnIndex("content")));
        if (cursor.getColumnIndex("serverId") != -1) {
            item.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        }
        if (cursor.getColumnIndex("isShared") != -1) {
            item.setIsShared(cursor.getInt(cursor.getColumnIndex("isShared")));
        }

        if (cursor.getColumnIndex("userId") != -1) {
            item.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        }
        try {
            JSONObject jsonObject = new JSONObject(item.getContent());
            item.setDuration(jsonObject.getInt("duration"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }


    public int getIsShared() {
        return isShared;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns a new list on each call. Questions parsed before an error are kept. duration and
     * serverId are updated only when the whole list parses.
     */
    public List<TestConversationModel> getListSentenceFromTest() {
        List<TestConversationModel> listSentense = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.getJSONArray("listSentense");
            for (int i = 0; i < jsonArray.length(); i++) {
                TestConversationModel item = new TestConversationModel();
                item.initDataFromJsonObject(jsonArray.getJSONObject(i));
                listSentense.add(item);
            }
            duration = jsonObject.getInt("duration");
            serverId = jsonObject.getInt("serverId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listSentense;
    }

    /**
     * duration is the total of getTimeDuration over all answers of all questions, e.g. answers of
     * 10, 25 and 40 give 75. The result is the content string that getListSentenceFromTest parses.
     */
    public static String getJsonStringFromList(List<TestConversationModel> data, int serverId) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        int duration = 0;
        try {
            for (int i = 0; i < data.size(); i++) {
                jsonArray.put(data.get(i).convertToJsonObject("" + serverId));
                for (int j = 0; j < data.get(i).getListAnswer().size(); j++) {
                    duration = duration + data.get(i).getListAnswer().get(j).getTimeDuration();
                }
            }
            jsonObject.put("serverId", serverId);
            jsonObject.put("duration", duration);
            jsonObject.put("listSentense", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


}

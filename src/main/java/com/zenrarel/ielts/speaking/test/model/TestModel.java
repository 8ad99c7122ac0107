/*
 * Represents one saved test as a database row and rebuilds its questions from the row's content
 * string. content holds JSON with listSentense (one TestConversationModel JSON per entry),
 * duration and serverId. getJsonStringFromList writes that JSON and getListSentenceFromTest reads
 * it. getContentValue and getContentValueForUpdate give the columns to write, and
 * getDataFromCursor reads them back, taking duration from inside content. initDataFromJson fills
 * the fields from a JSON object with id, type, status, created_at and duration keys.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestModel {
    String title;
    String date;
    long id;
    int type;
    String content;
    int status;
    /**
     * Set only by setListSentense or getListSentenceFromTest; getDataFromCursor leaves it null.
     */
    List<TestConversationModel> listSentense;
    /**
     * Sum of the answers' getTimeDuration values. It is carried inside content, not written as a
     * column of its own.
     */
    int duration;
    int serverId;
    int isShared = 0;
    String userId;
    String timeDelete;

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

    public TestModel() {
    }

    /**
     * Columns for an insert. id and duration are not included here; duration travels inside
     * content.
     */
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
     * Same columns as getContentValue except userId, so an update leaves the stored userId as it
     * was.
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
     * Each column is read only if the cursor has it, so a query that leaves columns out leaves
     * those fields at their defaults. _id is read with getInt and widened to long. duration is
     * then parsed from content; a null content, or one without an int duration, is caught and
     * leaves duration at 0.
     */
    public static TestModel getDataFromCursor(Cursor cursor) {
        TestModel item = new TestModel();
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

    public List<TestConversationModel> getListSentense() {
        return listSentense;
    }

    public void setListSentense(List<TestConversationModel> listSentense) {
        this.listSentense = listSentense;
    }

    /**
     * Replaces listSentense with a fresh list on each call and returns it. Parsing stops at the
     * first error and keeps the questions already parsed. duration and serverId are read after the
     * loop, so an error in the loop leaves both unchanged. A null content gives an empty list.
     */
    public List<TestConversationModel> getListSentenceFromTest() {
        listSentense = new ArrayList<>();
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
     * Builds the content string that getListSentenceFromTest reads. duration is the sum of every
     * answer's getTimeDuration across all questions: answers of 30 and 45 on one question and 20
     * on another give 95. serverId goes in at the top level and is also passed as a string to each
     * question's convertToJsonObject.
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

    /**
     * Reads id, type, status, created_at and duration in that order, and a missing key stops the
     * rest, so later fields keep their old values. title, content, serverId and userId are not
     * touched.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            id = jsonObject.getLong("id");
            type = jsonObject.getInt("type");
            status = jsonObject.getInt("status");
            date = jsonObject.getString("created_at");
            // Keeps only the text before the first space of created_at; a value with no space is
            // kept whole.
            if (date.indexOf(" ") >= 0)
                date = date.substring(0, date.indexOf(" "));
            duration = jsonObject.getInt("duration");
            // A status of 5 sets isShared to 1. Any other status leaves isShared as it was instead
            // of resetting it to 0.
            if (status == 5) {
                isShared = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

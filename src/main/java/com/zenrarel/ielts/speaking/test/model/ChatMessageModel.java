/*
 * Parses one chat message from JSON: id, sender and recipient, then either a list of file links
 * (type 2, when "type" is "files") or a text message (type 1).
 */
package com.zenrarel.ielts.speaking.test.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageModel {
    public String id;
    public String fromUserId;
    public String toUserId;
    public String message;
    public String time;
    public int type;
    /**
     * Appended to and never cleared, so parsing twice into the same object accumulates links.
     */
    public ArrayList<String> listImage = new ArrayList<>();

    public void initFromJson(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            fromUserId = jsonObject.getString("user_id");
            toUserId = jsonObject.getString("to");

            // The comparison ignores case; any other type value counts as text. If "files_link" is
            // missing, type is already 2 and the list keeps only the links added before the error.
            if (jsonObject.getString("type").equalsIgnoreCase("files")) {
                type = 2;
                JSONArray array = jsonObject.getJSONArray("files_link");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject imageObject = array.getJSONObject(i);
                    listImage.add(imageObject.getString("file_link"));
                }
            } else {
                type = 1;
                message = jsonObject.getString("message");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

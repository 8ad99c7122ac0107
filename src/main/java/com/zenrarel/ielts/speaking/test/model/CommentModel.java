/*
 * Parses a comment from a JSON object with a nested author: the text, time, author id, name and
 * avatar URL, like count, whether the current user liked it, the author's rating and the reply
 * count. type, postId, countryUrl, isThanked and isParent are never read from JSON and change only
 * through setters.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

public class CommentModel {

    int id, type, postId, numOfLike, numOfReply;
    String message, userName, userAvatar, time, countryUrl, userId;
    boolean isLiked = false, isThanked = false, isParent = false;

    String rate = "";

    /**
     * Keys are read in order, and the first missing key or wrong type stops parsing. Later fields
     * keep their defaults, e.g. rate stays "" and isLiked stays false.
     */
    public void innitDataFromJson(JSONObject jsonObject, Context context) {
        try {
            id = jsonObject.getInt("id");
            message = jsonObject.getString("message");
            time = jsonObject.getString("created_at");
            JSONObject author = jsonObject.getJSONObject("author");
            userId = author.getString("user_id");
            userName = author.getString("display_name");
            // An avatar containing "https" anywhere is used as given; any other value gets the
            // stored file domain prefixed, so "/a/1.png" becomes the domain followed by
            // "/a/1.png".
            if (author.getString("avatar").contains("https")) {
                userAvatar = author.getString("avatar");
            } else {
                userAvatar = ShareUtils.getFileDomain(context) + author.getString("avatar");
            }

            author.getJSONObject("country");

            numOfLike = jsonObject.getInt("likes");

            // org.json's getString turns a JSON null into the text "null", which means not liked.
            // Otherwise "has_like" must be an object, and only a status of 1 counts as liked.
            if (jsonObject.getString("has_like").equalsIgnoreCase("null")) {
                isLiked = false;
            } else {
                JSONObject liked = jsonObject.getJSONObject("has_like");
                if (liked.getInt("status") == 1) {
                    isLiked = true;
                } else {
                    isLiked = false;
                }
            }


            // The author's rating is kept as a string; it stays "" if parsing stopped earlier.
            rate = author.getString("rating");

            numOfReply = jsonObject.getInt("child_count");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isThanked() {
        return isThanked;
    }

    public void setThanked(boolean thanked) {
        isThanked = thanked;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getCountryUrl() {
        return countryUrl;
    }

    public void setCountryUrl(String countryUrl) {
        this.countryUrl = countryUrl;
    }


    public int getNumOfLike() {
        return numOfLike;
    }

    public void setNumOfLike(int numOfLike) {
        this.numOfLike = numOfLike;
    }

    public int getNumOfReply() {
        return numOfReply;
    }

    public void setNumOfReply(int numOfReply) {
        this.numOfReply = numOfReply;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }
}

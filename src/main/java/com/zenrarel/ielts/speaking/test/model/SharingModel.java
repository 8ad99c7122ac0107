/*
 * Holds one shared test post as parsed from server JSON: author details, message, local creation
 * time, like, comment and rating counts, average grade, whether the current user liked it, and the
 * test's type. getDataFromJson fills it, and getCountryUrl later builds the author's flag link
 * from the stored ISO code. The setters allow these values to be changed after parsing.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import org.json.JSONObject;

public class SharingModel {
    String countryUrl;
    String message;
    String title;
    String userId;
    String userAvatar;
    String userNane;
    String ico;
    String week;
    Double grade;
    /**
     * Starts at 0.0 and is set only through setUserRated, never from JSON.
     */
    Double userRated =0.0;
    String time;
    int numOfLike;
    int numOfComment;
    int numOfRate;
    int option;
    int shareId;
    /**
     * Set only through setIsCheck; parsing does not touch it.
     */
    int isCheck = 0;
    Boolean hasLike= false;

    public SharingModel() {
    }

    public Double getUserRated() {
        return userRated;
    }

    public void setUserRated(Double userRated) {
        this.userRated = userRated;
    }

    /**
     * Steps run in order inside one try. A missing id, message, created_at, author, author country
     * or ielts_test throws, is caught and printed, and leaves every later field unset. The counts
     * and the like state are optional keys.
     */
    public void getDataFromJson(JSONObject jsonObject, Context context){
        try{
            this.shareId = jsonObject.getInt("id");
            this.message = jsonObject.getString("message");
            this.time = jsonObject.getString("created_at");
            // The raw created_at text is replaced by the form Utils.getLocalDate returns.
            this.time = Utils.getLocalDate(this.time);
            JSONObject jsonAuthor = jsonObject.getJSONObject("author");
            this.userId = jsonAuthor.getString("user_id");
            this.userNane = jsonAuthor.getString("display_name");
            // An avatar containing "https" is kept; any other value is a path joined to the file
            // domain.
            if (jsonAuthor.getString("avatar").contains("https")) {
                this.userAvatar = jsonAuthor.getString("avatar");
            } else {
                this.userAvatar = ShareUtils.getFileDomain(context) + jsonAuthor.getString("avatar");
            }
            JSONObject jsonCountry = jsonAuthor.getJSONObject("country");
            this.ico = jsonCountry.getString("iso");
            // An absent ratings or likes key leaves the old count, while an absent comment count
            // is set to 0.
            if(jsonObject.has("ratings")){
                this.numOfRate = jsonObject.getInt("ratings");
            }
            if(jsonObject.has("likes")){
                this.numOfLike = jsonObject.getInt("likes");
            }
            if(jsonObject.has("all_comments_count")){
                this.numOfComment = jsonObject.getInt("all_comments_count");
            }else{
                this.numOfComment = 0;
            }
            // Without the key, grade stays null; a JSON null becomes 0.0. Callers unboxing
            // getGrade must allow for null.
            if(jsonObject.has("rating_avg")){

                if (!jsonObject.getString("rating_avg").equalsIgnoreCase("null")) {
                    this.grade = jsonObject.getDouble("rating_avg");
                } else {
                    this.grade = 0D;
                }
            }
            // has_like is either null or an object, and only a status of 1 sets hasLike to true.
            // It is never set back to false here, so a model reused for a second parse keeps an
            // earlier true.
            if(jsonObject.has("has_like")){
                try{
                    if(!"null".equalsIgnoreCase(jsonObject.getString("has_like"))){
                        JSONObject hasLikeJson = jsonObject.getJSONObject("has_like");
                        if(hasLikeJson.getInt("status")==1){
                            hasLike = true;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The test type comes from the nested ielts_test object and is read last.
            JSONObject jsonTest = jsonObject.getJSONObject("ielts_test");
            this.option = jsonTest.getInt("type");
        }catch (Exception e){
            e.printStackTrace();
        }
     }

    public Boolean getHasLike() {
        return hasLike;
    }

    public void setHasLike(Boolean hasLike) {
        this.hasLike = hasLike;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getGrade() {
        return grade;
    }

    public void setGrade(Double grade) {
        this.grade = grade;
    }

    public int getShareId() {
        return shareId;
    }

    public void setTestId(int shareId) {
        this.shareId = shareId;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getNumOfLike() {
        return numOfLike;
    }

    public void setNumOfLike(int numOfLike) {
        this.numOfLike = numOfLike;
    }

    public int getNumOfComment() {
        return numOfComment;
    }

    public void setNumOfComment(int numOfComment) {
        this.numOfComment = numOfComment;
    }

    public int getNumOfRate() {
        return numOfRate;
    }

    public void setNumOfRate(int numOfRate) {
        this.numOfRate = numOfRate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserNane() {
        return userNane;
    }

    public void setUserNane(String userNane) {
        this.userNane = userNane;
    }
     /**
      * The flag link is the country link, "/", the lower-case ISO code and ".png", so "VN" gives a
      * link ending in "/vn.png". With no code it returns null.
      */
     public String getCountryUrl(Context context){
        if(this.ico != null){
            return  ShareUtils.getCountryLink(context) + "/"+this.ico.toLowerCase()+".png";
        }
        return null;
     }
     public void setCountryICO(String ico){
        this.ico = ico;
     }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int check) {
        isCheck = check;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Fills a user profile from a server JSON object, turning the literal string "null" into local
 * defaults: gender 3, an empty birthday, and no country. Country data also yields a flag image
 * link, and the avatar becomes an absolute address through ShareUtils.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

public class ProfileModel {
    int gender;
    String displayName;
    String countryName;
    String birthday ;
    String avatar;
    String contryFlag;
    String countryCode;
    int usd;
    int point;

    public ProfileModel() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    /**
     * Reads run in order inside one try. A missing key, such as an absent "wallet" object, throws
     * and leaves every later field, including country and avatar, at its previous value.
     */
    public void initDataFromJson(JSONObject profileObject, Context context){
        try{
            // getString returns "null" for a JSON null, so this check catches the null before
            // getInt would fail on it.
            if("null".equalsIgnoreCase(profileObject.getString("gender"))){
                this.gender = 3;
            }else{
                this.gender = profileObject.getInt("gender");
            }
            this.displayName = profileObject.getString("display_name");
            this.birthday = profileObject.getString("birthday");
            // Callers then see an empty birthday rather than the word "null".
            if((this.birthday).equalsIgnoreCase("null")){
                this.birthday ="";
            }
            this.point  = profileObject.getInt("point_total");
            JSONObject jsonObject =  profileObject.getJSONObject("wallet");
            this.usd = jsonObject.getInt("usd");
            // With a null country, countryName, countryCode and contryFlag stay as they were.
            if(!"null".equalsIgnoreCase(profileObject.getString("country"))){

                JSONObject countryObject = profileObject.getJSONObject("country");
                this.countryName = countryObject.getString("name");
                this.countryCode = countryObject.getString("iso");
                // The flag link is the country link, a slash, the lower-case ISO code and ".png";
                // for iso "GB" it ends in "/gb.png".
                this.contryFlag = ShareUtils.getCountryLink(context) + "/"+countryObject.getString("iso").toLowerCase() +".png";
            }
            // A value containing "https" is kept; any other value is a path appended to the file
            // domain.
            if(profileObject.getString("avatar").contains("https")){
                this.avatar = profileObject.getString("avatar");
            }else{
                this.avatar =  ShareUtils.getFileDomain(context) +profileObject.getString("avatar");
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getContryFlag() {
        return contryFlag;
    }

    public void setContryFlag(String contryFlag) {
        this.contryFlag = contryFlag;
    }

    public int getUsd() {
        return usd;
    }

    public void setUsd(int usd) {
        this.usd = usd;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}

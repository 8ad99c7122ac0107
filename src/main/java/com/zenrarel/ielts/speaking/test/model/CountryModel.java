package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

/**
 * One country of the app-config "country" list. avatar is the flag image. selected starts at 1
 * (ticked) for the share filter.
 */
public class CountryModel {
    String countryName;
    String countryCode;
    String avatar;
    int selected = 1;

    public CountryModel() {
    }

    /**
     * "name" and "iso" are required. The flag is the country link plus "/" plus the lowercased
     * iso plus ".png", so iso "VN" gives ".../vn.png".
     */
    public void initDataFromJson(JSONObject jsonObject, Context context) {
        try {
            countryName = jsonObject.getString("name");
            countryCode = jsonObject.getString("iso");
            avatar = ShareUtils.getCountryLink(context) + "/" + countryCode.toLowerCase() + ".png";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}

package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

/**
 * One page of the user guide: a title, HTML content and an optional image.
 */
public class GuideUserModel {
    String title;
    String content;
    String imgUrl;

    public GuideUserModel() {
    }

    /**
     * A JSON null "img_url" leaves imgUrl null (no image). An image containing "https" is used as
     * is; any other value gets the file domain prefix.
     */
    public void initDataFromJson(JSONObject jsonObject, Context context) {
        try {
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
            String image = jsonObject.getString("img_url");
            if (!"null".equalsIgnoreCase(image)) {
                if (image.contains("https")) {
                    imgUrl = image;
                } else {
                    imgUrl = ShareUtils.getFileDomain(context) + image;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

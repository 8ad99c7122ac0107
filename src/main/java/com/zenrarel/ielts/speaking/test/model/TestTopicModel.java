package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * One topic of the test bank, with the choose-topic screen's selected and downloaded flags (0 off,
 * 1 on) and the test part it was listed for.
 */
public class TestTopicModel {
    int id;
    String title;
    String introduceUrl;
    int part;
    int selected = 0;
    int downloaded = 0;

    public TestTopicModel() {
    }

    /**
     * id and title are required. introduce_url is the full URL of the topic's intro video; a topic
     * without one keeps introduceUrl null.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
            this.title = jsonObject.getString("title");
            try {
                this.introduceUrl = jsonObject.getString("introduce_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }
}

/*
 * Describes one selectable test option and builds the list of options from the JSON array string
 * returned by ShareUtils.getTestOption.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestOption {
    int testOption;
    String title;
    String description;
    /**
     * Not filled by initFromJson; it changes only through setAvatart.
     */
    String avatart;
    /**
     * Starts at 1 for every new option; initFromJson does not change it.
     */
    int selected = 1;

    public TestOption() {
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatart() {
        return avatart;
    }

    public void setAvatart(String avatart) {
        this.avatart = avatart;
    }

    public int getTestOption() {
        return testOption;
    }

    public void setTestOption(int testOption) {
        this.testOption = testOption;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Reads test_option, title and description in that order. A missing key stops the rest, so
     * those fields stay null or 0.
     */
    public void initFromJson(JSONObject jsonObject) {
        try {
            testOption = jsonObject.getInt("test_option");
            title = jsonObject.getString("title");
            description = jsonObject.getString("description");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array element becomes one TestOption, and it is added even if its own fields failed to
     * parse. If the string is not a JSON array the list comes back empty. An error on a later
     * element keeps the options already added.
     */
    public static List<TestOption> getListTest(Context context) {
        List<TestOption> listTest = new ArrayList<>();
        try {
            String jsonListTest = ShareUtils.getTestOption(context);
            JSONArray jsonArray = new JSONArray(jsonListTest);
            for (int i = 0; i < jsonArray.length(); i++) {
                TestOption item = new TestOption();
                item.initFromJson(jsonArray.getJSONObject(i));
                listTest.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTest;
    }
}

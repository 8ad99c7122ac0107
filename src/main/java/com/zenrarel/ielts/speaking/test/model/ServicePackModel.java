package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * One grading service pack of an order. isSelected is kept here and toggled by the order dialogs;
 * the server marks packs that start selected with "selected" = 1.
 */
public class ServicePackModel {
    int id;
    int type;
    String title;
    String description;
    double price;
    boolean isSelected = false;

    public ServicePackModel() {
    }

    /**
     * id, title, description, price and type are required; the first missing one stops parsing.
     * "selected" is optional.
     */
    public void initDataFromJson(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            title = jsonObject.getString("title");
            description = jsonObject.getString("description");
            price = jsonObject.getDouble("price");
            type = jsonObject.getInt("type");
            if (jsonObject.has("selected")) {
                isSelected = jsonObject.getInt("selected") == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

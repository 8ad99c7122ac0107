package com.zenrarel.ielts.speaking.test.model;

/**
 * One row of the homework filter (a class or a status). data is the value sent in the filter.
 * selected starts at 1 (ticked) until changed through setSelected.
 */
public class FilterOptionModel {
    String title;
    String data;
    int selected = 1;

    public FilterOptionModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}

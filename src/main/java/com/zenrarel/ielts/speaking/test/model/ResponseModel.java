package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a grading result: a criterion with its score, or a practice part, with its
 * problems. The flags only steer how the row is drawn.
 */
public class ResponseModel {
    String title;
    String scrore;
    List<ProblemModel> listProblem = new ArrayList<>();
    boolean isTop = false;
    boolean isBottom = false;
    boolean isSingle = false;
    boolean isExpand = false;
    boolean isShowPadding = false;
    boolean isComponentResponse = false;

    public ResponseModel() {
    }

    /**
     * Appends one ProblemModel per array item. An item that is not an object stops the loop after
     * logging, keeping the problems added before it.
     */
    public void initListProblem(JSONArray jsonArray, Context context) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                ProblemModel problem = new ProblemModel();
                problem.innitDataFromJson(jsonArray.getJSONObject(i), context);
                listProblem.add(problem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScrore() {
        return scrore;
    }

    public void setScrore(String scrore) {
        this.scrore = scrore;
    }

    public List<ProblemModel> getListProblem() {
        return listProblem;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isShowPadding() {
        return isShowPadding;
    }

    public void setShowPadding(boolean showPadding) {
        isShowPadding = showPadding;
    }

    public boolean isComponentResponse() {
        return isComponentResponse;
    }

    public void setComponentResponse(boolean componentResponse) {
        isComponentResponse = componentResponse;
    }
}

package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

/**
 * One answer of the payment-failure survey (app-config "pay_fail_survey"). The "other" answer is
 * the row where the user types a reason.
 */
public class SurveyAnswer {
    int id;
    String answer;
    boolean isOther;
    boolean isSelected = false;

    /**
     * Reads "id", "answer" and "is_other" (1 for the other answer). A missing key leaves the
     * later fields unset.
     */
    public static SurveyAnswer initDataFromJson(JSONObject jsonObject) {
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        try {
            surveyAnswer.id = jsonObject.getInt("id");
            surveyAnswer.answer = jsonObject.getString("answer");
            surveyAnswer.isOther = jsonObject.getInt("is_other") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surveyAnswer;
    }

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isOther() {
        return isOther;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

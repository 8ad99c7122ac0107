/*
 * Holds a conversation counter and an answer-play counter, each raised by one through its increase
 * method or set directly, plus a current video path.
 */
package com.zenrarel.ielts.speaking.test.model;

public class TestSettingModel {
    /**
     * Starts at 0 and is not checked against any upper bound here, so callers must keep it within
     * range of their own list.
     */
    int curentConversation;
    String currentVideoPath;
    int countForPlayAnswer = 0;

    public TestSettingModel() {
    }

    public void increaseCurrConversation() {
        curentConversation++;
    }

    public void increaseCountForPlayAnswer() {
        countForPlayAnswer++;
    }

    public String getCurrentVideoPath() {
        return currentVideoPath;
    }

    public void setCurrentVideoPath(String currentVideoPath) {
        this.currentVideoPath = currentVideoPath;
    }

    public int getCurentConversation() {
        return curentConversation;
    }

    public void setCurentConversation(int curentConversation) {
        this.curentConversation = curentConversation;
    }

    public int getCountForPlayAnswer() {
        return countForPlayAnswer;
    }

    public void setCountForPlayAnswer(int countForPlayAnswer) {
        this.countForPlayAnswer = countForPlayAnswer;
    }
}

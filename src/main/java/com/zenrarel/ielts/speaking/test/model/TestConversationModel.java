/*
 * Holds one question of a recorded speaking test, with the answers recorded for it, and turns it
 * to and from a JSONObject. convertToJsonObject writes the question's fields and puts each
 * AnswerModel's own JSON under listAnswer. initDataFromJsonObject reads the same keys back and
 * rebuilds the answers through AnswerModel.getDataFromJson. The static helpers turn a media URL
 * into a local file path. They keep the part after the last '=' and then the part after the last
 * '/', and append it to Utils.getRootPath plus a UrlHelper folder.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestConversationModel {
    String videoUrl = "";
    String repeatedVideo = "";
    String imageUrl = "";
    String cueCard;
    int type;
    int questionType;//loại câu hỏi
    int testComponent;
    String questionText = "";
    String questionId = "";
    int topicIndex;
    int questionIndex;
    boolean isFollowUp = false;
    /**
     * isLoadedRepeatVideo, isFirstFileExist and isSecondFileExist change only through their
     * setters and are left out of the JSON form, so a reloaded question starts with all three
     * false.
     */
    boolean isLoadedRepeatVideo = false;
    boolean isFirstFileExist = false;
    boolean isSecondFileExist = false;
    String tip;
    int tipType;

    /**
     * Raised by inscreaseNumOfReAnswer and not written to JSON, so a question rebuilt from JSON
     * starts again at 0.
     */
    int numOfReanswer = 0;
    /**
     * Starts empty and is null only if setListAnswer is given null. initDataFromJsonObject appends
     * to it rather than replacing it, so loading twice into one object holds each answer twice.
     */
    List<AnswerModel> listAnswer = new ArrayList<>();

    public TestConversationModel() {
    }

    /**
     * Returns the most recently added answer, or null when the list is empty, so callers must
     * check for null before using it.
     */
    public AnswerModel getLastAnswer() {
        if (listAnswer.size() > 0) {
            return listAnswer.get(listAnswer.size() - 1);
        }
        return null;
    }

    public void inscreaseNumOfReAnswer() {
        numOfReanswer++;
    }

    public int getNumOfReanser() {
        return numOfReanswer;
    }

    public void setNumOfReanser(int numOfReAnswer) {
        this.numOfReanswer = numOfReAnswer;
    }

    public String getCueCard() {
        return cueCard;
    }

    public void setCueCard(String cueCard) {
        this.cueCard = cueCard;
    }

    public List<AnswerModel> getListAnswer() {
        return listAnswer;
    }

    public void setListAnswer(List<AnswerModel> listAnswer) {
        this.listAnswer = listAnswer;
    }

    public boolean isFollowUp() {
        return this.isFollowUp;
    }

    public void setFollowUp(boolean isFollowUp) {
        this.isFollowUp = isFollowUp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Builds the JSON that initDataFromJsonObject reads back. serverId is not stored at this level
     * and is only passed on to each AnswerModel.convertToJsonObject. JSONObject.put drops keys
     * whose value is null, such as an unset tip or cueCard, and the has() checks on reading expect
     * that. Any exception is only printed, and the object built up to that point is returned.
     */
    JSONObject convertToJsonObject(String serverId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("videoUrl", videoUrl);
            jsonObject.put("repeatedVideo", repeatedVideo);
            jsonObject.put("type", type);
            jsonObject.put("testComponent", testComponent);
            jsonObject.put("questionText", questionText);
            jsonObject.put("questionType", questionType);
            jsonObject.put("questionId", questionId);
            jsonObject.put("topicIndex", topicIndex);
            jsonObject.put("questionIndex", questionIndex);
            jsonObject.put("isFollowUp", isFollowUp);
            jsonObject.put("tip",tip);
            jsonObject.put("tip_type",tipType);
            jsonObject.put("imageUrl", imageUrl);
            Log.e("isfollowup", "___is follow 1" + this.isFollowUp);
            // Answers are written in list order, so getLastAnswer returns the same answer after a
            // round trip.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listAnswer.size(); i++) {
                jsonArray.put(listAnswer.get(i).convertToJsonObject(serverId));
            }
            jsonObject.put("cueCard", cueCard);
            jsonObject.put("listAnswer", jsonArray);
            Log.e("json object ", " " + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Fills this object from the JSON made by convertToJsonObject. videoUrl, type, testComponent,
     * questionType, topicIndex and questionIndex are read with getString or getInt and must be
     * present. The other keys are optional and keep their current values when missing. A missing
     * or mistyped required key throws, and the catch only prints it, so every later field keeps
     * its old value. For example, without questionType, topicIndex, questionIndex, the answers and
     * isFollowUp are all skipped.
     */
    public void initDataFromJsonObject(JSONObject jsonObject) {
        try {
            videoUrl = jsonObject.getString("videoUrl");
            if (jsonObject.has("repeatedVideo")) {
                repeatedVideo = jsonObject.getString("repeatedVideo");
            }
            if (jsonObject.has("questionText")) {
                questionText = jsonObject.getString("questionText");
            }
            if (jsonObject.has("cueCard")) {
                cueCard = jsonObject.getString("cueCard");
            }
            if (jsonObject.has("questionId")) {
                questionId = jsonObject.getString("questionId");
            }
            if (jsonObject.has("tip")) {
                tip = jsonObject.getString("tip");
            }
            if (jsonObject.has("tip_type")) {
                tipType = jsonObject.getInt("tip_type");
            }

            if(jsonObject.has("imageUrl")){
                imageUrl = jsonObject.getString("imageUrl");
            }
            type = jsonObject.getInt("type");
            testComponent = jsonObject.getInt("testComponent");
            questionType = jsonObject.getInt("questionType");
            topicIndex = jsonObject.getInt("topicIndex");
            questionIndex = jsonObject.getInt("questionIndex");
            // questionId and tip are read above this loop because each answer is given both. If
            // the loop ran earlier, the answers would get the field defaults instead of the loaded
            // values.
            if (jsonObject.has("listAnswer")) {
                JSONArray jsonArray = jsonObject.getJSONArray("listAnswer");
                for (int j = 0; j < jsonArray.length(); j++) {
                    AnswerModel answer = new AnswerModel();
                    answer.getDataFromJson(jsonArray.getJSONObject(j),questionId,tip);
                    listAnswer.add(answer);
                }
            }
            if (jsonObject.has("isFollowUp")) {
                isFollowUp = jsonObject.getBoolean("isFollowUp");
            }
            Log.e("isfollowup", "___is follow 1" + this.isFollowUp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getTestComponent() {
        return testComponent;
    }

    public void setTestComponent(int testComponent) {
        this.testComponent = testComponent;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Maps a URL to its file in the saved-video folder. Example: "a/b?f=c/q1.mp4" keeps "c/q1.mp4"
     * after the last '=', then "q1.mp4" after the last '/'. With no '=' in the URL, lastIndexOf
     * gives -1, so the whole URL goes on to the '/' step. A null url gives an empty path.
     */
    public static String getPlaySavedVideoUrl(String url, Context context) {
        String path = "";
        if (url != null) {
            path = url.substring(url.lastIndexOf('=') + 1);
            if (path.contains("/")) {
                path = path.substring(path.lastIndexOf("/") + 1);
            }
            path = Utils.getRootPath(context) + UrlHelper.dataSaveVideoFolder + path;
        }
        return path;
    }

    public static String getSaveAudioForder(Context context) {
        return Utils.getRootPath(context) + UrlHelper.dataSaveAudioFolder;
    }

    public static String getSaveVideoForder(Context context) {
        return Utils.getRootPath(context) + UrlHelper.dataSaveVideoFolder;
    }


    /**
     * Uses the same file-name rule but under UrlHelper.dataBufferFolder. A null url throws inside
     * the try, at url.lastIndexOf in the second log line, and the catch returns an empty path
     * instead.
     */
    public static String getPlayBufferVideoUrl(String url, Context context) {
        String path = "";
        try {
            Log.e("e","___dowloading "+url);
            Log.e("e","___dowloading "+url+"__"+url.lastIndexOf('='));
            path = url.substring(url.lastIndexOf('=') + 1);
            if (path.contains("/")) {
                path = path.substring(path.lastIndexOf("/") + 1);
            }

            path = Utils.getRootPath(context) + UrlHelper.dataBufferFolder + path;
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }

        return path;
    }

    /**
     * Builds the path under dataBufferFolder with the same file-name rule. There is no null check
     * or catch here, so a null url throws NullPointerException to the caller.
     */
    public static String getPlayBufferAudio(String url, Context context) {
        String path = "";
        path = url.substring(url.lastIndexOf('=') + 1);
        if (path.contains("/")) {
            path = path.substring(path.lastIndexOf("/") + 1);
        }

        path = Utils.getRootPath(context) + UrlHelper.dataBufferFolder + path;
        return path;
    }

    public static String getBufferForder(Context context) {
        return Utils.getRootPath(context) + UrlHelper.dataBufferFolder;
    }

    public static String getAudioBufferForder(Context context) {
        return Utils.getRootPath(context) + UrlHelper.audioBufferFolder;
    }

    /**
     * Returns only the file-name part that the path helpers use; for example, "x?id=dir/a.mp3"
     * gives "a.mp3". A null url throws NullPointerException.
     */
    public static String getFileName(String url) {
        String fileName = url.substring(url.lastIndexOf('=') + 1);
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        return fileName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRepeatedVideo() {
        return repeatedVideo;
    }

    public void setRepeatedVideo(String repeatedVideo) {
        this.repeatedVideo = repeatedVideo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public boolean isLoadedRepeatVideo() {
        return isLoadedRepeatVideo;
    }

    public void setLoadedRepeatVideo(boolean loadedRepeatVideo) {
        isLoadedRepeatVideo = loadedRepeatVideo;
    }

    public boolean isFirstFileExist() {
        return isFirstFileExist;
    }

    public void setFirstFileExist(boolean firstFileExist) {
        isFirstFileExist = firstFileExist;
    }

    public boolean isSecondFileExist() {
        return isSecondFileExist;
    }

    public void setSecondFileExist(boolean secondFileExist) {
        isSecondFileExist = secondFileExist;
    }


    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getTipType() {
        return tipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }
}

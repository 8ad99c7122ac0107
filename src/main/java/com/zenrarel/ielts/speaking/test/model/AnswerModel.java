/*
 * Holds one question-and-answer item for the test screens. It stores the question text, the
 * recorded answer URL, cue card, image, repeat count and timings, and UI state such as a header
 * flag, play state and the row holders of three adapters. It reads from and writes to JSON for
 * saved and submitted tests. It also rewrites answer URLs between a "buffer" location and a
 * per-user "test_answers/test_<username>" location. A static helper maps an answer URL to a local
 * file path under the app's audio save folder for a given test.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.adapter.OrderAnswerAdapter;
import com.zenrarel.ielts.speaking.test.adapter.TestAnswerAdapter_new;
import com.zenrarel.ielts.speaking.test.homework.adapter.HomeworkAnswerAdapter;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import org.json.JSONObject;

public class AnswerModel {

    String questionId = "";
    /**
     * cueCard and oldAnswerUrl are never set by the constructor and start null, as does duration.
     */
    String questionContent, answerUrl, imageUrl, cueCard, oldAnswerUrl;
    String duration;
    String tip = "";
    int repeatTime;
    int type;
    /**
     * Boxed Booleans, so getters can return null unless the constructor's false values or a setter
     * are in place; isUpdated and isplaying are both set to false there.
     */
    Boolean isUpdated, isplaying;
    /**
     * Row holders currently showing this item, one field per adapter type; the model only stores
     * them.
     */
    TestAnswerAdapter_new.Holder holder;
    HomeworkAnswerAdapter.Holder homeworkHolder;
    OrderAnswerAdapter.Holder orderHolder;
    boolean isReAnswer;

    int timeDuration;
    Boolean isHeader;
    String title;
    int id;
    int partId;
    int testId;


    public int getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }


    /**
     * Sets the string fields to empty so the URL rewrites and JSON export do not work on null;
     * cueCard, duration and oldAnswerUrl stay null.
     */
    public AnswerModel() {
        isHeader = false;
        title = "";
        answerUrl = "";
        questionContent = "";
        isUpdated = false;
        isReAnswer = false;
        imageUrl = "";
        isplaying = false;
    }

    /**
     * The answer URL is exported with "buffer/audio" replaced by "test_answers/test_<username>",
     * e.g. ".../buffer/audio/a.mp3" for user "bob" becomes ".../test_answers/test_bob/a.mp3"; tip
     * is not exported. If a put throws, the keys added before it are kept and the object is still
     * returned.
     */
    JSONObject convertToJsonObject(String username) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionId", questionId);
            jsonObject.put("questionId", questionId);
            jsonObject.put("answerUrl", answerUrl.replaceAll("buffer/audio", "test_answers/test_" + username));
            jsonObject.put("questionContent", questionContent);
            jsonObject.put("repeatTime", repeatTime);
            jsonObject.put("duration", duration);
            jsonObject.put("timeDuration", timeDuration);
            jsonObject.put("type", type);
            jsonObject.put("cueCard", cueCard);
            jsonObject.put("imageUrl", imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * questionId and tip come from the arguments, not from the JSON. The other keys are read in
     * order, and the first missing one stops the rest, which keep their previous values.
     */
    void getDataFromJson(JSONObject jsonObject, String questionId, String tip) {
        try {
            this.questionId = questionId;
            this.tip = tip;
            answerUrl = jsonObject.getString("answerUrl");
            questionContent = jsonObject.getString("questionContent");
            repeatTime = jsonObject.getInt("repeatTime");
            duration = jsonObject.getString("duration");
            timeDuration = jsonObject.getInt("timeDuration");
            type = jsonObject.getInt("type");
            cueCard = jsonObject.getString("cueCard");
            imageUrl = jsonObject.getString("imageUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as getDataFromJson, but questionId comes from the "id" key and tip is left
     * unchanged.
     */
    void getDataFromJsonSubmitTest(JSONObject jsonObject) {
        try {
            questionId = jsonObject.getString("id");
            answerUrl = jsonObject.getString("answerUrl");
            questionContent = jsonObject.getString("questionContent");
            repeatTime = jsonObject.getInt("repeatTime");
            duration = jsonObject.getString("duration");
            timeDuration = jsonObject.getInt("timeDuration");
            type = jsonObject.getInt("type");
            cueCard = jsonObject.getString("cueCard");
            imageUrl = jsonObject.getString("imageUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }


    public String getOldAnswerUrl() {
        return oldAnswerUrl;
    }

    public void setOldAnswerUrl(String oldAnswerUrl) {
        this.oldAnswerUrl = oldAnswerUrl;
    }

    public boolean isReAnswer() {
        return isReAnswer;
    }

    public void setReAnswer(boolean reAnswer) {
        isReAnswer = reAnswer;
    }

    public Boolean getHeader() {
        return isHeader;
    }

    public void setHeader(Boolean header) {
        isHeader = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getIsplaying() {
        return isplaying;
    }

    public void setIsplaying(Boolean isplaying) {
        this.isplaying = isplaying;
    }

    public TestAnswerAdapter_new.Holder getHolder() {
        return holder;
    }

    public void setHolder(TestAnswerAdapter_new.Holder holder) {
        this.holder = holder;
    }

    public OrderAnswerAdapter.Holder getOrderHolder() {
        return orderHolder;
    }

    public void setOrderHolder(OrderAnswerAdapter.Holder orderHolder) {
        this.orderHolder = orderHolder;
    }

    public HomeworkAnswerAdapter.Holder getHomeworkHolder() {
        return homeworkHolder;
    }

    public void setHomeworkHolder(HomeworkAnswerAdapter.Holder homeworkHolder) {
        this.homeworkHolder = homeworkHolder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    /**
     * Replaces "buffer" alone, unlike convertToJsonObject, so ".../buffer/audio/a.mp3" for "bob"
     * becomes ".../test_answers/test_bob/audio/a.mp3"; the field itself is changed.
     */
    public void tranferAnswer(String username) {
        answerUrl = answerUrl.replaceAll("buffer", "test_answers/test_" + username);
    }

    /**
     * Inverse of tranferAnswer without changing the field, e.g.
     * ".../test_answers/test_bob/audio/a.mp3" gives ".../buffer/audio/a.mp3".
     */
    public String getBufferAnswerURL(String username) {
        return answerUrl.replaceAll("test_answers/test_" + username, "buffer");
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Boolean getUpdated() {
        return isUpdated;
    }

    public void setUpdated(Boolean updated) {
        isUpdated = updated;
    }

    public String getCueCard() {
        return cueCard;
    }

    public void setCueCard(String cueCard) {
        this.cueCard = cueCard;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    /**
     * The file name is taken after the last '=', then after the last '/', then after the first
     * '_'. For example, "x?f=dir/123_a.mp3" gives "dir/123_a.mp3", then "123_a.mp3", then "a.mp3".
     * With no '=', lastIndexOf returns -1 and substring(0) keeps the whole string. The result is
     * the root path, then the save folder, then "test_<testId>/", then the name.
     */
    public static String getAnswerSavedVideoUrl(String answerUrl, int testId, Context context) {

        String fileName = answerUrl.substring(answerUrl.lastIndexOf('=') + 1);
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        if (fileName.contains("_")) {
            fileName = fileName.substring(fileName.indexOf("_") + 1);
        }
        Log.e("file", "___check url in ultil base path " + answerUrl);
        String path = Utils.getRootPath(context) + UrlHelper.dataSaveAudioFolder + "test_" + testId + "/" + fileName;
        Log.e("file", "___check url in ultil end path" + path);
        return path;

    }
}

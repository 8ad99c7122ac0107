/*
 * Holds one speaking-test topic parsed from a server JSON object: its id, title, introduction
 * video, ordered questions and closing video links. Either parser fills the fields, prefixing
 * every relative file url with the caller's base link. The conversation builders then wrap those
 * links into TestConversationModel steps tagged with a sentence type and the topic's position.
 * Both parsers append to listQuestion rather than replacing it, so parsing the same data twice
 * into one object repeats its questions.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicModel {
    String title;
    int type;
    /**
     * Starts empty so the parsers can append to it directly; setListQuestion swaps in a whole
     * list, which the getter then returns as is.
     */
    List<QuestionModel> listQuestion = new ArrayList<>();
    String introduceLink;
    String  id;
    String endOfTakeNote;
    String endOfTest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEndOfTakeNote() {
        return endOfTakeNote;
    }

    public void setEndOfTakeNote(String endOfTakeNote) {
        this.endOfTakeNote = endOfTakeNote;
    }

    public String getEndOfTest() {
        return endOfTest;
    }

    public void setEndOfTest(String endOfTest) {
        this.endOfTest = endOfTest;
    }

    /**
     * Builds the introduction step from the parsed introduceLink at position topicIndex;
     * introduceLink is null until a parser has run.
     */
    public  TestConversationModel getTestConversation(int topicIndex){
        TestConversationModel testConversationModel = new TestConversationModel();
        testConversationModel.setVideoUrl(introduceLink);
        testConversationModel.setTopicIndex(topicIndex);
        // introduce topic type
        testConversationModel.setType(UrlHelper.SENTENCE_NORMAL_INTRODUCE);
        return testConversationModel;
    }

    /**
     * Built the same way as the introduction step but plays endOfTest as the end-of-test type, so
     * the url is null if the end_of_test entry was missing or failed to parse.
     */
    public  TestConversationModel getEndOfTestConversation(int topicIndex){
        TestConversationModel testConversationModel = new TestConversationModel();
        testConversationModel.setVideoUrl(endOfTest);
        testConversationModel.setTopicIndex(topicIndex);
        // end of test type
        testConversationModel.setType(UrlHelper.SENTENCE_END_OF_TEST);
        return testConversationModel;
    }

    /**
     * Keeps the introduce type but takes the video url from the caller instead of introduceLink.
     */
    public  TestConversationModel getTestConversation(int topicIndex, String videoUrl){
        TestConversationModel testConversationModel = new TestConversationModel();
        testConversationModel.setVideoUrl(videoUrl);
        testConversationModel.setTopicIndex(topicIndex);
        // introduce topic type
        testConversationModel.setType(UrlHelper.SENTENCE_NORMAL_INTRODUCE);
        return testConversationModel;
    }

    /**
     * Each url is the base link followed by the entry's relative url, so link "base/" and url
     * "a.mp4" give "base/a.mp4". Any failure in the outer try is logged and stops parsing at that
     * point, keeping whatever was set before it.
     */
    public void getDataFromJson(JSONObject data, String link, Context context){
        try {
            id = data.getString("id");
            JSONArray jsonArrayFile = data.getJSONArray("files");
            // Only the first element of files is used; an empty or missing files array throws
            // here, so the questions, closing links and title are skipped and only id is set.
            introduceLink = link + jsonArrayFile.getJSONObject(0).getString("url");
            JSONArray jsonArrayQuestion = data.getJSONArray("questions");
            for ( int index = 0; index < jsonArrayQuestion.length(); index ++){
                JSONObject question = jsonArrayQuestion.getJSONObject(index);
                QuestionModel questionModel = new QuestionModel();
                // Each question parses itself with the same base link, and questions keep their
                // JSON order.
                questionModel.getDataFromJson(question, link);
                listQuestion.add(questionModel);
            }
            // The two closing links have their own try blocks because they are optional: a missing
            // entry is logged and leaves that field null without stopping the title from being
            // read.
            try {
                endOfTakeNote = link + data.getJSONObject("end_of_take_note").getString("url");
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                endOfTest = link + data.getJSONObject("end_of_test").getString("url");
            }catch (Exception e){
                e.printStackTrace();
            }
            // The title is read last, so any earlier failure in the outer try leaves it null.
            title = data.getString("title");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follow-up questions, when read, are added before the regular ones. An option equal to
     * OPTION_PART3 skips the followup array; any other value requires it, and a missing followup
     * array aborts parsing before the regular questions are read.
     */
    public void getDataPart3FromJson(JSONObject data, String link,int option, Context context){
        try {
            title = data.getString("title");
            id = data.getString("id");
            JSONArray jsonArrayFile = data.getJSONArray("files");
            introduceLink = link + jsonArrayFile.getJSONObject(0).getString("url");
            if (option != UrlHelper.OPTION_PART3) {
                JSONArray jsonArrayQuestionFollowUp = data.getJSONArray("followup");
                for (int index = 0; index < jsonArrayQuestionFollowUp.length(); index++) {
                    QuestionModel questionModel = new QuestionModel();
                    questionModel.getDataFromJson(jsonArrayQuestionFollowUp.getJSONObject(index),link);
                    // The flag lets callers tell the follow-ups apart from the regular questions
                    // appended after them.
                    questionModel.setFollowUp(true);
                    listQuestion.add(questionModel);
                }
            }
            JSONArray jsonArrayQuestion = data.getJSONArray("questions");
            for ( int index = 0; index < jsonArrayQuestion.length(); index ++){
                JSONObject question = jsonArrayQuestion.getJSONObject(index);
                QuestionModel questionModel = new QuestionModel();
                questionModel.getDataFromJson(question, link);
                listQuestion.add(questionModel);
            }
            // Unlike getDataFromJson, the closing link comes from the value stored in ShareUtils
            // rather than from this JSON, and no end-of-take-note link is set.
            endOfTest = link + ShareUtils.getEndOfTest(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduceLink() {
        return introduceLink;
    }

    public void setIntroduceLink(String introduceLink) {
        this.introduceLink = introduceLink;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<QuestionModel> getListQuestion() {
        return listQuestion;
    }

    public void setListQuestion(List<QuestionModel> listQuestion) {
        this.listQuestion = listQuestion;
    }
}

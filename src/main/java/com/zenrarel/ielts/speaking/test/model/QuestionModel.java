/*
 * Parses a test question from server JSON and turns it into TestConversationModel steps for a
 * speaking test. getDataFromJson fills the question and builds one AnswerModel per recorded
 * answer, copying the question's id, text, cue card and tip into each. The three conversation
 * builders then copy these fields and map the question type to test component 1, 2 or 3. Parsing
 * must run before any builder, since the builders only read the fields it sets.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class QuestionModel {
    String id;
    String questionText;
    String cueCard;
    String videoUrl;
    String repeatVideoUrl;
    String imageURL;
    int type;
    String tip;
    int tipType;
    /**
     * Read from "reanswer"; stays 0 when the key is absent.
     */
    int numOfReanswer=0;
    /**
     * Set only through setters; the builders below do not copy these two flags.
     */
    Boolean isCouple = false;
    Boolean isCoupleChild = false;
    Boolean isFollowUp = false;
    /**
     * Answers parsed from "answer" are appended here, so parsing the same object twice doubles
     * them.
     */
    List<AnswerModel>listAnswer = new ArrayList<>();

    public QuestionModel() {
    }

    public String getCueCard() {
        return cueCard;
    }

    public void setCueCard(String cueCard) {
        this.cueCard = cueCard;
    }

    public Boolean getFollowUp() {
        return isFollowUp;
    }

    public void setFollowUp(Boolean followUp) {
        isFollowUp = followUp;
    }

    public List<AnswerModel> getListAnswer() {
        return listAnswer;
    }

    public void setListAnswer(List<AnswerModel> listAnswer) {
        this.listAnswer = listAnswer;
    }

    /**
     * domainFile is prefixed to every relative path: the first file, an optional second file and
     * each answer's file_link. The required keys are id, content, type and files with at least one
     * entry. A failure on any of them is caught and printed and stops the rest of the parse.
     */
    public void getDataFromJson(JSONObject jsonObject, String domainFile) {
        try {
            this.id = jsonObject.getString("id");
            this.questionText = jsonObject.getString("content");
            // The cue card is optional; a missing key is swallowed and cueCard keeps its old
            // value.
            try{
                this.cueCard = jsonObject.getString("cue_card");
            }catch (Exception e){

            }
            this.type = jsonObject.getInt("type");
            JSONArray arrayFiles = jsonObject.getJSONArray("files");
            // Entry 0 is taken as the question video; an empty files array throws here and ends
            // parsing.
            videoUrl = domainFile+arrayFiles.getJSONObject(0).get("url");
            if(arrayFiles.length() > 1){
                // A second file whose url contains ".mp4" is the repeat video; anything else is an
                // image. For example, files "q.mp4","r.mp4" fill videoUrl and repeatVideoUrl,
                // while "q.mp4","card.jpg" fill videoUrl and imageURL. Files beyond the second are
                // ignored.
                if(arrayFiles.getJSONObject(1).get("url").toString().contains(".mp4")){
                    repeatVideoUrl = domainFile+arrayFiles.getJSONObject(1).get("url");
                }else{
                    imageURL = domainFile+arrayFiles.getJSONObject(1).get("url");
                }

            }
            // Tip is read before the answer loop so each AnswerModel below gets it.
            if(jsonObject.has("tips")){
                tip = jsonObject.getString("tips");

                Log.e("tip2","tip2__"+tip);
            }
            // tip_type and reanswer have their own try blocks, so a bad value there does not stop
            // the rest of the parse.
            try{
                if(jsonObject.has("tip_type")){
                    tipType = jsonObject.getInt("tip_type");
                }
            }catch (Exception e ){
                e.printStackTrace();
            }
            if(jsonObject.has("answer")){
                JSONArray listAnswer = jsonObject.getJSONArray("answer");
                for(int i=0;i<listAnswer.length();i++){
                    JSONObject answerJson = listAnswer.getJSONObject(i);
                    // Each answer gets its own model carrying the question's context, with its
                    // file path made absolute by domainFile.
                    String answerFile = domainFile +answerJson.getString("file_link") ;
                    AnswerModel answerModel = new AnswerModel();
                    answerModel.setCueCard(this.cueCard);
                    answerModel.setQuestionId(this.id);

                    answerModel.setTip(this.tip);
                    answerModel.setQuestionContent(this.questionText);
                    answerModel.setAnswerUrl(answerFile);
                    this.listAnswer.add(answerModel);
                }

            }
            try{
                if(jsonObject.has("reanswer")){
                    this.numOfReanswer = jsonObject.getInt("reanswer");
                }
            }catch (Exception e ){
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Reads a flat layout with the keys question_text, video_url and repeat_video_url. URLs are
     * stored as given, with no domain prefix, and no tips, image or answers are read.
     */
    public void getDataFromJsonOld(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getString("id");
            this.questionText = jsonObject.getString("question_text");
            this.videoUrl =  jsonObject.getString("video_url");
            this.type =  jsonObject.getInt("type");
            this.repeatVideoUrl =  jsonObject.getString("repeat_video_url");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Like getTestConversation, but copies no tip, tip type, image URL or answers.
     */
    public TestConversationModel getTestPart2Conversation(int topicIndex, int questionIndex) {
        TestConversationModel test2Model = new TestConversationModel();
        test2Model.setVideoUrl(videoUrl);
        test2Model.setRepeatedVideo(repeatVideoUrl);
        test2Model.setTopicIndex(topicIndex);
        test2Model.setType(UrlHelper.SENTENCE_QUESTION);
        test2Model.setQuestionIndex(questionIndex);
        test2Model.setQuestionId(this.id);
        test2Model.setQuestionText(this.questionText);
        test2Model.setQuestionType(this.type);
        test2Model.setFollowUp(this.isFollowUp);
        test2Model.setCueCard(this.cueCard);
        // Types matching none of the four cases leave the test component unset on the new model.
        switch (this.type) {
            case UrlHelper.QUESTION_INTRODUCE:
            case UrlHelper.QUESTION_PART1:
                test2Model.setTestComponent(1);
                break;
            case UrlHelper.QUESTION_PART2:
                test2Model.setTestComponent(2);
                break;
            case UrlHelper.QUESTION_PART3:
                test2Model.setTestComponent(3);
                break;
        }
        test2Model.setNumOfReanser(this.numOfReanswer);
        return test2Model;
    }
    /**
     * Builds a question step for the given topic and question positions; the answer models are
     * added to the conversation's own list.
     */
    public TestConversationModel getTestConversation(int topicIndex, int questionIndex) {
        TestConversationModel conversation = new TestConversationModel();
        conversation.setVideoUrl(this.videoUrl);
        conversation.setRepeatedVideo(repeatVideoUrl);
        conversation.setTopicIndex(topicIndex);
        conversation.setType(UrlHelper.SENTENCE_QUESTION);
        conversation.setQuestionIndex(questionIndex);
        conversation.setQuestionId(this.id);
        conversation.setQuestionText(this.questionText);
        conversation.setQuestionType(this.type);
        conversation.setFollowUp(this.isFollowUp);
        conversation.setCueCard(this.cueCard);
        conversation.setTip(this.tip);
        conversation.setTipType(this.tipType);
        conversation.setNumOfReanser(this.numOfReanswer);
        conversation.setImageUrl(this.imageURL);
        switch (this.type) {
            case UrlHelper.QUESTION_INTRODUCE:
            case UrlHelper.QUESTION_PART1:
                conversation.setTestComponent(1);
                break;
            case UrlHelper.QUESTION_PART2:
                conversation.setTestComponent(2);
                break;
            case UrlHelper.QUESTION_PART3:
                conversation.setTestComponent(3);
                break;
        }
        if(this.listAnswer.size() > 0){
            conversation.getListAnswer().addAll(this.listAnswer);
        }

        return conversation;
    }

    /**
     * Builds the step that ends the note-taking phase. The questionText argument goes into the
     * video URL field, and the question's own text into the question text. The index is fixed at 0
     * and the component at 2, whatever the type.
     */
    public TestConversationModel getEndOfTakeNoteConversation( int topicIndex, String questionText){
        TestConversationModel conversation = new TestConversationModel();
        conversation.setVideoUrl(questionText);
        conversation.setTopicIndex(topicIndex);
        conversation.setType(UrlHelper.SENTENCE_END_OF_TAKE_NOTE);
        conversation.setQuestionIndex(0);

        conversation.setQuestionId(this.id);
        conversation.setQuestionText(this.questionText);
        conversation.setQuestionType(this.type);
        conversation.setCueCard(this.cueCard);
        conversation.setTestComponent(2);
        conversation.getListAnswer().addAll(this.listAnswer);
        conversation.setNumOfReanser(this.numOfReanswer);

        return conversation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRepeatVideoUrl() {
        return repeatVideoUrl;
    }

    public void setRepeatVideoUrl(String repeatVideoUrl) {
        this.repeatVideoUrl = repeatVideoUrl;
    }

    public Boolean getCouple() {
        return isCouple;
    }

    public void setCouple(Boolean couple) {
        isCouple = couple;
    }

    public Boolean getCoupleChild() {
        return isCoupleChild;
    }

    public void setCoupleChild(Boolean coupleChild) {
        isCoupleChild = coupleChild;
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

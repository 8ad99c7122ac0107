/*
 * Builds the content for one simulated speaking test and downloads its media. loadDataApi posts
 * the chosen option to the create endpoint from a new thread, and the response supplies the test
 * id. initDataFromJsonNew then turns the parts selected by the option into topics.
 * initListOfTestConversation flattens the topics into the ordered sentence list, and initListFile
 * queues the videos not yet saved on the device. Unless onDetach has run, dowloadData starts a
 * DownloadFileThread that reports progress and completion to the view, so setViewModel must be
 * called before those callbacks fire. downloadRepeatVideo fetches a sentence's repeated video
 * separately into the buffer folder.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.content.Context;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.QuestionModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TopicModel;
import com.zenrarel.ielts.speaking.test.util.DownloadFileThread;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.view.TestSimulatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimulatorDataPre {

    /**
     * Files still to download. Only first videos missing from storage are added; repeated videos
     * are fetched on demand by downloadRepeatVideo.
     */
    List<FileModel> listAllFile = new ArrayList<>();

    /**
     * Topics in test order: the introduce and part 1 topics, then part 2, then part 3, as
     * testOption selects.
     */
    List<TopicModel> listTopic = new ArrayList<>();



    /**
     * Flat playback order built from listTopic; getSentence indexes into it and throws when
     * the index is out of range.
     */
    List<TestConversationModel> listSentence = new ArrayList<>();
    /**
     * Created by dowloadData and null until then, which is why onDetach checks it.
     */
    DownloadFileThread downloadThread;

    /**
     * The option given to loadDataApi; initDataFromJsonNew reads it to decide which parts to
     * parse.
     */
    int testOption;

    /**
     * Set by onDetach and checked after parsing, so a detached screen skips starting the download.
     * It starts as false, so unboxing it never meets null.
     */
    Boolean isDetached = false;

    /**
     * The log for the create call. Both callbacks share it, so data added in the response is
     * written together with the outcome.
     */
    LogApiModel logApi10;

    InteractLoadingDataNew interactLoadData ;


    public void setViewModel(TestSimulatorView viewModel) {
        this.viewModel = viewModel;
    }

    TestSimulatorView viewModel;



    public TestConversationModel getSentence(int index){
        return listSentence.get(index);
    }
    public  List<TestConversationModel> getListSentence(){
        return listSentence;
    }

    /**
     * Each call appends to listTopic, listSentence and listAllFile without clearing them, so a
     * second call on the same instance adds a second test after the first.
     */
    public void loadDataApi(HomeActivity rootActivity, int option, Context context){
        testOption = option;
        logApi10 = new LogApiModel(LogActionName.CALL_API +  LogActionName.get_list_question);
        logApi10.addData(LogActionName.URL, "https://speaking-service.example/api/v1/ielts-test/create");
        logApi10.addData("option", option + "");
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody body = new FormBody.Builder()

                        .add("option", option + "")
                        .build();
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        rootActivity.hideLoading();
                        logApi10.setStatus(LogActionName.FAIL);
                        logApi10.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog( logApi10.convertToJson() , rootActivity);
                        // The loading is hidden, so the failure is told to the user.
                        rootActivity.runOnUiThread(() -> Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage)));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Loading is hidden before the body is read, so it is already hidden
                            // when reading or parsing throws.
                            rootActivity.hideLoading();
                            String data = response.body().string();
                            logApi10.addData(LogActionName.RESPONSE, data);
                            JSONObject obj = new JSONObject(data);
                            JSONObject data1 = obj.getJSONObject("data");
                            // A missing data object or test_id throws here, before anything is
                            // built, and ends in the catch with an error toast.
                            testId = data1.getInt("test_id");
                            rootActivity.sendFirebaseLog("TEST_EMULATOR_LOADING_DATA", testId + "");

                            // The order matters: sentences are built from the topics, and the file
                            // list is built from the sentences.
                            initDataFromJsonNew(  obj, rootActivity);
                            initListOfTestConversation();
                            initListFile( context);

                            // If onDetach already ran, the lists are still built but no download
                            // starts.
                            if(!isDetached){
                                dowloadData(context);
                            }

                            logApi10.setStatus(LogActionName.SUCCESS);
                            LogUtils.writeToFileLog( logApi10.convertToJson() , rootActivity);
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.e("fail", "___exception " );
                            logApi10.setStatus(LogActionName.EXCEPTION);
                            logApi10.setMessage("fail 2 " + e.getMessage());
                            logApi10.addException(e);
                            LogUtils.writeToFileLog( logApi10.convertToJson() , rootActivity);
                            rootActivity.runOnUiThread(() -> Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage)));
                        }


                    }
                };
                ConnectUtils.connectApiWithHeader( body, "https://speaking-service.example/api/v1/ielts-test/create", callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();

    }
    int testId;

    /**
     * Errors are caught and only printed. A bad part leaves the topics parsed so far in place, and
     * loadDataApi still continues and logs success.
     */
    void initDataFromJsonNew(JSONObject json, Context context ){
        try{
            JSONObject data = json.getJSONObject("data");
            String domain = "";
            // The domain comes from the file domain saved in preferences when it is non-empty,
            // otherwise the default file URL prefix. It is passed to each TopicModel parse and
            // used as the prefix of the part 2 introduce link.
            if(!ShareUtils.getFileDomain( context ).equalsIgnoreCase("")){
                domain = ShareUtils.getFileDomain( context );
            }else{
                domain = "https://speaking-service.example/file?filename=";
            }

            // Options map to parts as follows: PART1 and FULL add the introduce topic and one
            // topic per part1 entry; PART2, PART2AND3 and FULL add part2; PART3, PART2AND3 and
            // FULL add part3. For PART2AND3 the list ends as part2 then part3.
            if(testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL){

                JSONObject introduceJSON = data.getJSONObject("introduce");
                TopicModel introduce = new TopicModel();
                introduce.getDataFromJson(introduceJSON, domain, context );
                listTopic.add(introduce);

                JSONArray questionsJson = data.getJSONArray("part1");
                for(int i = 0 ; i < questionsJson.length(); i ++){
                    JSONObject questionJson = questionsJson.getJSONObject(i);

                    TopicModel question = new TopicModel();
                    question.getDataFromJson(questionJson, domain, context);
                    listTopic.add(question);
                }


            }

            if(testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL){

                JSONObject part2Json = data.getJSONObject("part2");
                TopicModel part2 = new TopicModel();
                part2.getDataFromJson(part2Json, domain, context );
                // Part 2 gets an extra introduce link built from the domain and the stored part 2
                // introduce name.
                part2.setIntroduceLink(domain + ShareUtils.getIntroducePart2( context ));
                part2.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(part2);
            }

            if(testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL){
                JSONObject part3Json = data.getJSONObject("part3");
                TopicModel part3 = new TopicModel();
                // Part 3 is parsed with its own method, which also receives testOption.
                part3.getDataPart3FromJson(part3Json, domain , testOption, context);
                part3.setType( UrlHelper.TOPIC_PART3);
                listTopic.add(part3);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * For each topic i, adds the topic's own conversation, then one entry per question with
     * indices (i, j). A part 2 topic then adds an end-of-take-note entry, and a part 3 topic adds
     * the end-of-test entry. For example, a part 2 topic at index 0 with one question yields three
     * entries: the topic, question (0, 0) and the end of take note.
     */
    void initListOfTestConversation(){


        for(int i = 0 ; i < listTopic.size(); i ++){
            listSentence.add(listTopic.get(i).getTestConversation(i));
            for(int j = 0 ; j < listTopic.get(i).getListQuestion().size(); j ++){
                QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                listSentence.add(question.getTestConversation(i, j));
            }
            if(listTopic.get(i).getType() ==  UrlHelper.TOPIC_PART2){
                // A part 2 topic with no questions throws here, and the whole load ends in
                // loadDataApi's catch.
                QuestionModel question = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(question.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
            }
            if(listTopic.get(i).getType() ==  UrlHelper.TOPIC_PART3){
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i ));
            }
        }
    }
    /**
     * A sentence whose first video is already saved is flagged rather than queued. A saved
     * repeated video only sets the second flag, and an unsaved one is not queued here.
     */
    void initListFile(Context context){
        for(int i = 0; i < listSentence.size(); i ++){
            TestConversationModel conv = listSentence.get(i);
            if(!Utils.checkSavedFileExist(conv.getVideoUrl(), context )){
                listAllFile.add(new FileModel(conv.getVideoUrl()));
            }else{
                conv.setFirstFileExist(true);
            }
            if(conv.getRepeatedVideo() != null && !conv.getRepeatedVideo().equalsIgnoreCase("")){
                if(Utils.checkSavedFileExist(conv.getRepeatedVideo(), context )){
                    conv.setSecondFileExist(true);
                }
            }
        }
    }


    /**
     * Marks the repeated video loaded at once when it was found saved or is already in the buffer
     * folder. Otherwise it downloads the video on a new thread and marks it only after writeFile
     * succeeds. Failures are only logged, so the flag stays false.
     */
    public void  downloadRepeatVideo(TestConversationModel conv, Context context){
        try {
            if (conv.isSecondFileExist()) {
                conv.setLoadedRepeatVideo(true);
            } else {
                File file = new File(TestConversationModel.getPlayBufferVideoUrl(conv.getRepeatedVideo(), context));
                if (!file.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OkHttpClient client = new OkHttpClient.Builder()
                                        .connectTimeout(10, TimeUnit.SECONDS)
                                        .writeTimeout(30, TimeUnit.SECONDS)
                                        .readTimeout(70, TimeUnit.SECONDS)
                                        .build();
                                Call file1Call = client.newCall(new Request.Builder().url(conv.getRepeatedVideo()).build());
                                file1Call.enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Log.e("", "___fail ");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A response without a success code is closed before the
                                        // throw so its connection is released.
                                        if (!response.isSuccessful()) {
                                            response.close();
                                            throw new IOException("Failed to download file: " + response);
                                        }
                                        // mkdir creates only the last folder, so the buffer
                                        // folder's parent must already exist.
                                        File file = new File(TestConversationModel.getBufferForder(context));
                                        if (!file.exists()) {
                                            file.mkdir();
                                        }
                                        if (writeFile(response, TestConversationModel.getPlayBufferVideoUrl(conv.getRepeatedVideo(), context)) == true) {
                                            conv.setLoadedRepeatVideo(true);
                                            return;
                                        }


                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }).start();

                } else {
                    conv.setLoadedRepeatVideo(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Streams the body to pathPlay in 1024-byte chunks and returns true only when the whole stream
     * was written. On any exception the partial file is deleted and false is returned, and the
     * response is closed in every case.
     */
    public Boolean writeFile(Response response, String pathPlay){
        OutputStream outputStream = null;
        try {
            response.body().contentLength();

            InputStream inputStream = response.body().byteStream();
            outputStream = new FileOutputStream(pathPlay);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // Setting the stream to null after closing stops finally from closing it a second
            // time.
            outputStream.close();
            outputStream = null;
            Log.e("DOWNLAOD REPEAT", "___Download repeat video sucessful_________________");
            return true;
        }catch (Exception e){
            e.printStackTrace();
            new File(pathPlay).delete();
        }finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            response.close();
        }
        new File(pathPlay).delete();
        return false;
    }
    /**
     * Only completion and progress are passed on to the view; a failure of a single file triggers
     * nothing here.
     */
    public void dowloadData(Context context){
        interactLoadData = new InteractLoadingDataNew(){

            @Override
            public void onFinishLoadData() {
                viewModel.onFinishedDownloadData();
            }

            @Override
            public void onUpdateProgress(String name, int percentPerItem, int i) {
                viewModel.onUpdateDowloadProgress( name, percentPerItem, i);
            }

            @Override
            public void onDownloadFail(FileModel model, int index) {

            }
        };
        downloadThread = new DownloadFileThread(listAllFile, interactLoadData, context);
        downloadThread.dowloadFile();
    }
    /**
     * The detached flag is always set; the download thread is stopped when it exists.
     */
    public void onDetach(){
        isDetached = true;
        if(downloadThread != null) {
            downloadThread.stopDowload();
        }
    }

    /**
     * Stays 0 until a create response has been parsed or setTestId is called.
     */
    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }
}

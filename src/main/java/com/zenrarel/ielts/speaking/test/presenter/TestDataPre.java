/*
 * Uploads recorded speaking-test answers to the server as multipart form posts, in five variants
 * that differ in endpoint, in the duration value sent and in a few extra fields. Each method calls
 * callBack.onStart on the caller's thread, then builds the form on a new background thread: one
 * audio part per recorded answer, named from question kind, question id and answer index, followed
 * by test id, duration or activity id, platform and app version fields. ConnectUtils sends the
 * body with the authorization from ShareUtils. Both the failure and response callbacks move onto
 * the activity's UI thread before showing dialogs, completing the per-call LogApiModel entry,
 * writing it to the file log and calling onSubmitSucess or onSubmitFail.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.os.Build;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.ProgressRequestBody;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

/**
 * Holds only static helpers and one shared media type, with no instance state, so every call
 * carries its own list, activity, callback and log entry.
 */
public class TestDataPre {
    /**
     * Content type given to every audio part, so each answer file is labelled audio/mp3. It is
     * public, static and not final, so a reassignment anywhere changes the label for every later
     * upload from every method here.
     */
    public static MediaType MEDIA_TYPE_MP3 = MediaType.parse("audio/mp3");

    /**
     * Sends the caller-supplied duration unchanged rather than deriving it from the answers, and
     * uses each file's own name as the uploaded filename. listSentence is read by the worker
     * thread after this method has returned, so the caller should not change it until
     * onSubmitSucess or onSubmitFail arrives.
     */
    public static void updateTest(int duration, int serverId, List<TestConversationModel> listSentence, HomeActivity rootActivity, InteractTestDataPre callBack) {
        // One log entry per call. It records the URL and test id now, and gains status, message
        // and response text later inside the UI-thread callbacks.
        LogApiModel logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        // The logged URL is a separate literal from the one passed to ConnectUtils below; both
        // have to be changed together or the log will name the wrong endpoint.
        logApi12.addData(LogActionName.URL, "https://api-host.example/api/v1/ielts-test/submit");
        logApi12.addData("test_id", "" + serverId);

        // Runs synchronously on the caller's thread before the worker thread starts, so the UI
        // sees onStart before any result callback can arrive.
        callBack.onStart();
        // call api noi dung
        new Thread(new Runnable() {
            // Everything in this run method executes on a plain thread started once per call; no
            // reference to it is kept, so nothing here can cancel an upload already under way.
            @Override
            public void run() {

                // Parts go in a fixed order: all answer files first, then the scalar fields.
                MultipartBody.Builder builder = new MultipartBody.Builder();

                builder.setType(MultipartBody.FORM);


                // A question whose answer list is null or empty contributes no part at all, so an
                // empty listSentence still yields a request holding only the scalar fields.
                for (int i = 0; i < listSentence.size(); i++) {
                    String endFormat = "";
                    TestConversationModel sen = listSentence.get(i);
                    if (sen.getListAnswer() != null && sen.getListAnswer().size() > 0) {
                        // The type checks are independent ifs, not else-if, so a later matching
                        // branch overwrites an earlier one. If no type matches and the item is not
                        // a follow-up, endFormat stays empty and the part name is just the index,
                        // such as [0].
                        if (sen.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            endFormat = "introduce" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            endFormat = "part1" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            endFormat = "part2" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            endFormat = "part3" + "[" + sen.getQuestionId() + "]";
                        }
                        // Checked last, so it overrides the type-based prefix: a follow-up item of
                        // part 3 with question id 42 is sent as followup[42], not part3[42].
                        if (sen.isFollowUp()) {
                            endFormat = "followup" + "[" + sen.getQuestionId() + "]";
                        }
                        for (int j = 0; j < sen.getListAnswer().size(); j++) {
                            // Appending the answer index keeps names distinct within one question:
                            // question 42 in part 1 with two recordings gives part1[42][0] and
                            // part1[42][1].
                            String endFormat2 = endFormat + "[" + j + "]";
                            // getAnswerUrl is used as a local file path. RequestBody.create only
                            // wraps the File; OkHttp reads the bytes when the body is written
                            // during the upload, so a missing or unreadable file shows up at send
                            // time, not while the form is being built.
                            File file = new File(sen.getListAnswer().get(j).getAnswerUrl());
                            Log.e("Submit ", "__endFormat___" + endFormat2 + " file " + file.getName());
                            builder.addFormDataPart(endFormat2, file.getName(),
                                    RequestBody.create(MEDIA_TYPE_MP3, file)).build();
                        }
                    }
                }

                // Integers become strings by concatenation with an empty string, since form data
                // parts take string values.
                builder.addFormDataPart("test_id", "" + serverId);
                // The duration parameter goes out exactly as passed in.
                builder.addFormDataPart("duration", "" + duration);
                try {
                    builder.addFormDataPart("os", "android");
                    // versionName comes from the package manager. Any exception falls back to the
                    // literal unknow, so an app_version field is sent either way.
                    builder.addFormDataPart("app_version",
                            rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    builder.addFormDataPart("app_version", "unknow");
                }

                // The body is built once, after every part has been added.
                MultipartBody requestBody = builder.build();

                ProgressRequestBody countingBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {

                    }
                });

                // The Callback methods are not run through runOnUiThread by ConnectUtils here,
                // which is why each one posts its work to the activity before touching dialogs.
                ConnectUtils.connectApiWithHeader(countingBody, "https://api-host.example/api/v1/ielts-test/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // An IOException from the call lands here; its message is stored in the
                        // log with the prefix fail.
                        e.printStackTrace();
                        // showErrorDialog works with views, which Android allows only on the main
                        // thread, so the whole failure handling is posted there.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                rootActivity.showErrorDialog();
                                // The log entry is given FAIL status and written before
                                // onSubmitFail is called.
                                logApi12.setStatus(LogActionName.FAIL);
                                logApi12.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                callBack.onSubmitFail();

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on the callback thread because string() does blocking
                        // I/O and an OkHttp body can be consumed only once; the UI thread then
                        // works only with the finished string.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    // The raw text is logged before parsing, so a reply that is
                                    // not valid JSON is still recorded in the EXCEPTION entry.
                                    logApi12.addData(LogActionName.RESPONSE, dataString);
                                    JSONObject json = new JSONObject(dataString);

                                    // The reply must be a JSON object whose status value equals
                                    // success, ignoring case. A missing status key makes getString
                                    // throw and sends control to the catch block.
                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        logApi12.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        // Called after the SUCCESS entry has been written to the
                                        // file log.
                                        callBack.onSubmitSucess();


                                    } else {
                                        // For any other status the server's messages text is shown
                                        // and logged. If that key is missing, getString throws
                                        // before onSubmitFail in this branch is reached, and the
                                        // catch block reports the failure instead, so onSubmitFail
                                        // still runs only once for this path.
                                        rootActivity.showErrorDialog(json.getString("messages"));
                                        logApi12.setStatus(LogActionName.ERROR);
                                        logApi12.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitFail();
                                    }
                                } catch (Exception ex) {
                                    // Covers parse errors and missing keys. Here onSubmitFail runs
                                    // before the generic dialog, unlike the other failure paths,
                                    // and the exception itself is attached to the log entry along
                                    // with the message prefixed fail 2.
                                    callBack.onSubmitFail();
                                    rootActivity.showErrorDialog();
                                    logApi12.setStatus(LogActionName.EXCEPTION);
                                    logApi12.setMessage("fail 2 " + ex.getMessage());
                                    logApi12.addException(ex);
                                    LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);

                                }

                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();

    }

    /**
     * Same upload as updateTest, except that duration is computed by summing getTimeDuration over
     * every recorded answer instead of being passed in, and the os field is added outside the
     * version lookup. Error dialogs are always shown; the overload below can suppress them.
     */
    public static void submitTest(int serverId, List<TestConversationModel> listSentence, HomeActivity rootActivity, InteractTestDataPre callBack) {
        LogApiModel logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        logApi12.addData(LogActionName.URL, "https://api-host.example/api/v1/ielts-test/submit");
        logApi12.addData("test_id", "" + serverId);


        callBack.onStart();
        // call api noi dung
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Summed on the worker thread before the form is built. Example: one question with
                // answers of 12 and 30 and another with one answer of 5 gives duration 47. A null
                // answer list adds nothing because the inner loop condition tests for null before
                // indexing.
                int duration = 0;
                for (int i = 0; i < listSentence.size(); i++) {
                    for (int j = 0; listSentence.get(i).getListAnswer() != null && j < listSentence.get(i).getListAnswer().size(); j++) {
                        duration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
                    }
                }

                MultipartBody.Builder builder = new MultipartBody.Builder();

                builder.setType(MultipartBody.FORM);


                // Part naming follows the same rules as in updateTest: type prefix, with follow-up
                // winning, then question id, then answer index.
                for (int i = 0; i < listSentence.size(); i++) {
                    String endFormat = "";
                    TestConversationModel sen = listSentence.get(i);
                    if (sen.getListAnswer() != null && sen.getListAnswer().size() > 0) {
                        if (sen.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            endFormat = "introduce" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            endFormat = "part1" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            endFormat = "part2" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            endFormat = "part3" + "[" + sen.getQuestionId() + "]";
                        }
                        if (sen.isFollowUp()) {
                            endFormat = "followup" + "[" + sen.getQuestionId() + "]";
                        }
                        for (int j = 0; j < sen.getListAnswer().size(); j++) {
                            String endFormat2 = endFormat + "[" + j + "]";
                            // The two logcat lines pair each part name with its source path, which
                            // lets a part name be traced back to the recording that filled it.
                            Log.e("endFormat", "___" + endFormat2);
                            Log.e("submit", "___submit__" + sen.getListAnswer().get(j).getAnswerUrl());
                            File file = new File(sen.getListAnswer().get(j).getAnswerUrl());
                            builder.addFormDataPart(endFormat2, file.getName(),
                                    RequestBody.create(MEDIA_TYPE_MP3, file)).build();
                        }
                    }
                }

                builder.addFormDataPart("test_id", "" + serverId);
                builder.addFormDataPart("duration", "" + duration);
                // os is added unconditionally here; only the version lookup sits inside the try.
                builder.addFormDataPart("os", "android");
                try {
                    builder.addFormDataPart("app_version",
                            rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    builder.addFormDataPart("app_version", "unknow");
                }

                MultipartBody requestBody = builder.build();

                ProgressRequestBody countingBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {
                    }
                });

                // Same endpoint and field layout as updateTest; only the way duration is obtained
                // differs.
                ConnectUtils.connectApiWithHeader(countingBody, "https://api-host.example/api/v1/ielts-test/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Failure handling here always shows the generic dialog before
                                // logging FAIL and calling onSubmitFail.
                                rootActivity.showErrorDialog();
                                logApi12.setStatus(LogActionName.FAIL);
                                logApi12.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                callBack.onSubmitFail();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    logApi12.addData(LogActionName.RESPONSE, dataString);
                                    JSONObject json = new JSONObject(dataString);

                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        logApi12.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitSucess();


                                    } else {
                                        rootActivity.showErrorDialog(json.getString("messages"));
                                        logApi12.setStatus(LogActionName.ERROR);
                                        logApi12.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitFail();
                                    }
                                } catch (Exception ex) {
                                    callBack.onSubmitFail();
                                    rootActivity.showErrorDialog();
                                    logApi12.setStatus(LogActionName.EXCEPTION);
                                    logApi12.setMessage("fail 2 " + ex.getMessage());
                                    logApi12.addException(ex);
                                    LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);

                                }

                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }


    /**
     * Same as the four-argument submitTest, but each error dialog is gated by isShowError, so a
     * failed submit can stay silent while logging and onSubmitFail still happen. isShowError is a
     * boxed Boolean unboxed in every if, so passing null throws a NullPointerException on the UI
     * thread at the first error path reached.
     */
    public static void submitTest(Boolean isShowError, int serverId, List<TestConversationModel> listSentence, HomeActivity rootActivity, InteractTestDataPre callBack) {
        LogApiModel logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        logApi12.addData(LogActionName.URL, "https://api-host.example/api/v1/ielts-test/submit");
        logApi12.addData("test_id", "" + serverId);


        callBack.onStart();
        // call api noi dung
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Duration is derived from the answers exactly as in the other submitTest, so both
                // overloads send the same value for the same list.
                int duration = 0;
                for (int i = 0; i < listSentence.size(); i++) {
                    for (int j = 0; listSentence.get(i).getListAnswer() != null && j < listSentence.get(i).getListAnswer().size(); j++) {
                        duration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
                    }
                }

                MultipartBody.Builder builder = new MultipartBody.Builder();

                builder.setType(MultipartBody.FORM);


                for (int i = 0; i < listSentence.size(); i++) {
                    String endFormat = "";
                    TestConversationModel sen = listSentence.get(i);
                    if (sen.getListAnswer() != null && sen.getListAnswer().size() > 0) {
                        if (sen.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            endFormat = "introduce" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            endFormat = "part1" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            endFormat = "part2" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            endFormat = "part3" + "[" + sen.getQuestionId() + "]";
                        }
                        if (sen.isFollowUp()) {
                            endFormat = "followup" + "[" + sen.getQuestionId() + "]";
                        }
                        for (int j = 0; j < sen.getListAnswer().size(); j++) {
                            String endFormat2 = endFormat + "[" + j + "]";
                            Log.e("endFormat", "___" + endFormat2);
                            Log.e("submit", "___submit__" + sen.getListAnswer().get(j).getAnswerUrl());
                            File file = new File(sen.getListAnswer().get(j).getAnswerUrl());
                            builder.addFormDataPart(endFormat2, file.getName(),
                                    RequestBody.create(MEDIA_TYPE_MP3, file)).build();
                        }
                    }
                }

                builder.addFormDataPart("test_id", "" + serverId);
                builder.addFormDataPart("duration", "" + duration);
                try {
                    builder.addFormDataPart("os", "android");
                    builder.addFormDataPart("app_version",
                            rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    builder.addFormDataPart("app_version", "unknow");
                }

                MultipartBody requestBody = builder.build();

                ProgressRequestBody countingBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {
                    }
                });

                ConnectUtils.connectApiWithHeader(countingBody, "https://api-host.example/api/v1/ielts-test/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the dialog depends on the flag; the FAIL entry and
                                // onSubmitFail below run whatever it holds.
                                if (isShowError) {
                                    rootActivity.showErrorDialog();
                                }
                                logApi12.setStatus(LogActionName.FAIL);
                                logApi12.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                callBack.onSubmitFail();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    logApi12.addData(LogActionName.RESPONSE, dataString);
                                    JSONObject json = new JSONObject(dataString);

                                    // A success reply never consults isShowError, so the flag has
                                    // no effect on the success path.
                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        logApi12.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitSucess();


                                    } else {
                                        // Even when the dialog is skipped, the next line still
                                        // reads messages, so a non-success reply without that key
                                        // ends in the catch block just as in the other overload.
                                        if (isShowError) {
                                            rootActivity.showErrorDialog(json.getString("messages"));
                                        }
                                        logApi12.setStatus(LogActionName.ERROR);
                                        logApi12.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitFail();
                                    }
                                } catch (Exception ex) {
                                    // The callback fires before the optional dialog, matching the
                                    // order of the catch blocks in the other methods.
                                    callBack.onSubmitFail();
                                    if (isShowError) {
                                        rootActivity.showErrorDialog();
                                    }
                                    logApi12.setStatus(LogActionName.EXCEPTION);
                                    logApi12.setMessage("fail 2 " + ex.getMessage());
                                    logApi12.addException(ex);
                                    LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);

                                }

                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }


    /**
     * Posts to the same submit endpoint but sends leftTime as the duration field, and names each
     * uploaded file after its question id and answer index rather than the file on disk. The
     * argument order differs from the other methods: the duration value comes last.
     */
    public static void updateTestToSever(int serverId, List<TestConversationModel> listSentence, HomeActivity rootActivity, InteractTestDataPre callBack, int leftTime) {
        LogApiModel logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        logApi12.addData(LogActionName.URL, "https://api-host.example/api/v1/ielts-test/submit");
        logApi12.addData("test_id", "" + serverId);

        callBack.onStart();
        // call api noi dung
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartBody.Builder builder = new MultipartBody.Builder();

                builder.setType(MultipartBody.FORM);


                // Questions are skipped and part names formed exactly as in updateTest; only the
                // filename given to each part changes.
                for (int i = 0; i < listSentence.size(); i++) {
                    String endFormat = "";
                    TestConversationModel sen = listSentence.get(i);
                    if (sen.getListAnswer() != null && sen.getListAnswer().size() > 0) {
                        if (sen.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            endFormat = "introduce" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            endFormat = "part1" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            endFormat = "part2" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            endFormat = "part3" + "[" + sen.getQuestionId() + "]";
                        }
                        if (sen.isFollowUp()) {
                            endFormat = "followup" + "[" + sen.getQuestionId() + "]";
                        }
                        for (int j = 0; j < sen.getListAnswer().size(); j++) {
                            String endFormat2 = endFormat + "[" + j + "]";
                            Log.e("endFormat", "___" + endFormat2);
                            File file = new File(sen.getListAnswer().get(j).getAnswerUrl());
                            // The filename sent is built from the question id and index, so the
                            // second answer of question 42 goes up as 42_round_1.mp3 whatever the
                            // local file is called, while the part name still follows the
                            // prefix[id][index] pattern.
                            builder.addFormDataPart(endFormat2, sen.getQuestionId() + "_round_" + j + ".mp3",
                                    RequestBody.create(MEDIA_TYPE_MP3, file)).build();
                        }
                    }
                }

                builder.addFormDataPart("test_id", "" + serverId);
                // The duration field carries leftTime unchanged; nothing here derives it from the
                // recordings.
                builder.addFormDataPart("duration", "" + leftTime);
                try {
                    builder.addFormDataPart("os", "android");
                    builder.addFormDataPart("app_version",
                            rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    builder.addFormDataPart("app_version", "unknow");
                }

                MultipartBody requestBody = builder.build();

                ProgressRequestBody countingBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {
                    }
                });

                ConnectUtils.connectApiWithHeader(countingBody, "https://api-host.example/api/v1/ielts-test/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // Failure handling matches updateTest: generic dialog, FAIL entry, then
                        // onSubmitFail, all on the UI thread.
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                rootActivity.showErrorDialog();
                                logApi12.setStatus(LogActionName.FAIL);
                                logApi12.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                callBack.onSubmitFail();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    logApi12.addData(LogActionName.RESPONSE, dataString);
                                    JSONObject json = new JSONObject(dataString);

                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        logApi12.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitSucess();


                                    } else {
                                        rootActivity.showErrorDialog(json.getString("messages"));
                                        logApi12.setStatus(LogActionName.ERROR);
                                        logApi12.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitFail();
                                    }
                                } catch (Exception ex) {
                                    callBack.onSubmitFail();
                                    rootActivity.showErrorDialog();
                                    logApi12.setStatus(LogActionName.EXCEPTION);
                                    logApi12.setMessage("fail 2 " + ex.getMessage());
                                    logApi12.addException(ex);
                                    LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);

                                }

                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Uploads answers for a homework activity to the syllabus submit endpoint. Besides the audio
     * parts it sends one reanswer count field per answered question and an activity_id taken from
     * homeWork; it sends test_id, os and app_version but no duration field.
     */
    public static void submitHomework(int serverId, List<TestConversationModel> listSentence, HomeActivity rootActivity, InteractTestDataPre callBack, HomeWorkModel homeWork) {
        LogApiModel logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        // The logged URL must be kept in step with the syllabus endpoint passed to ConnectUtils
        // below.
        logApi12.addData(LogActionName.URL, "https://api-host.example//api/v1/ielts-test/syllabus/submit");
        logApi12.addData("test_id", "" + serverId);


        callBack.onStart();
        // call api noi dung
        new Thread(new Runnable() {
            @Override
            public void run() {
                int duration = 0;
                for (int i = 0; i < listSentence.size(); i++) {
                    for (int j = 0; listSentence.get(i).getListAnswer() != null && j < listSentence.get(i).getListAnswer().size(); j++) {
                        duration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
                    }
                }

                MultipartBody.Builder builder = new MultipartBody.Builder();

                builder.setType(MultipartBody.FORM);


                for (int i = 0; i < listSentence.size(); i++) {
                    String endFormat = "";
                    TestConversationModel sen = listSentence.get(i);
                    if (sen.getListAnswer() != null && sen.getListAnswer().size() > 0) {
                        // Reset for each question and set in step with endFormat by the same
                        // branches, so the count field name mirrors the part prefix, for example
                        // reanswer_part2[42] beside part2[42][0]; a follow-up again overrides the
                        // type.
                        String endFormatReAnswer = "";
                        if (sen.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            endFormat = "introduce" + "[" + sen.getQuestionId() + "]";
                            endFormatReAnswer = "reanswer_introduce" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            endFormat = "part1" + "[" + sen.getQuestionId() + "]";
                            endFormatReAnswer = "reanswer_part1" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            endFormat = "part2" + "[" + sen.getQuestionId() + "]";
                            endFormatReAnswer = "reanswer_part2" + "[" + sen.getQuestionId() + "]";
                        }

                        if (sen.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            endFormat = "part3" + "[" + sen.getQuestionId() + "]";
                            endFormatReAnswer = "reanswer_part3" + "[" + sen.getQuestionId() + "]";
                        }
                        if (sen.isFollowUp()) {
                            endFormat = "followup" + "[" + sen.getQuestionId() + "]";
                            endFormatReAnswer = "reanswer_followup" + "[" + sen.getQuestionId() + "]";
                        }

                        // Added once per answered question, before its audio parts, with
                        // getNumOfReanser turned into a string. Questions with no answers get no
                        // count field because this line sits inside the non-empty check.
                        builder.addFormDataPart(endFormatReAnswer, sen.getNumOfReanser() + "");

                        for (int j = 0; j < sen.getListAnswer().size(); j++) {
                            String endFormat2 = endFormat + "[" + j + "]";
                            Log.e("endFormat", "___" + endFormat2);
                            Log.e("submit", "___submit__" + sen.getListAnswer().get(j).getAnswerUrl());
                            File file = new File(sen.getListAnswer().get(j).getAnswerUrl());
                            builder.addFormDataPart(endFormat2, file.getName(),
                                    RequestBody.create(MEDIA_TYPE_MP3, file)).build();
                            // Diagnostics only: the part has already been added whether or not the
                            // file exists, so these checks change nothing in the request.
                            if (file.exists()) {
                                // java.nio.file.Files and Paths are available on Android only from
                                // API 26, so the size lookup is skipped on older devices; any
                                // error while reading the size is caught so it cannot stop the
                                // form from being built.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    try {
                                        Log.e("submit", "___submit__size " + Files.size(Paths.get(sen.getListAnswer().get(j).getAnswerUrl())) + " " + sen.getListAnswer().get(j).getAnswerUrl());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            } else {
                                // Logs the path of a recording that is not on disk; the upload
                                // still goes ahead with that part.
                                Log.e("submit", "___submit__file ko ton tai " + sen.getListAnswer().get(j).getAnswerUrl());
                            }
                        }
                    }
                }

                builder.addFormDataPart("test_id", "" + serverId);
                // activity_id comes from homeWork.getId() and is read on the worker thread, so
                // homeWork must be non-null when this line runs, well after the method itself has
                // returned.
                builder.addFormDataPart("activity_id", homeWork.getId());
                try {
                    builder.addFormDataPart("os", "android");
                    builder.addFormDataPart("app_version",
                            rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    builder.addFormDataPart("app_version", "unknow");
                }

                MultipartBody requestBody = builder.build();

                ProgressRequestBody countingBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {
                    }
                });

                // Response handling matches updateTest: success only when status is success,
                // otherwise the messages text is shown, and any parse error or missing key is
                // routed to the catch block.
                ConnectUtils.connectApiWithHeader(countingBody, "https://api-host.example//api/v1/ielts-test/syllabus/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                rootActivity.showErrorDialog();
                                logApi12.setStatus(LogActionName.FAIL);
                                logApi12.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                callBack.onSubmitFail();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // As in the other methods, the body is read here once, before switching to
                        // the UI thread.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                try {
                                    logApi12.addData(LogActionName.RESPONSE, dataString);
                                    JSONObject json = new JSONObject(dataString);

                                    if (json.getString("status").equalsIgnoreCase("success")) {

                                        logApi12.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitSucess();


                                    } else {
                                        rootActivity.showErrorDialog(json.getString("messages"));
                                        logApi12.setStatus(LogActionName.ERROR);
                                        logApi12.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                                        callBack.onSubmitFail();
                                    }
                                } catch (Exception ex) {
                                    // Same order as the other catch blocks: onSubmitFail, the
                                    // generic dialog, then the EXCEPTION entry with the exception
                                    // attached.
                                    callBack.onSubmitFail();
                                    rootActivity.showErrorDialog();
                                    logApi12.setStatus(LogActionName.EXCEPTION);
                                    logApi12.setMessage("fail 2 " + ex.getMessage());
                                    logApi12.addException(ex);
                                    LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);

                                }

                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }
}

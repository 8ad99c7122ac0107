/*
 * Uploads the signed-in user's locally saved speaking tests that the server does not yet have, one
 * at a time, inside a progress dialog. Once the view is created, a background request fetches the
 * tests already on the server; on the UI thread, `initData` then compares them with local
 * unsubmitted tests by server id and starts `submitEachTest`. `countSubmit` and `isPendingSubmit`
 * track the walk through `listTestNeedSubmit` and are shared by the submit callback and the retry
 * button. Every ending reports the outcome through `rootActivity.setSyncDataSuccess` and dismisses
 * the dialog, except a submit failure, which leaves the dialog open for a retry or a cancel.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.presenter.TestDataPre;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataSubmitTestDialog extends DialogFragment {

    TextView tvMessage;
    TextView tvProgress;
    ProgressBarCircularIndeterminate prProgress;
    LinearLayout lnContainButton;
    LinearLayout lnError;
    LinearLayout lnLoading;
    ButtonFlat btnLater;
    ButtonFlat btnTryAgain;
    /**
     * Set in `onAttach` by casting the host activity, so this dialog can only be shown from a
     * `HomeActivity`; every database, preference and callback access below goes through it.
     */
    HomeActivity rootActivity;
    // view dialog
    View rootView;

    // list test submited
    List<TestModel> listTestSubmited = new ArrayList<>();
    /**
     * Unsubmitted tests read from the local database for the current user; the source for
     * `listTestNeedSubmit`.
     */
    List<TestModel> listTestLocal = new ArrayList<>();
    List<TestModel> listAllTestLocal = new ArrayList<>();
    /**
     * Tests still to upload, in upload order; `countSubmit` indexes into it.
     */
    List<TestModel> listTestNeedSubmit = new ArrayList<>();
    UserModel user = new UserModel();
    /**
     * Index of the next test to handle in `listTestNeedSubmit`; it moves forward only after a
     * success or a skipped test, so a failure leaves it on the same test.
     */
    int countSubmit = 0;
    /**
     * True while a `TestDataPre.submitTest` call is in flight; `submitEachTest` does nothing while
     * it is set, so a retry tap cannot start a second upload at the same time.
     */
    Boolean isPendingSubmit = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless light theme with no title bar; the transparent window background set in
        // `onCreateView` lets the layout's own shape show.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_sync_data_submit_test, container, false);
        Window window = getDialog().getWindow();
        // `requestFeature` must run before the window content is set, which for a DialogFragment
        // happens after `onCreateView` returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initView();
        initEvent();
        // Loads the user id from shared preferences; `getListTestNeedSubmit` later filters local
        // tests by it.
        user.getDataFromShare(rootActivity);
        String pathDB = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
        File dbFile = new File(pathDB);
        // Without the local database file there is nothing to sync, so the dialog closes at once
        // without reporting a result.
        if (!dbFile.exists()) {
            this.dismiss();
        } else if (listTestSubmited.size() == 0) {
            getListTestSubmited();
        }
        return rootView;
    }


    public void initView() {
        tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
        tvProgress = (TextView) rootView.findViewById(R.id.tvProgress);
        prProgress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.prProgress);
        lnContainButton = (LinearLayout) rootView.findViewById(R.id.lnContainButton);
        lnError = (LinearLayout) rootView.findViewById(R.id.lnError);
        lnLoading = (LinearLayout) rootView.findViewById(R.id.lnLoading);
        // `btnLater` is bound to the `btnCancel` view and `btnTryAgain` to `btnOk`.
        btnLater = (ButtonFlat) rootView.findViewById(R.id.btnCancel);
        btnTryAgain = (ButtonFlat) rootView.findViewById(R.id.btnOk);
    }

    public void initEvent() {
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.syn_data_later).convertToJson() , rootActivity);
                // Cancelling counts as a failed sync for the host activity.
                rootActivity.setSyncDataSuccess(false);
                SyncDataSubmitTestDialog.this.dismiss();
            }
        });
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.syn_data_try_again).convertToJson() , rootActivity);
                // Retries from the current `countSubmit`, which the failure path did not advance,
                // so the test that failed is sent again.
                submitEachTest();
            }
        });
    }

    // get thong tin test da submit
    public void getListTestSubmited() {
        // The request is started from a new thread; each result is moved back onto the UI thread
        // with `runOnUiThread` because the handling touches views and dismisses the dialog.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectUtils.connectGetApiWithHeader("https://api.example/api/v1/ielts-test/all", new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail", "___Get list all ");
                                e.printStackTrace();
                                // Network failure: the sync is reported as failed and the dialog
                                // closes without showing the retry buttons.
                                rootActivity.setSyncDataSuccess(false);
                                SyncDataSubmitTestDialog.this.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, and only the resulting string
                        // is passed to the UI thread.
                        final String dataString = response.body().string();
                        Log.e("syncdata", "___Get list all  " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(dataString);
                                    String status = object.getString("status");
                                    // The status is compared without regard to case, so "success"
                                    // and "SUCCESS" both go on to parse `data`.
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONArray jsonArr = object.getJSONArray("data");
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            TestModel m = new TestModel();
                                            m.initDataFromJson(jsonArr.getJSONObject(i));
                                            // Copies the server's id into `serverId` so these
                                            // entries can be matched against local tests by
                                            // `getServerId` in `getListTestNeedSubmit`.
                                            m.setServerId((int) m.getId());
                                            listTestSubmited.add(m);
                                        }
                                        // Runs only after the whole array has parsed; a
                                        // `JSONException` on any item goes to the catch below and
                                        // aborts the sync.
                                        initData();
                                    } else {
                                        rootActivity.setSyncDataSuccess(false);
                                        SyncDataSubmitTestDialog.this.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    rootActivity.setSyncDataSuccess(false);
                                    SyncDataSubmitTestDialog.this.dismiss();
                                }
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        });
        t.start();
    }

    // init lab sync data
    public void initData() {
        // `getListTestNeedSubmit` appends to `listTestNeedSubmit` rather than replacing it.
        getListTestNeedSubmit();
        if (listTestNeedSubmit.size() != 0) {
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.syn_data_start).convertToJson() , rootActivity);
            // Starts the walk at the first test; an empty list means everything is already on the
            // server, so the dialog just closes.
            countSubmit = 0;
            Log.e("syncdata", "listTestNeedSubmit size " + listTestNeedSubmit.size());
            submitEachTest();
        } else {
            SyncDataSubmitTestDialog.this.dismiss();
        }
    }


    //check test ko bị mất câu nào ko
    Boolean checkTestNotMissingFile(TestModel model) {
        // Returns false at the first answer whose audio file is missing. A test with no sentences,
        // or only sentences without answers, passes. As a side effect, each answer URL checked
        // before that point is rewritten in the model to the path from `Utils.getNewFilePath`, and
        // `submitTest` later receives the model with those paths.
        List<TestConversationModel> listSentence = model.getListSentenceFromTest();
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel con = listSentence.get(i);
            if (con.getListAnswer().size() > 0) {
                for (int j = 0; j < con.getListAnswer().size(); j++) {
                    AnswerModel answer = con.getListAnswer().get(j);
                    String newPath = Utils.getNewFilePath(answer.getAnswerUrl(), rootActivity);
                    answer.setAnswerUrl(newPath);
                    Log.e("file", "___check url " + answer.getAnswerUrl());
                    File soubmitFile = new File(answer.getAnswerUrl());
                    if (!soubmitFile.exists()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // tien hanh submit
    public void submitEachTest() {
        // Handles the test at `countSubmit`. A test whose audio is complete is uploaded, and the
        // callback advances the index and calls back into this method. A test with a missing file
        // is deleted locally and skipped synchronously. When the index reaches the list size, the
        // finish branch records the sync as done and closes.
        if (!isPendingSubmit) {
            if (countSubmit < listTestNeedSubmit.size()) {
                final TestModel currentTest = listTestNeedSubmit.get(countSubmit);
                final InteractTestDataPre callback = new InteractTestDataPre() {
                    @Override
                    public void onStart() {
                        // Shows a one-based position, e.g. the first of three tests reads "1/3".
                        tvProgress.setText((countSubmit + 1) + "/" + listTestNeedSubmit.size());
                    }

                    @Override
                    public void onSubmitSucess() {
                        // Cleared before the recursive call below; otherwise the `isPendingSubmit`
                        // guard would block the next upload.
                        isPendingSubmit = false;
                        Log.e("syncdata", "submuit test thanh cong");
                        countSubmit++;
                        // Marks the uploaded test as submitted in the local database so the next
                        // `getListOfTestNotSubmit` query leaves it out.
                        updateStatusSubmited(currentTest);
                        if (countSubmit < listTestNeedSubmit.size()) {
                            submitEachTest();
                        } else if (countSubmit == listTestNeedSubmit.size()) {
                            // Stores the finished flag in preferences and tells the activity the
                            // sync succeeded.
                            ShareUtils.saveFinishSynData(rootActivity, true);
                            rootActivity.setSyncDataSuccess(true);
                            SyncDataSubmitTestDialog.this.dismiss();
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.syn_data_success).convertToJson() , rootActivity);
                        }
                    }

                    @Override
                    public void onSubmitFail() {
                        Log.e("syncdata", "submit test fail");
                        isPendingSubmit = false;
                        // Swaps the spinner for the error panel and buttons; `countSubmit` is
                        // unchanged, so "try again" re-sends this test.
                        lnLoading.setVisibility(View.GONE);
                        lnError.setVisibility(View.VISIBLE);
                        lnContainButton.setVisibility(View.VISIBLE);
                        rootActivity.setSyncDataSuccess(false);
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.syn_data_fail).convertToJson() , rootActivity);
                    }
                };
                if (checkTestNotMissingFile(currentTest)) {
                    lnLoading.setVisibility(View.VISIBLE);
                    lnError.setVisibility(View.GONE);
                    lnContainButton.setVisibility(View.GONE);
                    isPendingSubmit = true;
                    Log.e("syncdata", "goi submit test");
                    // The first argument is passed as false for this sync call, along with the
                    // test's server id, its sentences and the callback.
                    TestDataPre.submitTest(false, currentTest.getServerId(), currentTest.getListSentense(), rootActivity, callback);
                } else {
                    Log.e("syncdata", "submit xoa test");
                    String pathDbV2 = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
                    File fileDBV2 = new File(pathDbV2);
                    if (fileDBV2.exists()) {
                        // A test whose recorded audio is gone cannot be uploaded, so it is deleted
                        // from the local database instead of being marked submitted.
                        rootActivity.getMyDbHelperV2().getTestHelperV2().deleteTest(currentTest);
                    }
                    countSubmit++;
                    if (countSubmit < listTestNeedSubmit.size()) {
                        submitEachTest();
                    } else {
                        ShareUtils.saveFinishSynData(rootActivity, true);
                        // Same finish path as a successful last upload, so a run where every
                        // remaining test was skipped still reports success.
                        rootActivity.setSyncDataSuccess(true);
                        SyncDataSubmitTestDialog.this.dismiss();
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.syn_data_success).convertToJson() , rootActivity);
                    }
                }

            }
        }
    }

    // list test can submit
    public void getListTestNeedSubmit() {
        // Example: local server ids [3, 7, 9] with server list [7] gives need [3, 9], and test 7
        // is marked submitted locally. After the reverse, the upload order is 9 then 3.
        listTestLocal = rootActivity.getMyDbHelperV2().getTestHelperV2().getListOfTestNotSubmit(user.getUserId());
        Log.e("syncdata", "list test local size " + listTestLocal.size());
        if (listTestLocal.size() != 0) {
            if (listTestSubmited.size() == 0) {
                // An empty server list means no local test can match, so every local test is
                // queued.
                listTestNeedSubmit.addAll(listTestLocal);
            } else {
                for (int i = 0; i < listTestLocal.size(); i++) {
                    TestModel m = listTestLocal.get(i);
                    Boolean check = false;
                    for (int j = 0; j < listTestSubmited.size(); j++) {
                        if (m.getServerId() == listTestSubmited.get(j).getServerId()) {
                            check = true;
                            break;
                        }
                    }
                    if (!check) {
                        listTestNeedSubmit.add(m);
                    } else {
                        // update status submit local
                        updateStatusSubmited(m);
                    }
                }
            }
        }
        // Reverses the queue so uploads run in the opposite order to the one the local query
        // returned.
        Collections.reverse(listTestNeedSubmit);
    }

    // Mark a local test as submitted: status 0 becomes 5, status 1 becomes 6
    public void updateStatusSubmited(TestModel m) {
        // The two checks run in sequence, but a status set to 5 by the first never equals 1, so
        // each test changes at most once. Any status other than 0 or 1 is written back unchanged.
        if (m.getStatus() == 0) {
            m.setStatus(5);
        }
        if (m.getStatus() == 1) {
            m.setStatus(6);
        }
        Log.e("syncdata", "current status " + m.getStatus());

        String pathDbV2 = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
        File fileDBV2 = new File(pathDbV2);
        // The update is skipped when the database file is missing, so the status change then stays
        // only in the in-memory model.
        if (fileDBV2.exists()) {
            rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(m);
        }
    }
}

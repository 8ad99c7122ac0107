/*
 * Runs a timed speaking-test simulation for one homework item. It asks the server to create a
 * test, turns the returned topics into an ordered list of sentences, downloads the missing videos,
 * then plays each video and records the spoken answer that follows it. Control moves mostly
 * through MediaPlayer completion callbacks: a finished video either advances to the next sentence,
 * starts a recorder whose duration thread ends the answer at a per-part time limit, starts the
 * part 2 note-taking countdown, or ends the test. Each finished answer is added to listAnswer for
 * the on-screen list and to its sentence's own answer list in listSentence, which saving, updating
 * and review playback read. The current sentence index lives in the static setting object and is
 * shared by click handlers, media callbacks and background threads.
 */
package com.zenrarel.ielts.speaking.test.homework.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.MyMeadiaRecorder;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackNoTargetDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmGetFeedbackDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogRateApp;
import com.zenrarel.ielts.speaking.test.dialog.ErrorDialog;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.dialog.SurveyNotFinishTestDialog;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.HomeworkAnswerAdapter;
import com.zenrarel.ielts.speaking.test.homework.dialog.ImageDialog;
import com.zenrarel.ielts.speaking.test.homework.dialog.ShortAnswerNotice;
import com.zenrarel.ielts.speaking.test.homework.dialog.TipsDialog;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractHomeWorkFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractDialogAfterFinishTest;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.interact.InteractOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractSimulatorFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;
import com.zenrarel.ielts.speaking.test.interact.OnDismissCallback;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.ManageFileModel;
import com.zenrarel.ielts.speaking.test.model.QuestionModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.model.TestSettingModel;
import com.zenrarel.ielts.speaking.test.model.TopicModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.presenter.TestDataPre;
import com.zenrarel.ielts.speaking.test.util.DownloadFileThread;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by HomeActivity. Nearly every step goes back through rootActivity for dialogs,
 * loading indicators, back-stack pops, ads and database helpers, so the fragment only works once
 * onAttach has stored that activity. Its state is held in many plain fields that the UI thread,
 * the duration and countdown threads, and HTTP callbacks all read and write.
 */
public class HomeworkSimulatorFragment extends Fragment {
    /**
     * Static, so the current sentence index, the review answer counter and the current video path
     * are shared by every instance of this fragment. onCreateView resets only the answer counter.
     * Each flow that starts playback sets the sentence index to 0 itself before using it.
     */
    static TestSettingModel setting = new TestSettingModel();
    boolean isPlayingAudio = false;
    boolean isPlayingVideo = false;
    boolean isRepeat = false;
    boolean isFinishTest = false;
    boolean isPlayingTest = false;
    boolean isReview = false;
    boolean isReAnswer = false;
    boolean isSavedTest = false;
    boolean isUpdated = false;
    boolean isSharedTest = false;
    boolean isRunInBackground = false;
    /**
     * Set by onResume when a video should resume but no surface exists yet. surfaceCreated then
     * replays the saved video path instead of only showing the first frame of an already prepared
     * player, and clears this flag.
     */
    boolean isResumingPlayer = false;
    /**
     * Set by onPause when a live recording had to be thrown away. onResume reads it to start a new
     * recording for the current sentence instead of resuming audio or video.
     */
    boolean isRecordAgain = false;
    /**
     * Set by playVideo when the next video file is not on disk yet. onFinishLoadData reads it to
     * prepare the current sentence again once downloads end. onDownloadFail reads it to show the
     * error panel even when the test runs in the background.
     */
    boolean isWaitForLoading = false;
    /**
     * True once the test has reached the server. getNeedSubmit returns its inverse, the activity's
     * onSubmitedTest callback and saveOrUpdateTestWhenShareOrOrder set it, and a finished
     * re-answer clears it, so the next save or update sends the test again.
     */
    boolean isSubmitedTest = false;
    /**
     * Normal answers finished in this session. updateTestPosition sends it as the question index.
     * Re-answers and repeat rows do not add to it.
     */
    int countTestAnswer = 0;
    /**
     * Repeats asked for the current question. startRecording hides the repeat button once it
     * reaches 2, and onFinishAnswer sets it back to 0. So a question collects at most two repeat
     * rows plus its final answer, which is why other code tests for answer lists of size 3.
     */
    int countOfRepeat = 0;
    /**
     * Which test parts to run. newInstant replaces this default with the homework's option.
     * initDataFromJsonNew uses it to pick JSON sections, inserTestToDbLocal to pick a title, and
     * saveTheTest to pick the reported action code.
     */
    int testOption = UrlHelper.OPTION_FULL;
    /**
     * Cached share link. shareLink asks the server only while this is still the empty string, then
     * reuses the stored link.
     */
    String linkShare = "";

    Boolean isPauseUpdateThread = false;
    Boolean isHaveFailDownload = false;
    /**
     * Makes sure the run-in-background panel and its log entry appear at most once per download.
     */
    Boolean isSentLogRunInBackGround = false;
    Button btnAction, btnFinish, btnGetFeedback, btnRepeat;
    TextView tvDuration, tvProgress, tvPercent, tvCountDown, tvContent, tvCueCard,
            tvCenterPoin, tvAnswerEmpty;
    CircleImageView imgAvatar;
    SurfaceView sfvDisplay;
    RelativeLayout rlDisplay, rlRecording;
    HomeworkAnswerAdapter answerAdapter;
    PinnedSectionListView lvAnswer;
    LinearLayout lnAction, lnUserAvatar, lnReplayAndReStart,
            lnCueCard, lnError, lnImage, lnLoadingData, lnRunInBackground;
    LoadingDataDialog loadingData;

    /**
     * Holds at most one MediaRecorder at a time. startRecording installs a new one, and
     * stopRecording and releaseRecording release it and set it back to null. onPause uses a
     * non-null recorder to tell that a recording is in progress.
     */
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();
    ProgressBarIndeterminateDeterminate prProgress;
    ImageView imgBack, imgStartOrReview, imgShare, imgPause, imgReStart,
            imgSubmit, imgSave, imgRePlay, imgStopRecord;
    ButtonFlat btnTryAgain, btnRunInBackGround;
    ImageView imgQuestionImage;

    List<Integer> listTopicId = new ArrayList<>();
    MediaPlayer audioPlayer, mediaPlayer;
    /**
     * Seconds allowed for the current answer. The duration thread compares its counter with this
     * on every pass, and startRecording sets it from the question type.
     */
    int limitTime = 0;
    MyThread updateDurationThread;

    List<TopicModel> listTopic = new ArrayList<>();
    /**
     * Download bookkeeping. initListFile puts first videos missing from saved storage into
     * listNewFile, which DownloadFileThread fetches, and saved ones into listOldFile.
     * updateFileManager later adds repeat videos to the same lists and writes both into the file
     * table.
     */
    List<FileModel> listOldFile = new ArrayList<>();
    List<FileModel> listNewFile = new ArrayList<>();
    /**
     * listAnswer holds the rows of the on-screen answer list, part header rows included.
     * listSentence holds the playable sentences in test order, and each sentence carries its own
     * answer list, which saving and review playback read.
     */
    List<AnswerModel> listAnswer = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();

    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * fragment. The duration thread's label updates, its automatic finish and showPauseButton's
     * hide step all go through it.
     */
    Handler handler = new Handler();
    TestModel currentTest;
    UserModel userModel = new UserModel();
    HomeWorkModel homeWorkModel;

    /**
     * Static and set in onAttach. Background callbacks, dialog callbacks and threads reach the
     * activity through it, including for runOnUiThread.
     */
    public static HomeActivity rootActivity;

    /**
     * Copies the option and the homework model onto the new fragment before it is attached.
     * homeWorkModel must not be null, because initView, loadDataApi, onFinishTest and saveTheTest
     * read it without checks.
     */
    public static HomeworkSimulatorFragment newInstant(HomeWorkModel model) {
        HomeworkSimulatorFragment fragment = new HomeworkSimulatorFragment();
        fragment.testOption = model.getTestOption();
        fragment.homeWorkModel = model;
        return fragment;
    }

    /**
     * The cast throws ClassCastException if the host is not a HomeActivity, so this fragment can
     * only live there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    /**
     * Pauses both players. If a recorder is live, the partial answer is discarded:
     * releaseRecording deletes its file, and isRecordAgain makes onResume record the current
     * sentence again from zero. The whole body is guarded because answerAdapter is still null if
     * the fragment pauses before initView has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {

            answerAdapter.onPause();
            Log.e("media ", "__onpause");
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            if (mRecorder != null) {
                if (mRecorder.getMediaRecorder() != null) {
                    isRecordAgain = true;
                    releaseRecording();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores what onPause interrupted, in this order of priority: a discarded recording restarts
     * as a new answer with the repeat button allowed, otherwise an answer audio resumes, otherwise
     * the question video resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("media ", "__onResume");
            answerAdapter.onResume();
            if (isRecordAgain) {
                isRecordAgain = false;
                startRecording(listSentence.get(setting.getCurentConversation()), false, null);
            } else {
                if (audioPlayer != null && isPlayingAudio) {
                    audioPlayer.start();
                } else if (mediaPlayer != null && isPlayingVideo) {
                    // A video needs a surface to draw on. Without one the replay waits for
                    // surfaceCreated through isResumingPlayer. In both cases playVideo restarts
                    // the saved path from the beginning rather than from the paused position.
                    if (sfHolder != null) {
                        playVideo(setting.getCurrentVideoPath());
                    } else {
                        isResumingPlayer = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the fragment as gone. loadDataApi reads the flag before starting downloads, and the
     * note countdown reads it before playing the next video.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDetached = true;
    }

    /**
     * The order matters. initView must create the views and the adapter before loadDataApi,
     * because its callbacks touch them. initEvent then registers the back handler and the click
     * listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_emulator, container, false);
        userModel.getDataFromShare(rootActivity);
        HomeActivity.sendFirebaseLog("SHOW_TEST_EMULATOR", "" + testOption);
        rootActivity.lockSwipeMenu();
        rootActivity.hideBanner();
        // Clears the review answer position that an earlier instance may have left in the static
        // setting.
        setting.setCountForPlayAnswer(0);
        initView(view);
        loadDataApi();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_test_emulator).convertToJson(), rootActivity);
        return view;
    }

    /**
     * Binds the views, sizes the video area from the screen width and creates the answer adapter.
     * It also registers the submit callback on the activity and hides the homework header while
     * the test runs; saveTheTest shows the header again after a successful submit.
     */
    void initView(View view) {

        ((TextView) view.findViewById(R.id.tvTitle)).setText(rootActivity.getString(R.string.testEmulator));
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        tvPercent = (TextView) view.findViewById(R.id.tvPercent);

        prProgress = (ProgressBarIndeterminateDeterminate) view.findViewById(R.id.prProgress);
        prProgress.setMax(100);
        prProgress.setProgress(0);

        lnImage = (LinearLayout) view.findViewById(R.id.lnImage);
        imgQuestionImage = (ImageView) view.findViewById(R.id.imgQuestionImage);
        lnError = (LinearLayout) view.findViewById(R.id.lnError);
        lnLoadingData = (LinearLayout) view.findViewById(R.id.lnLoadingData);
        lnLoadingData.setVisibility(View.VISIBLE);
        lnRunInBackground = (LinearLayout) view.findViewById(R.id.lnRunInBackground);

        imgStopRecord = (ImageView) view.findViewById(R.id.imgStopRecord);
        imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgSubmit = (ImageView) view.findViewById(R.id.imgSubmit);
        imgSave = (ImageView) view.findViewById(R.id.imgSave);
        imgShare = (ImageView) view.findViewById(R.id.imgShare);
        imgRePlay = (ImageView) view.findViewById(R.id.imgRePlay);
        imgReStart = (ImageView) view.findViewById(R.id.imgRestartTest);
        imgPause = (ImageView) view.findViewById(R.id.imgPause);

        lnReplayAndReStart = (LinearLayout) view.findViewById(R.id.lnReplayAndRestart);
        lnAction = (LinearLayout) view.findViewById(R.id.lnAction);
        lnUserAvatar = (LinearLayout) view.findViewById(R.id.lnUserAvatar);
        rlDisplay = (RelativeLayout) view.findViewById(R.id.rlDisplay);
        sfvDisplay = (SurfaceView) view.findViewById(R.id.sfvDisplay);
        tvDuration = (TextView) view.findViewById(R.id.tvDucration);
        tvCenterPoin = (TextView) view.findViewById(R.id.tvCenterPoint);
        tvAnswerEmpty = (TextView) view.findViewById(R.id.tvAnswerEmpty);

        // On a fresh fragment listAnswer is still empty, so the empty-answer label starts visible.
        // The first finished answer, repeat or Finish click hides it.
        if (listAnswer != null && listAnswer.size() != 0) {
            tvAnswerEmpty.setVisibility(View.GONE);
        } else {
            tvAnswerEmpty.setVisibility(View.VISIBLE);
        }
        if (isFinishTest) {
            imgBack.setVisibility(View.GONE);
        }

        btnGetFeedback = (Button) view.findViewById(R.id.btnGetFeedback);
        btnAction = (Button) view.findViewById(R.id.btnAction);
        btnTryAgain = (ButtonFlat) view.findViewById(R.id.btnTryAgain);
        btnFinish = (Button) view.findViewById(R.id.btnFinish);
        btnRepeat = (Button) view.findViewById(R.id.btnRepeat);
        btnRunInBackGround = (ButtonFlat) view.findViewById(R.id.btnRuninBackground);
        rlRecording = (RelativeLayout) view.findViewById(R.id.rlRecord);
        lnCueCard = (LinearLayout) view.findViewById(R.id.lnCueCard);
        tvCueCard = (TextView) view.findViewById(R.id.tvCueCard);
        tvCountDown = (TextView) view.findViewById(R.id.tvCountDown);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        imgStartOrReview = (ImageView) view.findViewById(R.id.imgStartOrReview);
        imgAvatar = (CircleImageView) view.findViewById(R.id.imgAvatar);
        lvAnswer = (PinnedSectionListView) view.findViewById(R.id.lvAnswer);

        Glide.with(rootActivity).load(ShareUtils.getUserAvatar(rootActivity)).into(imgAvatar);
        // Height is the screen width times VIDIO_RATIO, truncated to an int, so the video keeps a
        // fixed aspect on any screen width.
        int height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);
        rlDisplay.getLayoutParams().height = height;

        // The adapter is given listAnswer and interactTest. Every later append to listAnswer is
        // followed by notifyDataSetChanged so the new row shows.
        answerAdapter = new HomeworkAnswerAdapter(listAnswer, rootActivity, interactTest, testOption);
        // For homework of type test the answers in the list cannot be edited, so re-recording from
        // the rows is turned off.
        if (homeWorkModel.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST)) {
            answerAdapter.setEditable(false);
        }
        lvAnswer.setAdapter(answerAdapter);

        if (Utils.checkShowCorrectingService(rootActivity, userModel)) {
            imgSubmit.setVisibility(View.VISIBLE);
        } else {
            imgSubmit.setVisibility(View.GONE);
        }
        // When this test is submitted from elsewhere, the activity calls back here. That marks the
        // test submitted and drops the pending-update flag, so the back handler stops asking to
        // save changes.
        rootActivity.setInteractSimulatorFragment(new InteractSimulatorFragment() {
            @Override
            public void onSubmitedTest() {
                isSubmitedTest = true;
                isUpdated = false;
            }
        });

        rootActivity.getHomeworkDetailCallback().hideHeader();
    }

    /**
     * Wires the back handler, one shared click listener that switches on view id, and the surface
     * callback that keeps sfHolder pointing at the live surface.
     */
    void initEvent() {
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                // Test started but not finished. Media is paused first, and the quit dialog
                // resumes it if it is dismissed.
                if (listAnswer.size() > 0 && !isFinishTest) {
                    pauseMedia();
                    showConfirmToSaveTest(TYPE_BACK_NOT_FINISH);
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_quit_test).convertToJson(), rootActivity);
                } else if (isFinishTest) {
                    if (!isSavedTest) {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_save_test_before_out).convertToJson(), rootActivity);
                        showConfirmToSaveTest(TYPE_BACK_NOT_SAVE);
                    } else {
                        if (isUpdated) {
                            showConfirmToSaveTest(TYPE_BACK_UPDATE);
                        } else {
                            if (!ShareUtils.getIsRateApp(rootActivity)) {
                                DialogRateApp app = new DialogRateApp();
                                app.setCancelable(true);
                                app.show(rootActivity.getSupportFragmentManager(), "");
                            }

                            rootActivity.showFullAds();
                            rootActivity.popBackStrack();
                        }
                    }

                } else {
                    // Nothing answered yet, so the test the server created in loadDataApi is
                    // deleted before leaving.
                    removeTest();
                    rootActivity.popBackStrack();
                }
                // Returns false on every path. Leaving the screen is done here with popBackStrack
                // rather than by the caller.
                return false;
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgBack:
                        rootActivity.getOnBackPress().onBackPress();
                        break;
                    // Cancels a re-answer. The recorder stops without copying anything onto
                    // currentAnwser, so the answer keeps its old file. For a part 2 question, the
                    // video area, list and start button that reAnswer hid come back.
                    case R.id.imgStopRecord:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.reanswer_ui_click_close).convertToJson(), rootActivity);
                        TestConversationModel testConversationModel = getQuestionFromId(listSentence, currentAnwser);
                        if (testConversationModel.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            rlDisplay.setVisibility(View.VISIBLE);
                            lvAnswer.setVisibility(View.VISIBLE);
                            lnCueCard.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                        }
                        stopRecording();
                        break;
                    // Save button. A first save asks for confirmation, a saved test changed by
                    // re-answers asks to update, and a saved unchanged test only shows a toast.
                    case R.id.btnAction:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_img_save_test).convertToJson(), rootActivity);
                        if (!isSavedTest) {
                            onPauseClick();
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_save_test).convertToJson(), rootActivity);
                            showConfirmToSaveTest(TYPE_CONFIRM_SAVE);
                        } else {
                            if (isUpdated) {
                                showConfirmToSaveTest(TYPE_UPDATE);
                            } else {
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noChange));
                            }
                        }
                        break;
                    // Opens the same service-pack dialog as imgSubmit, but its share-or-order
                    // callback does nothing here. So this button never triggers a save or an
                    // update.
                    case R.id.btnGetFeedback:
                        ChoseServicePackNoTargetDialog.newInstant(testOption, listSentence, testId, orderCallBack, getNeedSubmit(), new InteractShareAndOrderDialog() {
                            @Override
                            public void onShareOrOrder() {
                            }
                        }).show(rootActivity.getSupportFragmentManager(), "");
                        break;
                    // Retry restarts the thread created by dowloadData. Before loading starts that
                    // thread is null and the click does nothing.
                    case R.id.btnTryAgain:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_download_re_try_click).convertToJson(), rootActivity);
                        if (downloadThread != null) {
                            lnError.setVisibility(View.GONE);
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_re_download_file).convertToJson(), rootActivity);
                            downloadThread.reloadFile();
                        }
                        break;
                    // Before the test ends, this starts the video that prepareFirstQuestion left
                    // paused. After the test it starts review from sentence 0 with isReview set,
                    // so each completion plays the stored answers instead of recording.
                    case R.id.imgStartOrReview:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_play_video).convertToJson(), rootActivity);
                        if (!isFinishTest) {
                            HomeActivity.sendFirebaseLog("TEST_EMULATOR_START_TEST", "" + testId);
                            mediaPlayer.start();
                            isPlayingVideo = true;
                            imgStartOrReview.setVisibility(View.GONE);

                            // Per-user marker: 0 becomes 1 on the first start, and onFinishTest
                            // sets it to 2. While it is below 2, each start adds one to the
                            // not-done count that showConfirmTakeSurvey tests. Example: a user who
                            // starts twice without finishing has count 2.
                            if (ShareUtils.getCheckDoTest(rootActivity, userModel.getUserId()) == 0) {
                                ShareUtils.saveCheckDoTest(rootActivity, 1, userModel.getUserId());
                            }

                            if (ShareUtils.getCheckDoTest(rootActivity, userModel.getUserId()) < 2) {
                                int countNotDoneTest = ShareUtils.getCountNotDoneTest(rootActivity, userModel.getUserId()) + 1;
                                ShareUtils.saveCountNotDoneTest(rootActivity, countNotDoneTest, userModel.getUserId());
                            }

                        } else {
                            isPlayingTest = true;
                            isReview = true;
                            setting.setCurentConversation(0);
                            playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                            imgStartOrReview.setVisibility(View.GONE);
                            answerAdapter.stopCurrentAnswer();
                        }
                        break;
                    // Resumes whichever player was paused. It also stops any answer the list
                    // adapter is playing, so the two do not sound together.
                    case R.id.imgRePlay:
                        lnReplayAndReStart.setVisibility(View.GONE);
                        resumeMedia();
                        isPlayingTest = true;
                        answerAdapter.stopCurrentAnswer();
                        break;
                    // Ignored while offline. A test can be shared once. The share dialog's success
                    // callback sets isSharedTest, and after that only a toast shows.
                    case R.id.imgShare:
                        if (!Utils.isOnline(rootActivity))
                            return;
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_img_share).convertToJson(), rootActivity);
                        if (!isSharedTest) {
                            onPauseClick();
                            showShareDialog();
                        } else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToShare));
                        }
                        break;
                    case R.id.imgPause:
                        onPauseClick();
                        break;
                    // Restarts review from the first sentence with the answer counter at 0. A
                    // question with repeats therefore plays from its first answer again.
                    case R.id.imgRestartTest:
                        isReview = true;
                        isPlayingTest = true;
                        lnUserAvatar.setVisibility(View.GONE);
                        setting.setCurentConversation(0);
                        setting.setCountForPlayAnswer(0);
                        playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                        imgStartOrReview.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.GONE);
                        answerAdapter.stopCurrentAnswer();
                        break;
                    // Tapping the video, or the avatar below, shows the pause button for a second
                    // while a test or review plays.
                    case R.id.sfvDisplay:
                        showPauseButton();
                        break;
                    // startRecording creates logFinishRecord, and the first tap writes it and
                    // clears it, so it is written at most once per recording. An answer ended by
                    // the time limit never writes it.
                    case R.id.btnFinish:
                        if (logFinishRecord != null) {
                            LogUtils.writeToFileLog(logFinishRecord.convertToJson(), rootActivity);
                            logFinishRecord = null;
                        }
                        hideImage();
                        onFinishAnswer();
                        break;
                    // A repeat stores what was said so far as a repeat row and replays the
                    // question. The first repeat plays the first video again. The second plays the
                    // repeat video if downloadRepeatVideo finished, otherwise the first video.
                    case R.id.btnRepeat:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_btn_repeat).convertToJson(), rootActivity);
                        tvAnswerEmpty.setVisibility(View.GONE);
                        countOfRepeat++;
                        isRepeat = true;
                        onRepeatedQuestion();
                        if (countOfRepeat < 2) {
                            playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                        } else {
                            String url = "";
                            if (!listSentence.get(setting.getCurentConversation()).isLoadedRepeatVideo()) {
                                url = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                            } else {
                                url = Utils.getRepeatVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                            }
                            playVideo(url);
                        }
                        break;
                    // Order button. It is ignored while offline and after an order was placed. The
                    // dialog's share-or-order callback saves or updates the test first, so the
                    // order refers to stored data.
                    case R.id.imgSubmit:
                        if (!Utils.isOnline(rootActivity))
                            return;
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_img_order_service).convertToJson(), rootActivity);
                        if (!isSendOrder) {
                            onPauseClick();
                            ChoseServicePackNoTargetDialog.newInstant(testOption, listSentence, testId, orderCallBack, getNeedSubmit(), new InteractShareAndOrderDialog() {
                                @Override
                                public void onShareOrOrder() {
                                    saveOrUpdateTestWhenShareOrOrder();
                                }
                            }).show(rootActivity.getSupportFragmentManager(), "");
                        } else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToCreateOrder));
                        }
                        break;
                    // Lets the user start before every file has downloaded. The loading panel
                    // hides, sentence 0 is prepared and the downloads go on. If a later video is
                    // still missing, playVideo shows the loading panel again and waits for it.
                    case R.id.btnRuninBackground:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_start_now).convertToJson(), rootActivity);
                        HomeActivity.sendFirebaseLog("TEST_EMULATOR_RUN_BACKGROUND", "" + testId);
                        isRunInBackground = true;
                        lnLoadingData.setVisibility(View.GONE);
                        setting.setCurentConversation(0);
                        prepareFirstQuestion(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                        imgStartOrReview.setVisibility(View.VISIBLE);
                        break;
                    case R.id.lnUserAvatar:
                        showPauseButton();
                        break;
                }
            }
        };
        btnTryAgain.setOnClickListener(clickListener);
        btnGetFeedback.setOnClickListener(clickListener);
        imgStopRecord.setOnClickListener(clickListener);
        imgSave.setOnClickListener(clickListener);
        imgSubmit.setOnClickListener(clickListener);
        btnFinish.setOnClickListener(clickListener);
        btnRepeat.setOnClickListener(clickListener);
        btnRunInBackGround.setOnClickListener(clickListener);
        sfvDisplay.setOnClickListener(clickListener);
        lnUserAvatar.setOnClickListener(clickListener);
        imgStartOrReview.setOnClickListener(clickListener);
        imgShare.setOnClickListener(clickListener);
        imgPause.setOnClickListener(clickListener);
        imgReStart.setOnClickListener(clickListener);
        imgRePlay.setOnClickListener(clickListener);
        imgBack.setOnClickListener(clickListener);
        btnAction.setOnClickListener(clickListener);

        // Keeps sfHolder on the live surface, or null once it is destroyed. playVideo and
        // prepareFirstQuestion give it to each new MediaPlayer.
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                sfHolder = holder;
                // Normal case: attach the prepared player, then start and pause it at once so the
                // first frame shows without playback.
                if (!isResumingPlayer) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDisplay(sfHolder);
                            mediaPlayer.start();
                            mediaPlayer.pause();
                            isPlayingVideo = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Deferred resume from onResume: replay the saved video path now that a
                    // surface exists.
                    playVideo(setting.getCurrentVideoPath());
                    isPlayingVideo = true;
                    isResumingPlayer = false;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                sfHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                sfHolder = null;
            }
        });

    }

    /**
     * Callbacks from the answer rows: view tips, re-answer, play an answer and open the question
     * image. The tip and image lookups use getTestConverSationFromQuestionID, which returns null
     * for an unknown id.
     */
    InteractHomeWorkFragment interactTest = new InteractHomeWorkFragment() {
        @Override
        public void onViewTips(AnswerModel answer) {
            TestConversationModel conversationModel = getTestConverSationFromQuestionID(answer.getQuestionId());
            TipsDialog.newInstant(conversationModel).show(rootActivity.getSupportFragmentManager(), "");
            HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_VIEW_TIP", answer.getQuestionId());
        }

        @Override
        public void onReAnswer(AnswerModel answer) {
            HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_REANSWER", "" + answer.getQuestionId());
            if (!isSendOrder && !isSharedTest) {
                if (!isReview) {
                    reAnswer(answer);
                } else {
                    onPauseClick();
                    ConfirmDialog.NewInstanst(rootActivity.getString(R.string.testIsReviewing), new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            isReview = false;
                            setting.setCurentConversation(0);
                            String url = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                            prepareFirstQuestion(url);
                            lnUserAvatar.setVisibility(View.GONE);
                            lnReplayAndReStart.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            reAnswer(answer);
                        }

                        @Override
                        public void onCancelClick() {
                            onReplayClick();
                        }
                    }).show(rootActivity.getSupportFragmentManager(), "");

                }
            } else {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noreanswerwhenorder));
            }

        }

        @Override
        public void onPlayAudio(AnswerModel answer) {
            if (isReview) {
                onPauseClick();
            }
        }

        @Override
        public void onImageClick(AnswerModel answer) {
            TestConversationModel conversationModel = getTestConverSationFromQuestionID(answer.getQuestionId());
            ImageDialog.newInstant(conversationModel).show(rootActivity.getSupportFragmentManager(), "");

        }
    };

    /**
     * Progress callbacks from DownloadFileThread. Each one switches to the UI thread before
     * touching views or the log fields.
     */
    InteractLoadingDataNew interactLoadData = new InteractLoadingDataNew() {
        @Override
        public void onUpdateProgress(String progressText, final int percent, int curentFileIndex) {
            Log.e("progress", "______" + percent);
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        tvProgress.setText(progressText);
                        tvPercent.setText(percent + "%");
                        prProgress.setProgress(percent);
                        // Once the file index reaches 5, the run-in-background panel appears, but
                        // not while playback already waits on a missing file and only once per
                        // download.
                        if (curentFileIndex >= 5 && !isWaitForLoading && !isSentLogRunInBackGround) {
                            HomeActivity.sendFirebaseLog("TEST_EMULATOR_SHOW_RUN_BACKGROUND", "" + testId);
                            isSentLogRunInBackGround = true;
                            lnRunInBackground.setVisibility(View.VISIBLE);
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_show_start_now).convertToJson(), rootActivity);
                        }
                        // Writes one log per file. When the index passes the last one seen, the
                        // previous file's entry is written and a new entry opened. The index
                        // starts at 1, so file 3 takes its path from listNewFile position 2.
                        // Example: indexes 1, 1, 2 open file 1's entry, ignore the repeat, then
                        // write it and open file 2's.
                        if (curentFileIndex > lastLoggedFileIndex) {
                            if (lastLoggedFileIndex > 0) {
                                if (logDownloadFileComplete != null) {
                                    LogUtils.writeToFileLog(logDownloadFileComplete.convertToJson(), rootActivity);
                                }
                            }
                            logDownloadFileComplete = new LogApiModel(LogActionName.test_emulator_download_file);
                            logDownloadFileComplete.addData("file_index", "" + curentFileIndex);
                            if (curentFileIndex - 1 < listNewFile.size()) {
                                logDownloadFileComplete.addData("file_path", listNewFile.get(curentFileIndex - 1).getPath());
                            }
                            lastLoggedFileIndex = curentFileIndex;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFinishLoadData() {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnLoadingData.setVisibility(View.GONE);
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_finished_load_data).convertToJson(), rootActivity);
                    if (!isRunInBackground) {
                        imgStartOrReview.setVisibility(View.VISIBLE);
                        setting.setCurentConversation(0);
                        String url = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        prepareFirstQuestion(url);
                    }
                    if (isWaitForLoading) {
                        String url = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_prepare_question_again).convertToJson(), rootActivity);
                        prepareFirstQuestion(url);
                        imgStartOrReview.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onDownloadFail(final FileModel fileModel, final int curentFileIndex) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogApiModel logDownloadFileFail = new LogApiModel(LogActionName.test_emulator_download_file_fail);
                    logDownloadFileFail.addData("file_index", "" + curentFileIndex);
                    logDownloadFileFail.addData("file_path", fileModel.getPath());
                    LogUtils.writeToFileLog(logDownloadFileFail.convertToJson(), rootActivity);
                    isHaveFailDownload = true;
                    File file = new File(TestConversationModel.getPlayBufferVideoUrl(fileModel.getPath(), rootActivity));
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!isRunInBackground || isWaitForLoading) {
                        lnError.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Highest download file index onUpdateProgress has seen. It starts at 0, so no log is written
     * before the first file.
     */
    int lastLoggedFileIndex = 0;

    /**
     * Linear, case-insensitive search by question id. It keeps the last match and returns null
     * when none matches. The click handler, reAnswer and onFinishAnswer use the result directly.
     */
    TestConversationModel getQuestionFromId(List<TestConversationModel> list, AnswerModel anwser) {
        TestConversationModel testConversationModel = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getQuestionId().equalsIgnoreCase(anwser.getQuestionId())) {
                testConversationModel = list.get(i);
            }
        }
        return testConversationModel;
    }

    /**
     * Acts only while a test or review is playing. It pauses media, hides the pause button and
     * shows replay and restart in its place.
     */
    void onPauseClick() {
        if (isPlayingTest) {
            pauseMedia();
            isPlayingTest = false;
            imgPause.setVisibility(View.GONE);
            lnReplayAndReStart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the review dialog's cancel: hides replay and restart and resumes whichever player
     * was paused.
     */
    void onReplayClick() {
        lnReplayAndReStart.setVisibility(View.GONE);
        resumeMedia();
        isPlayingTest = true;
    }

    /**
     * Share dialog. On success the test is marked shared, and in local-only mode the stored row is
     * updated as well. When the dialog shares or orders, saveOrUpdateTestWhenShareOrOrder saves or
     * updates the test first.
     */
    void showShareDialog() {
        ShareDialog shareDialog = ShareDialog.newInstant(new InteractShareDialog() {
            @Override
            public void onShareSuccess() {
                isSharedTest = true;
                if (currentTest != null) {
                    if (!ShareUtils.getFinishSynData(rootActivity, false)) {
                        currentTest.setIsShared(1);
                        updateTestInDbLocal();
                    }
                }
            }
        }, listSentence, testId, getNeedSubmit(), new InteractShareAndOrderDialog() {
            @Override
            public void onShareOrOrder() {
                saveOrUpdateTestWhenShareOrOrder();
            }
        });
        shareDialog.show(rootActivity.getSupportFragmentManager(), "");
    }

    /**
     * Starts re-recording an existing answer. Finish later runs onFinishAnswer's re-answer branch,
     * which copies the new file, duration text and seconds onto this same answer object.
     */
    void reAnswer(AnswerModel answer) {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_reanswer_ui).convertToJson(), rootActivity);
        imgStopRecord.setVisibility(View.VISIBLE);
        isReAnswer = true;
        currentAnwser = answer;
        TestConversationModel testConversationModel = getQuestionFromId(listSentence, currentAnwser);
        // For a part 2 answer the cue card fills the screen while re-recording, and the video area
        // and start button are hidden.
        if (testConversationModel.getTestComponent() == UrlHelper.OPTION_PART2) {
            lnCueCard.setVisibility(View.VISIBLE);
            tvCueCard.setText(testConversationModel.getCueCard());
            tvContent.setText(testConversationModel.getQuestionText());
            imgStartOrReview.setVisibility(View.GONE);
            rlDisplay.setVisibility(View.GONE);
        }
        startRecording(getQuestionFromId(listSentence, answer), true, answer);
    }

    /**
     * Dialog kinds for showConfirmToSaveTest. Each kind picks the message and what OK and Cancel
     * do. TYPE_JUST_FINISH and TYPE_UPDATE's cancel do nothing.
     */
    final int TYPE_JUST_FINISH = 1;
    final int TYPE_CONFIRM_SAVE = 2;
    final int TYPE_BACK_NOT_SAVE = 3;
    final int TYPE_UPDATE = 4;
    final int TYPE_BACK_UPDATE = 5;
    final int TYPE_BACK_NOT_FINISH = 6;

    /**
     * Builds one confirmation dialog. OK saves, updates, or for a quit deletes the server test,
     * clears the buffer, leaves and may offer the survey. Cancel on a back prompt clears the
     * buffer and leaves without saving, so the unsaved recordings are lost.
     */
    void showConfirmToSaveTest(final int type) {
        String message = "";
        switch (type) {
            case TYPE_JUST_FINISH:
                message = rootActivity.getString(R.string.confirmFinishTest);
                break;
            case TYPE_CONFIRM_SAVE:
                message = rootActivity.getString(R.string.confirmSave);
                break;
            case TYPE_BACK_NOT_SAVE:
                message = rootActivity.getString(R.string.confirmSaveToBack);
                break;
            case TYPE_BACK_UPDATE:
                message = rootActivity.getString(R.string.confirmSaveChangeForBack);
                break;
            case TYPE_UPDATE:
                message = rootActivity.getString(R.string.confirmSaveChange);
                break;
            case TYPE_BACK_NOT_FINISH:
                message = rootActivity.getString(R.string.quitButNotFinished);
                break;
        }

        InteractConfirmDialog confirmCallback = new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                switch (type) {
                    case TYPE_JUST_FINISH:
                        break;
                    case TYPE_CONFIRM_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_save).convertToJson(), rootActivity);
                        saveTheTest(true);
                        break;
                    case TYPE_BACK_NOT_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_before_out_click_save).convertToJson(), rootActivity);
                        saveTheTest(true);
                        break;
                    case TYPE_BACK_UPDATE:
                        updateTest(true);
                        break;
                    case TYPE_UPDATE:
                        updateTest(true);
                        break;
                    case TYPE_BACK_NOT_FINISH:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_quite_test_click_ok).convertToJson(), rootActivity);
                        removeTest();
                        Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
                        rootActivity.popBackStrack();
                        rootActivity.showFullAds();
                        showConfirmTakeSurvey();
                        break;
                }
            }

            @Override
            public void onCancelClick() {
                switch (type) {
                    case TYPE_JUST_FINISH:
                        break;
                    case TYPE_CONFIRM_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_cancel).convertToJson(), rootActivity);
                        break;
                    case TYPE_BACK_NOT_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_before_out_click_cancel).convertToJson(), rootActivity);
                        Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
                        rootActivity.showFullAds();
                        rootActivity.popBackStrack();
                        break;
                    case TYPE_BACK_UPDATE:
                        rootActivity.showFullAds();
                        Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
                        rootActivity.popBackStrack();
                        break;
                    case TYPE_UPDATE:
                        break;
                    case TYPE_BACK_NOT_FINISH:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_quit_test_click_cancel).convertToJson(), rootActivity);
                        break;
                }
            }
        };

        // Only the quit prompt resumes media when dismissed, because the back handler paused it.
        // The save prompts use a separate dialog class with no dismiss callback.
        if (type == TYPE_BACK_NOT_FINISH) {
            ConfirmDialog.NewInstanst(message, confirmCallback, new OnDismissCallback() {
                @Override
                public void onDismiss() {
                    resumeMedia();
                }
            }).show(rootActivity.getSupportFragmentManager(), "");
        } else {
            ConfirmSaveDialog.NewInstanst(message, confirmCallback).show(rootActivity.getSupportFragmentManager(), "");
        }

    }

    /**
     * Offers the survey only when all four hold: it is switched on, the user has not answered it,
     * the test was started but never finished (marker 1), and the not-done count is odd. Example:
     * a first quit with count 1 shows it; a second quit with count 2 does not.
     */
    void showConfirmTakeSurvey() {
        if (ShareUtils.getShowSurveyFinishTest(rootActivity) == 1
                && ShareUtils.getStatusSurveyFinishTest(rootActivity, userModel.getUserId()) == 0
                && ShareUtils.getCountNotDoneTest(rootActivity, userModel.getUserId()) % 2 == 1
                && ShareUtils.getCheckDoTest(rootActivity, userModel.getUserId()) == 1) {
            ConfirmDialog surveyTest = ConfirmDialog.NewInstanst(rootActivity.getString(R.string.show_survey_not_finish_test), new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_survey_click_give_feedback).convertToJson(), rootActivity);
                    SurveyNotFinishTestDialog surveyNotFinishTestDialog =
                            SurveyNotFinishTestDialog.newInstant(APIHelper.getNotFinishSurvey(ShareUtils.getAccesToken(rootActivity)));
                    surveyNotFinishTestDialog.show(rootActivity.getSupportFragmentManager(), "");
                }

                @Override
                public void onCancelClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_survey_click_later).convertToJson(), rootActivity);
                }
            });
            surveyTest.setDataText("Take survey", "Later", "Thank you!");
            surveyTest.setCancelable(true);
            surveyTest.show(rootActivity.getSupportFragmentManager(), "");
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_survey).convertToJson(), rootActivity);
        }
    }

    /**
     * Runs before a share or an order. It marks the test submitted, then saves it if it was never
     * saved, and pushes re-answers if there are any.
     */
    void saveOrUpdateTestWhenShareOrOrder() {
        isSubmitedTest = true;
        if (!isSavedTest) {
            saveTheTest(false);
        }
        if (isUpdated) {
            updateTest(false);
        }
    }

    /**
     * Pushes re-answers. In local-only mode the changed files move and the stored row is rewritten
     * at once. In server mode, while still unsubmitted, files move only after the update succeeds.
     * Otherwise only the files move.
     */
    void updateTest(final Boolean isShowMess) {
        final List<TestConversationModel> listSentenceUpdate = new ArrayList<>();
        int duration = 0;
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel questionModel = listSentence.get(i);
            for (int j = 0; j < questionModel.getListAnswer().size(); j++) {
                // A sentence is added once for each updated answer, so it can appear twice.
                // tranfferUpdatedFile copes with that because it clears each answer's updated flag
                // as it moves the file. The duration adds up every answer, changed or not.
                if (questionModel.getListAnswer().get(j).getUpdated()) {
                    listSentenceUpdate.add(listSentence.get(i));
                }
                duration += questionModel.getListAnswer().get(j).getTimeDuration();
            }
        }
        if (!ShareUtils.getFinishSynData(rootActivity, false)) {
            tranfferUpdatedFile(listSentenceUpdate);
            updateTestInDbLocal();
            if (isShowMess) {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
            }
            isUpdated = false;
        } else {
            if (getNeedSubmit()) {
                rootActivity.showLoading();
                InteractTestDataPre interactTestDataPre = new InteractTestDataPre() {

                    @Override
                    public void onSubmitFail() {
                        rootActivity.hideLoading();
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestFail));
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSubmitSucess() {
                        rootActivity.hideLoading();
                        isUpdated = false;
                        tranfferUpdatedFile(listSentenceUpdate);
                        if (isShowMess) {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
                        }
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnAction.setVisibility(View.GONE);
                                if (!isSendOrder) {
                                    showBTNFeedBack();
                                }
                            }
                        });
                    }
                };
                TestDataPre.updateTestToSever(testId, listSentenceUpdate, rootActivity, interactTestDataPre, duration);
            } else {
                tranfferUpdatedFile(listSentenceUpdate);
                if (isShowMess) {
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
                }
                isUpdated = false;
            }
        }
    }

    /**
     * Moves each re-recorded answer from the buffer into the test folder, replacing any older
     * copy, and points the answer at it. Example with testId 42:
     * .../buffer/audio/7_round_0_<millis>.mp3 becomes
     * .../test_answers/test_42/7_round_0_<millis>.mp3. An answer whose buffer file is gone keeps
     * its updated flag.
     */
    void tranfferUpdatedFile(List<TestConversationModel> listSentenceUpdate) {
        for (int i = 0; i < listSentenceUpdate.size(); i++) {
            TestConversationModel questionModel = listSentenceUpdate.get(i);
            for (int j = 0; j < questionModel.getListAnswer().size(); j++) {
                AnswerModel answerModel = questionModel.getListAnswer().get(j);
                if (answerModel.getUpdated()) {
                    File file = new File(answerModel.getAnswerUrl());
                    if (file.exists()) {
                        String newAnswerPath = answerModel.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testId);
                        File newFile = new File(newAnswerPath);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        coppyFile(answerModel.getAnswerUrl(), newAnswerPath);
                        file.delete();
                        answerModel.setAnswerUrl(newAnswerPath);
                        answerModel.setUpdated(false);
                    }
                }
            }
        }
    }

    /**
     * Rewrites the stored row's JSON content from listSentence. currentTest must already exist
     * from inserTestToDbLocal. Nothing is written if the database file is missing.
     */
    void updateTestInDbLocal() {
        currentTest.setContent(TestModel.getJsonStringFromList(listSentence, testId));
        String dbPath = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
        File dbFile = new File(dbPath);
        if (dbFile.exists()) {
            rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(currentTest);
        }
    }

    /**
     * Builds and inserts the local test row: type, shared flag, status when ordered, a title for
     * types 1 to 5, JSON content, a dd-MM-yyyy date and the user id. Other types get no title. If
     * the database file is missing, nothing is inserted and localTestId stays 0.
     */
    void inserTestToDbLocal() {
        currentTest = new TestModel();
        currentTest.setType(testOption);
        if (isSharedTest) {
            currentTest.setIsShared(1);
        } else {
            currentTest.setIsShared(0);
        }
        if (isSendOrder) {
            currentTest.setStatus(6);
        }
        switch (currentTest.getType()) {
            case 1:
                currentTest.setTitle("Practice Part I");
                break;
            case 2:
                currentTest.setTitle("Practice Part II");
                break;
            case 3:
                currentTest.setTitle("Practice Part III");
                break;
            case 4:
                currentTest.setTitle("Practice Part II And III");
                break;
            case 5:
                currentTest.setTitle("Practice Full Test");
                break;
        }
        currentTest.setContent(TestModel.getJsonStringFromList(listSentence, testId));
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(today);
        currentTest.setDate(currentDate);
        UserModel userModel = new UserModel();
        userModel.getDataFromShare(rootActivity);
        currentTest.setUserId(userModel.getUserId());
        String dbPath = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
        File dbFile = new File(dbPath);
        if (dbFile.exists()) {
            localTestId = rootActivity.getMyDbHelperV2().getTestHelperV2().insertTest(currentTest);
            currentTest.setId(localTestId);
        }
    }

    /**
     * Row id returned by the local insert. It is also set on currentTest so later updates hit the
     * same row.
     */
    long localTestId;

    /**
     * Saves the finished test. In both modes, videos and answers are first copied out of the
     * buffer and file usage is recorded. Local-only mode then inserts a database row; server mode
     * submits the homework while still unsubmitted. Afterwards, for eligible users, an action code
     * is reported on a background thread.
     */
    void saveTheTest(final Boolean isShowMess) {
        //1.save test in device and db local
        //2.Send test

        if (!ShareUtils.getFinishSynData(rootActivity, false)) {
            tranferFileFromBuffer("" + testId);
            updateFileManager();
            inserTestToDbLocal();
            if (isShowMess) {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveSucess));
            }
            isSavedTest = true;
        } else {
            tranferFileFromBuffer("" + testId);
            updateFileManager();
            // After a successful submit the save and back buttons hide, the feedback button may
            // show, other screens are told, and the homework model gets the test id. Its status
            // moves from 0 to 1 and from -2 to -1; other statuses stay.
            if (getNeedSubmit()) {
                rootActivity.showLoading();
                InteractTestDataPre interactTestDataPre = new InteractTestDataPre() {
                    @Override
                    public void onStart() {
                        rootActivity.showLoading();
                    }

                    @Override
                    public void onSubmitFail() {
                        rootActivity.hideLoading();
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveTestFail));
                    }

                    @Override
                    public void onSubmitSucess() {
                        try {
                            rootActivity.hideLoading();
                            isSavedTest = true;
                            imgBack.setVisibility(View.GONE);
                            btnAction.setVisibility(View.GONE);
                            if (!isSendOrder) {
                                showBTNFeedBack();
                            }
                            if (isShowMess) {
                                if (!userModel.checkExeperimentUser()) {
                                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveSucess));
                                } else {
                                    if (Utils.checkShowCorrectingService(rootActivity, userModel)) {
                                        showConfirmGetFeedBack();
                                    }
                                }
                            }
                            if (rootActivity.getInteractSimulatorFragment() != null) {
                                rootActivity.getInteractSimulatorFragment().onSubmitedTest();
                            }
                            Calendar calendar = Calendar.getInstance();
                            Date now = calendar.getTime();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            String currentDate = simpleDateFormat.format(now);
                            ShareUtils.saveLastCompletedMissionDay(rootActivity, currentDate, userModel.getUserId());
                            if (rootActivity.getInteractDailySpeaking() != null) {
                                rootActivity.getInteractDailySpeaking().onFinishTest(homeWorkModel);
                            }

                            rootActivity.getHomeworkDetailCallback().showHeader();
                            homeWorkModel.setTestID(testId + "");
                            if (homeWorkModel.getStatus() == 0) {
                                homeWorkModel.setStatus(1);
                            }
                            if (homeWorkModel.getStatus() == -2) {
                                homeWorkModel.setStatus(-1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                TestDataPre.submitHomework(testId, listSentence, rootActivity, interactTestDataPre, homeWorkModel);
            } else {
                // Already submitted, so nothing is sent and the test only counts as saved.
                isSavedTest = true;
            }

        }
        // action code reported for the finished test option
        int call_action = 0;
        switch (testOption) {
            case 1:
                int longAnswerCount = 0;
                // For option 1, a code is reported only when at least 9 rows lasted 15 seconds or
                // more. Example: 10 answers of which 8 reach 15 seconds leave call_action at 0, so
                // no request is made.
                for (int i = 0; i < listAnswer.size(); i++) {
                    if (listAnswer.get(i).getTimeDuration() >= 15) {
                        longAnswerCount++;
                    }
                }
                if (longAnswerCount >= 9) {
                    call_action = 11;
                }
                break;
            case 2:
                call_action = 12;
                break;
            case 3:
                call_action = 13;
                break;
            case 4:
                call_action = 14;
                break;
            case 5:
                call_action = 15;
                break;
            case 6:
                call_action = 11;
                break;
        }
        // The reported duration adds up every answer of every sentence, repeat rows included.
        if (Utils.isCallExp(rootActivity, userModel)) {
            if (call_action != 0) {
                int duration = 0;
                for (int i = 0; i < listSentence.size(); i++) {
                    for (int j = 0; j < listSentence.get(i).getListAnswer().size(); j++) {
                        duration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
                    }
                }
                final int finalCall_action = call_action;
                final int finalDuration = duration;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FormBody formBody = new FormBody.Builder()
                                .add("email", userModel.getEmail())
                                .add("token", ShareUtils.getAccesToken(rootActivity))
                                .add("action", "" + finalCall_action)
                                .add("testID", "" + testId)
                                .add("user", "ic_landing")
                                .add("pass", "YOUR_API_PASSWORD")
                                .add("duration", finalDuration + "")
                                .build();
                        Callback callback = new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                rootActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootActivity.showErrorDialog();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                final String data = "" + response.body().string();
                                Log.e("fail", "___Succes " + data);
                                rootActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(data);
                                            Utils.showShortToast(rootActivity, object.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        };
                        ConnectUtils.connectApi(formBody, "https://exp.api.example/api/v1/exp", callback);
                    }
                }).start();

            }
        }
    }

    /**
     * Only sentences with three answers used their repeat video, so only those repeat videos are
     * sorted into new or already saved. Every path in listNewFile is then inserted into the file
     * table, and every path in listOldFile is updated with the value 1.
     */
    void updateFileManager() {
        List<ManageFileModel> listInsertToDB = new ArrayList<>();
        List<ManageFileModel> listUpdateToDb = new ArrayList<>();
        for (int i = 0; i < listSentence.size(); i++) {
            if (listSentence.get(i).getListAnswer().size() == 3) {
                if (!Utils.checkSavedFileExist(listSentence.get(i).getRepeatedVideo(), rootActivity)) {
                    listOldFile.add(new FileModel(listSentence.get(i).getRepeatedVideo()));
                } else {
                    listNewFile.add(new FileModel(listSentence.get(i).getRepeatedVideo()));
                }
            }
        }

        for (int i = 0; i < listNewFile.size(); i++) {
            ManageFileModel manageFileModel = new ManageFileModel();
            manageFileModel.setVideoUrl(listNewFile.get(i).getPath());
            listInsertToDB.add(manageFileModel);
        }
        for (int i = 0; i < listOldFile.size(); i++) {
            ManageFileModel manageFileModel = new ManageFileModel();
            manageFileModel.setVideoUrl(listOldFile.get(i).getPath());
            listUpdateToDb.add(manageFileModel);
        }

        if (listInsertToDB.size() > 0) {
            rootActivity.getMyDbHelperV2().getManageFileHelper().insertListFile(listInsertToDB);
        }
        if (listUpdateToDb.size() > 0) {
            rootActivity.getMyDbHelperV2().getManageFileHelper().updateListFile(listUpdateToDb, 1);
        }

    }

    /**
     * Copies what the test needs out of the buffer, then empties it: first videos not yet saved,
     * the repeat video of sentences with three answers, and every answer audio, rewriting each
     * answer path. Paths already in the test folder are unchanged by the replace, so saving twice
     * copies nothing. An exception stops the loop before the buffer is cleared.
     */
    void tranferFileFromBuffer(String testId) {
        try {
            Utils.checkAndCreateFolder(TestConversationModel.getSaveAudioForder(rootActivity) + "/test_" + testId + "/");
            Utils.checkAndCreateFolder(TestConversationModel.getSaveVideoForder(rootActivity));
            for (int i = 0; i < listSentence.size(); i++) {
                // copy first video
                TestConversationModel questionModel = listSentence.get(i);
                if (!questionModel.isFirstFileExist()) {
                    String firstVideoBufferPath = TestConversationModel.getPlayBufferVideoUrl(questionModel.getVideoUrl(), rootActivity);
                    String firstVideoSavePath = TestConversationModel.getPlaySavedVideoUrl(questionModel.getVideoUrl(), rootActivity);
                    coppyFile(firstVideoBufferPath, firstVideoSavePath);
                }
                if (questionModel.getListAnswer().size() == 3) {
                    if (!questionModel.isSecondFileExist()) {
                        // copy second video
                        String secondVideoBufferPath = TestConversationModel.getPlayBufferVideoUrl(questionModel.getRepeatedVideo(), rootActivity);
                        String secondVideoSavePath = TestConversationModel.getPlaySavedVideoUrl(questionModel.getRepeatedVideo(), rootActivity);
                        coppyFile(secondVideoBufferPath, secondVideoSavePath);
                    }
                }
                for (int j = 0; j < questionModel.getListAnswer().size(); j++) {
                    // copy audio answer
                    AnswerModel model = questionModel.getListAnswer().get(j);
                    String newAnswerPath = model.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testId);
                    if (!newAnswerPath.equals(model.getAnswerUrl())) {
                        coppyFile(model.getAnswerUrl(), newAnswerPath);
                    }
                    model.setAnswerUrl(newAnswerPath);
                }
            }
            Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte copy through a 1 KB buffer that overwrites the target. Errors are only printed, so a
     * failed copy leaves the caller unaware.
     */
    void coppyFile(String inputFile, String outpuFile) {
        try {
            File fromFile = new File(inputFile);
            try (InputStream in = new FileInputStream(fromFile);
                 OutputStream out = new FileOutputStream(outpuFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the pause button for one second while a test or review plays, then hides it through
     * the handler.
     */
    void showPauseButton() {
        if (isPlayingTest) {
            imgPause.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPause.setVisibility(View.GONE);
                }
            }, 1000);

        }
    }

    /**
     * Pauses whichever players exist and clears their playing flags, so onResume does not restart
     * them.
     */
    void pauseMedia() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlayingVideo = false;
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
                isPlayingAudio = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A non-null audioPlayer means an answer audio was cut off, because playAudio releases and
     * nulls the player when it finishes. That audio takes priority over the video.
     */
    void resumeMedia() {
        try {
            if (audioPlayer != null) {
                audioPlayer.start();
                isPlayingAudio = true;
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    isPlayingVideo = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Review step: advance and play the next question. Past the end, review stops and sentence 0
     * is prepared paused with the start button shown.
     */
    void playNextQuestion() {
        setting.increaseCurrConversation();
        if (setting.getCurentConversation() < listSentence.size()) {
            playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
        } else {
            isReview = false;
            isPlayingTest = false;
            setting.setCurentConversation(0);
            String url = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
            prepareFirstQuestion(url);
            lnUserAvatar.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays the current question in review: the first video, or the repeat video when isRePlay
     * is true. It does nothing when the index is already past the last sentence.
     */
    void playQuestionAgain(Boolean isRePlay) {
        if (setting.getCurentConversation() < listSentence.size()) {
            String url = "";
            if (!isRePlay) {
                url = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
            } else {
                url = Utils.getRepeatVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
            }
            playVideo(url);
        }
    }

    // play video and audio and handle file not found

    void playVideo(String url) {
        // Remembers the path for onResume, releases the previous player, and plays the file if it
        // is on disk. A missing file means its download has not finished yet: the loading panel
        // returns, and isWaitForLoading makes onFinishLoadData prepare the sentence again.
        try {
            setting.setCurrentVideoPath(url);
            Log.e("path ", "log_action play video path " + url);
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            File currentFile = new File(url);
            if (currentFile.exists()) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(rootActivity, Uri.parse(url));
                try {
                    // A failed prepare is only printed, and the code still goes on to attach the
                    // display and start.
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When sfHolder is null because the surface is gone, MediaPlayer plays the sound
                // track only.
                mediaPlayer.setDisplay(sfHolder);
                mediaPlayer.start();
                isPlayingVideo = true;
                setMediaPlayEvent(mediaPlayer);
                LogApiModel logPlayVideo = new LogApiModel(LogActionName.test_emulator_video_start);
                logPlayVideo.addData("file_path", url);
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel model = listSentence.get(setting.getCurentConversation());
                    logPlayVideo.addData("question_id", model.getQuestionId());
                    logPlayVideo.addData("file_url", model.getVideoUrl());
                    logPlayVideo.addData("repeat_file_url", model.getRepeatedVideo());
                }
                LogUtils.writeToFileLog(logPlayVideo.convertToJson(), rootActivity);
                Log.e("index", "_____path " + url);
                showImageUrl();
            } else {
                LogApiModel logDownloadFileFail = new LogApiModel(LogActionName.test_emulator_show_load_data_again);
                logDownloadFileFail.addData("file_path", url);
                logDownloadFileFail.addData("tag", "file not found");
                LogUtils.writeToFileLog(logDownloadFileFail.convertToJson(), rootActivity);
                lnLoadingData.setVisibility(View.VISIBLE);
                lnRunInBackground.setVisibility(View.GONE);
                isWaitForLoading = true;
                // A download failure seen earlier shows the retry panel once here, then the flag
                // clears.
                if(isHaveFailDownload){
                    lnError.setVisibility(View.VISIBLE);
                    isHaveFailDownload = false;
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            Log.e("path ", "log_action play videoException " + ioe.getMessage());
            Log.e("path ", "log_action play videoException " + ioe.toString());
        }
    }

    /**
     * Shows the question image for sentences that have one, except part 2 questions, which use the
     * cue card instead. The image is not hidden here; hideImage does that when Finish is pressed.
     */
    void showImageUrl() {
        try {
            TestConversationModel question = listSentence.get(setting.getCurentConversation());
            if (!question.getImageUrl().equalsIgnoreCase("") && question.getQuestionType() != UrlHelper.QUESTION_PART2) {
                lnImage.setVisibility(View.VISIBLE);
                imgQuestionImage.setVisibility(View.VISIBLE);
                Log.e("Show Imeage", "__" + question.getImageUrl());
                Glide.with(rootActivity).load(question.getImageUrl()).into(imgQuestionImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void hideImage() {
        Log.e("hide Image", "___hide image");
        lnImage.setVisibility(View.GONE);
    }

    /**
     * Like playVideo, but it starts and pauses at once to show the first frame, and it does not
     * check that the file exists. Exceptions during setup are logged with the path and message.
     */
    void prepareFirstQuestion(String url) {
        try {
            Log.e("log", "log_action prepare path " + url);
            setting.setCurrentVideoPath(url);
            Log.e("path ", "play path " + url);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(url));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            mediaPlayer.pause();
            isPlayingVideo = false;
            setMediaPlayEvent(mediaPlayer);
            Log.e("index", "_____path " + url);
        } catch (Exception ioe) {
            LogApiModel model = new LogApiModel(LogActionName.test_emulator_prepare_question_fail);
            model.addData("path", url);
            model.addData("message1", ioe.getMessage());
            model.addData("message2", ioe.toString());
            LogUtils.writeToFileLog(model.convertToJson(), rootActivity);
            ioe.printStackTrace();
        }

    }

    /**
     * Attaches the error and completion listeners. Completion drives the whole test flow.
     */
    void setMediaPlayEvent(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e("index", "_____Err   what " + what + "__ extra " + extra);
                LogApiModel logErrorVideo = new LogApiModel(LogActionName.test_emulator_video_error);
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel question = listSentence.get(setting.getCurentConversation());
                    logErrorVideo.addData("video_url", question.getVideoUrl());
                    logErrorVideo.addData("repeated_video_url", question.getRepeatedVideo());
                }
                logErrorVideo.addData("index", "" + setting.getCurentConversation());
                logErrorVideo.addData("error_code","what_"+what+"_extra_"+extra);
                LogUtils.writeToFileLog(logErrorVideo.convertToJson(), rootActivity);
                // Returning false tells MediaPlayer to call the completion listener next, so a
                // playback error moves the test on as if the video had ended.
                return false;
            }
        });

        // Decides what follows a finished video by sentence type. The index check guards against a
        // completion after the index has passed the last sentence.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlayingVideo = false;
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel questionModel = listSentence.get(setting.getCurentConversation());
                    LogApiModel model = new LogApiModel(LogActionName.test_emulator_video_complete);
                    model.addData("video_url", questionModel.getVideoUrl());
                    model.addData("repeated_video_url", questionModel.getRepeatedVideo());
                    model.addData("index", "" + setting.getCurentConversation());
                    LogUtils.writeToFileLog(model.convertToJson(), rootActivity);
                    switch (questionModel.getType()) {
                        // Introduction sentence: play the next sentence at once. During the test,
                        // also start fetching that sentence's repeat video so the second repeat
                        // can use it.
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                            setting.increaseCurrConversation();
                            if (setting.getCurentConversation() < listSentence.size()) {
                                TestConversationModel nextQuestion = listSentence.get(setting.getCurentConversation());
                                if (!isFinishTest) {
                                    if (nextQuestion.getRepeatedVideo() != null && !nextQuestion.getRepeatedVideo().equalsIgnoreCase("")) {
                                        downloadRepeatVideo(nextQuestion);
                                    }
                                }

                                playVideo(Utils.getFirstVideoUrl(nextQuestion, rootActivity));
                            }
                            break;
                        // Question sentence: during the test, recording starts; in review, the
                        // stored answers play. Part 2 instead shows the cue card and starts the
                        // note countdown, or in review moves on, because its answers are stored on
                        // the end-of-notes sentence.
                        case UrlHelper.SENTENCE_QUESTION:
                            if (questionModel.getQuestionType() != UrlHelper.QUESTION_PART2) {
                                if (!isReview) {
                                    startRecording(questionModel, false, null);
                                } else {
                                    playAnswer(listSentence.get(setting.getCurentConversation()));
                                }
                            } else {
                                if (!isReview) {
                                    lvAnswer.setVisibility(View.GONE);
                                    lnCueCard.setVisibility(View.VISIBLE);
                                    tvCueCard.setText(questionModel.getCueCard());
                                    tvContent.setText(questionModel.getQuestionText());
                                    startTakeNoteTime();
                                } else {
                                    lvAnswer.setVisibility(View.GONE);
                                    lnCueCard.setVisibility(View.VISIBLE);
                                    tvCueCard.setText(questionModel.getCueCard());
                                    tvContent.setText(questionModel.getQuestionText());
                                    playNextQuestion();
                                }
                            }
                            break;
                        // End-of-notes sentence: hide the video and record the part 2 answer,
                        // which onFinishAnswer stores on this sentence. In review its answers play
                        // instead.
                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                            if (!isReview) {
                                rlDisplay.setVisibility(View.GONE);
                                startRecording(listSentence.get(setting.getCurentConversation()), true, null);
                            } else {
                                playAnswer(listSentence.get(setting.getCurentConversation()));
                            }

                            break;
                        // End-of-test sentence: finish the test. In review this runs onFinishTest
                        // again, which skips its one-time work.
                        case UrlHelper.SENTENCE_END_OF_TEST:
                            onFinishTest();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Plays one sentence's answers in review, using setting's counter to know which answer is
     * next. Example with three answers: answer 0, first video, answer 1, repeat video, answer 2,
     * then the next sentence. When the counter reaches the answer count, the next sentence plays.
     */
    void playAnswer(TestConversationModel questionModel) {
        if (questionModel.getListAnswer().size() <= setting.getCountForPlayAnswer()) {
            playNextQuestion();
        } else {
            final AnswerModel answerModel = questionModel.getListAnswer().get(setting.getCountForPlayAnswer());
            lnUserAvatar.setVisibility(View.VISIBLE);
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_audio_start).convertToJson(), rootActivity);
            switch (questionModel.getListAnswer().size()) {
                case 1:
                    playAudio(answerModel.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            if (questionModel.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
                                lnCueCard.setVisibility(View.GONE);
                                lvAnswer.setVisibility(View.VISIBLE);
                            }
                            playNextQuestion();
                        }
                    });

                    break;
                // The checks run one after another, but the counter only changes inside the
                // completion callback. So a single call runs exactly one branch.
                case 2:
                    if (setting.getCountForPlayAnswer() == 0) {
                        playAudio(answerModel.getAnswerUrl(), new InteractMedia() {
                            @Override
                            public void onComplete() {
                                setting.setCountForPlayAnswer(1);
                                playQuestionAgain(false);
                            }
                        });
                    }
                    if (setting.getCountForPlayAnswer() == 1) {
                        playAudio(answerModel.getAnswerUrl(), new InteractMedia() {
                            @Override
                            public void onComplete() {
                                setting.setCountForPlayAnswer(0);
                                playNextQuestion();
                            }
                        });
                    }
                    break;
                case 3:
                    if (setting.getCountForPlayAnswer() == 0) {
                        playAudio(answerModel.getAnswerUrl(), new InteractMedia() {
                            @Override
                            public void onComplete() {
                                setting.setCountForPlayAnswer(1);
                                playQuestionAgain(false);
                            }
                        });
                    }
                    if (setting.getCountForPlayAnswer() == 1) {
                        playAudio(answerModel.getAnswerUrl(), new InteractMedia() {
                            @Override
                            public void onComplete() {
                                setting.setCountForPlayAnswer(2);
                                playQuestionAgain(true);
                            }
                        });
                    }
                    if (setting.getCountForPlayAnswer() == 2) {
                        playAudio(answerModel.getAnswerUrl(), new InteractMedia() {
                            @Override
                            public void onComplete() {
                                setting.setCountForPlayAnswer(0);
                                playNextQuestion();
                            }
                        });
                    }

                    break;
            }
        }
    }

    /**
     * Reuses the player after stop and reset, or creates one. On completion it is released and set
     * to null before the callback runs. Errors are only printed, and then the callback never runs.
     */
    void playAudio(String url, final InteractMedia callBack) {
        try {
            Log.e("audioPath", "audio " + url);
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
            } else {
                audioPlayer = new MediaPlayer();
            }
            audioPlayer.setDataSource(rootActivity, Uri.parse(url));
            audioPlayer.prepare();
            audioPlayer.start();
            isPlayingAudio = true;
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audioPlayer.release();
                    audioPlayer = null;
                    isPlayingAudio = false;
                    lnUserAvatar.setVisibility(View.GONE);
                    callBack.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs from Finish or when the time limit is reached. A re-answer updates its answer in place
     * and marks the test changed and unsubmitted. A normal answer adds a header row when the part
     * changes, stores the answer in both lists, stops recording, and plays the next sentence or
     * ends the test.
     */
    void onFinishAnswer() {
        try {
            tvAnswerEmpty.setVisibility(View.GONE);
            if (isReAnswer) {
                isUpdated = true;
                currentAnwser.setAnswerUrl(currentRecordFile);
                currentAnwser.setDuration(duration);
                currentAnwser.setTimeDuration(timeDuration);
                currentAnwser.setUpdated(true);
                stopRecording();
                isSubmitedTest = false;
                answerAdapter.notifyDataSetChanged();
                TestConversationModel model = getQuestionFromId(listSentence, currentAnwser);
                // Only re-answering a sentence's last answer adds to its re-answer count.
                if (currentAnwser == model.getLastAnswer()) {
                    model.inscreaseNumOfReAnswer();
                }
                if (model.getQuestionType() == UrlHelper.QUESTION_PART2) {
                    rlDisplay.setVisibility(View.VISIBLE);
                    lvAnswer.setVisibility(View.VISIBLE);
                    lnCueCard.setVisibility(View.GONE);
                    imgStartOrReview.setVisibility(View.VISIBLE);
                }

            } else {
                countTestAnswer++;
                updateTestPosition();
                TestConversationModel questionModel = listSentence.get(setting.getCurentConversation());
                // currentPart starts at -1, so the first answer always gets a "Practice Part"
                // header row above it.
                if (currentPart != questionModel.getTestComponent()) {
                    currentPart = questionModel.getTestComponent();
                    AnswerModel headerAnswer = new AnswerModel();
                    headerAnswer.setType(UrlHelper.ANSWER_HEADER);
                    headerAnswer.setTitle("Practice Part " + currentPart);
                    listAnswer.add(headerAnswer);
                }

                // The new answer copies the recorder output path, the duration text and the
                // elapsed seconds before stopRecording runs. The same object goes into listAnswer
                // and into the sentence's answer list.
                AnswerModel answerModel = new AnswerModel();
                if (questionModel.getQuestionType() == UrlHelper.QUESTION_PART2) {
                    rlDisplay.setVisibility(View.VISIBLE);
                    lvAnswer.setVisibility(View.VISIBLE);
                    lnCueCard.setVisibility(View.GONE);
                    answerModel.setType(UrlHelper.ANSWER_PART2);
                    answerModel.setCueCard(questionModel.getCueCard());
                } else {
                    answerModel.setType(UrlHelper.ANSWER_NOMAL);
                }

                answerModel.setQuestionContent(questionModel.getQuestionText());
                answerModel.setRepeatTime(countOfRepeat);
                answerModel.setAnswerUrl(currentRecordFile);
                answerModel.setDuration(duration);
                answerModel.setTimeDuration(timeDuration);
                answerModel.setTip(questionModel.getTip());
                answerModel.setQuestionId(questionModel.getQuestionId());
                answerModel.setImageUrl(questionModel.getImageUrl());
                listAnswer.add(answerModel);
                questionModel.getListAnswer().add(answerModel);
                answerAdapter.notifyDataSetChanged();
                isRepeat = false;
                countOfRepeat = 0;
                stopRecording();
                // Moving past the last sentence ends the test here, the same way an end-of-test
                // sentence would.
                setting.increaseCurrConversation();
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel nextQuestion = listSentence.get(setting.getCurentConversation());
                    if (nextQuestion.getRepeatedVideo() != null && !nextQuestion.getRepeatedVideo().equalsIgnoreCase("")) {
                        downloadRepeatVideo(nextQuestion);
                    }
                    playVideo(Utils.getFirstVideoUrl(nextQuestion, rootActivity));
                } else {
                    onFinishTest();
                    Log.e("convert json", TestModel.getJsonStringFromList(listSentence, testId));
                }
            }
        } catch (Exception e) {
            // Any exception shows its full stack trace in an error dialog, so a failure becomes
            // visible on screen.
            Utils.showShortToast(rootActivity, "exception");
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            ErrorDialog.NewInstanst(errors.toString()).show(rootActivity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Daily mission, logs, the server completion call and the short answer notice run only on the
     * first finish. The flags and buttons are reset every time, including at the end of review.
     * Homework of type test is also saved automatically.
     */
    void onFinishTest() {

        if (!isFinishTest) {
            ShareUtils.saveCheckDoTest(rootActivity, 2, userModel.getUserId());
            // The daily mission counts only while the stored daily-finish flag is 0 and this
            // option matches the stored daily option. It is then marked done and, for eligible
            // users, reported.
            if (ShareUtils.getDailyFinishTest(rootActivity, userModel.getUserId()) == 0) {
                if (("" + testOption).equalsIgnoreCase(ShareUtils.getDailyTestOption(rootActivity, userModel.getUserId()))) {
                    Utils.isShowMissonComplete = true;
                    Log.e("hao", "share = 0");
                    ShareUtils.saveDailyFinishTest(rootActivity, 1, userModel.getUserId());
                    if (Utils.isCallExp(rootActivity, userModel)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FormBody formBody = new FormBody.Builder()
                                        .add("email", userModel.getEmail())
                                        .add("token", ShareUtils.getAccesToken(rootActivity))
                                        .add("type", "1")
                                        .add("user", "ic_landing")
                                        .add("pass", "YOUR_API_PASSWORD")
                                        .build();
                                Callback callback = new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        rootActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rootActivity.showErrorDialog();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        final String data = "" + response.body().string();
                                        Log.e("fail", "___Succes " + data);
                                        rootActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject object = new JSONObject(data);
                                                    Utils.showShortToast(rootActivity, object.getString("message"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                };
                                ConnectUtils.connectApi(formBody, "https://exp.api.example/api/v1/mission", callback);
                            }
                        }).start();
                    }
                }
            }
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_finished_test).convertToJson(), rootActivity);
            checkToShowShortAnswerNotice();
            completeTest();
        }
        isReview = false;
        imgStartOrReview.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.VISIBLE);
        isFinishTest = true;
        answerAdapter.setFinishedTest(true);
        HomeActivity.sendFirebaseLog("TEST_EMULATOR_FINISH_TEST", "" + testId);
        if (homeWorkModel.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST) && !isSavedTest) {
            saveTheTest(true);
        }

    }

    /**
     * Shows the short answer notice once if any real answer after the introduction is shorter than
     * the stored minimum time. Homework of type test skips it.
     */
    void checkToShowShortAnswerNotice() {
        try {
            if (homeWorkModel.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST)) {
                return;
            }
            // Skips the introduction rows: its question count plus one for the header. Example: 3
            // introduction questions skip rows 0 to 3. Repeat rows are skipped later by matching
            // their text.
            int start = 0;
            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_PART1_2 || testOption == UrlHelper.OPTION_FULL) {
                start = listTopic.get(0).getListQuestion().size() + 1;
            }
            for (int i = start; i < listAnswer.size(); i++) {
                AnswerModel questionModel = listAnswer.get(i);
                if (questionModel.getType() != UrlHelper.ANSWER_HEADER) {
                    if (!questionModel.getQuestionContent().equalsIgnoreCase(rootActivity.getString(R.string.repeatQuestion))) {
                        if (questionModel.getTimeDuration() < ShareUtils.getMinAnswerTime(rootActivity)) {
                            ShortAnswerNotice.newInstant().show(rootActivity.getSupportFragmentManager(), "");
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores what was said before a repeat as its own row, adding a header first if the part
     * changed. It sets no elapsed seconds, and stopRecording closes that file before the video
     * replays.
     */
    void onRepeatedQuestion() {
        TestConversationModel questionModel = listSentence.get(setting.getCurentConversation());
        if (currentPart != questionModel.getTestComponent()) {
            currentPart = questionModel.getTestComponent();
            AnswerModel headerAnswer = new AnswerModel();
            headerAnswer.setType(UrlHelper.ANSWER_HEADER);
            headerAnswer.setTitle("Practice Part " + currentPart);
            listAnswer.add(headerAnswer);
        }

        AnswerModel answerModel = new AnswerModel();
        answerModel.setQuestionId(questionModel.getQuestionId());
        answerModel.setQuestionContent(rootActivity.getString(R.string.repeatQuestion));
        answerModel.setRepeatTime(countOfRepeat);
        answerModel.setAnswerUrl(currentRecordFile);
        answerModel.setDuration(duration);
        answerModel.setType(UrlHelper.ANSWER_NOMAL);
        answerModel.setImageUrl(questionModel.getImageUrl());
        listAnswer.add(answerModel);
        questionModel.getListAnswer().add(answerModel);
        answerAdapter.notifyDataSetChanged();
        stopRecording();
    }

    /**
     * Log records for calls whose results arrive later. The callbacks fill in status and messages
     * before writing them.
     */
    LogApiModel logApi10, logDownloadFileComplete, logDownloadRepeatVideo, logApi68, logApi71;

    /**
     * Asks the server to create the test on a background thread. On success it parses the topics,
     * builds the sentences, lists the files and starts the downloads.
     */
    void loadDataApi() {
        rootActivity.showLoading();
        logApi10 = new LogApiModel(LogActionName.CALL_API + LogActionName.get_list_question);
        logApi10.addData(LogActionName.URL, "https://speaking.api.example/api/v1/ielts-test/syllabus/create");
        logApi10.addData("option", "" + homeWorkModel.getTestOption());
        logApi10.addData("activity_id", homeWorkModel.getId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody formBody = new FormBody.Builder()
                        .add("option", testOption + "")
                        .add("activity_id", homeWorkModel.getId())
                        .build();

                Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        logApi10.setStatus(LogActionName.FAIL);
                        logApi10.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi10.convertToJson(), rootActivity);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            rootActivity.hideLoading();
                            String data = response.body().string();
                            logApi10.addData(LogActionName.RESPONSE, data);
                            Log.e("fail", "___Succes " + data);
                            JSONObject object = new JSONObject(data);
                            // When the error code is 3508, the premium warning shows and the
                            // screen closes without parsing the data.
                            if (object.getInt("error_code") == 3508) {
                                rootActivity.showWarningPremiumVersion(false);
                                rootActivity.popBackStrack();
                            } else {
                                JSONObject dataObject = object.getJSONObject("data");
                                testId = dataObject.getInt("test_id");
                                HomeActivity.sendFirebaseLog("TEST_EMULATOR_LOADING_DATA", "" + testId);
                                initDataFromJsonNew(object);
                                initListOfTestConversation();
                                initListFile();

                                // No download starts if the fragment is already gone or if the
                                // data gave no sentences.
                                if (!isDetached) {
                                    if (listSentence.size() > 0) {
                                        rootActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lnLoadingData.setVisibility(View.VISIBLE);

                                            }
                                        });
                                        dowloadData();
                                    }
                                }
                            }
                            // Gives the adapter the first topic's question count. This count also
                            // sets the start row for checkToShowShortAnswerNotice.
                            if (listTopic != null) {
                                if (listTopic.size() > 0) {
                                    answerAdapter.setIntroduceSize(listTopic.get(0).getListQuestion().size());
                                }
                            }
                            logApi10.setStatus(LogActionName.SUCCESS);
                            LogUtils.writeToFileLog(logApi10.convertToJson(), rootActivity);
                        } catch (final Exception ex) {
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                    logApi10.setStatus(LogActionName.EXCEPTION);
                                    logApi10.setMessage("fail 2" + ex.getMessage());
                                    logApi10.addException(ex);
                                    // Adds the initListFile entry being handled when the error
                                    // hit, which points to the sentence that failed.
                                    if (!currentLoadFileData.equalsIgnoreCase("")) {
                                        logApi10.addData("loading_file_data", currentLoadFileData);
                                    }
                                    LogUtils.writeToFileLog(logApi10.convertToJson(), rootActivity);
                                }
                            });
                        }

                    }
                };
                ConnectUtils.connectApiWithHeader(formBody, "https://speaking.api.example/api/v1/ielts-test/syllabus/create", callback, ShareUtils.getAuthorization(rootActivity));

            }
        }).start();

    }

    /**
     * Null until loading ends. The retry button and onDetach check for null before using it.
     */
    DownloadFileThread downloadThread;

    /**
     * Hands listNewFile and the progress callbacks to a new download thread and starts it.
     */
    void dowloadData() {
        downloadThread = new DownloadFileThread(listNewFile, interactLoadData, rootActivity);
        downloadThread.dowloadFile();

    }

    /**
     * Adds topics in play order: introduction and part 1, then part 2, then part 3, as the option
     * selects. The base file URL is the stored file domain, or a default one. An error stops
     * parsing but keeps the topics already added.
     */
    void initDataFromJsonNew(JSONObject data) {
        try {
            JSONObject dataObject = data.getJSONObject("data");
            String baseUrl = "";
            if (!ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")) {
                baseUrl = ShareUtils.getFileDomain(rootActivity);
            } else {
                baseUrl = "https://speaking.api.example/file?filename=";
            }

            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL || testOption == UrlHelper.OPTION_PART1_2) {
                JSONObject introduceObject = dataObject.getJSONObject("introduce");
                TopicModel topicModel = new TopicModel();
                topicModel.getDataFromJson(introduceObject, baseUrl, rootActivity);
                listTopic.add(topicModel);

                JSONArray part1Array = dataObject.getJSONArray("part1");
                for (int i = 0; i < part1Array.length(); i++) {
                    JSONObject questionObject = part1Array.getJSONObject(i);
                    TopicModel model = new TopicModel();
                    model.getDataFromJson(questionObject, baseUrl, rootActivity);
                    listTopic.add(model);
                }

            }

            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL || testOption == UrlHelper.OPTION_PART1_2) {

                JSONObject part2Object = dataObject.getJSONObject("part2");
                JSONArray array = part2Object.getJSONArray("files");
                TopicModel model = new TopicModel();
                model.getDataFromJson(part2Object, baseUrl, rootActivity);
                // The first entry of part 2's files array becomes its introduction video link.
                model.setIntroduceLink(baseUrl + array.getJSONObject(0).getString("url"));
                model.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(model);

            }

            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3|| testOption == UrlHelper.OPTION_FULL) {
                JSONObject jsonObject = dataObject.getJSONObject("part3");
                TopicModel model = new TopicModel();
                model.getDataPart3FromJson(jsonObject, baseUrl, testOption, rootActivity);
                model.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(model);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the topics into play order: each topic's intro sentence, its questions, then an
     * end-of-notes sentence for part 2 and an end-of-test sentence for part 3.
     */
    void initListOfTestConversation() {

        for (int i = 0; i < listTopic.size(); i++) {
            // get introduce
            listSentence.add(listTopic.get(i).getTestConversation(i));
            // get question
            for (int j = 0; j < listTopic.get(i).getListQuestion().size(); j++) {
                QuestionModel questionModel = listTopic.get(i).getListQuestion().get(j);
                listSentence.add(questionModel.getTestConversation(i, j));
            }
            //get end of take note
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                QuestionModel questionModel = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(questionModel.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
            }
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART3) {
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));
            }
        }
    }

    /**
     * Describes the entry initListFile is handling, for error logs. It is empty again once
     * initListFile finishes.
     */
    String currentLoadFileData = "";

    /**
     * Queues first videos missing from saved storage for download and marks the saved ones. Repeat
     * videos are only checked here; downloadRepeatVideo fetches them later.
     */
    void initListFile() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel model = listSentence.get(i);
            currentLoadFileData = "index: " + i + "__file_path : " + model.getVideoUrl() + "__:" + model.getQuestionText();
            if (!Utils.checkSavedFileExist(model.getVideoUrl(), rootActivity)) {
                listNewFile.add(new FileModel(model.getVideoUrl()));
            } else {
                model.setFirstFileExist(true);
                listOldFile.add(new FileModel(model.getVideoUrl()));
            }
            if (model.getRepeatedVideo() != null && !model.getRepeatedVideo().equalsIgnoreCase("")) {
                if (Utils.checkSavedFileExist(model.getRepeatedVideo(), rootActivity)) {
                    model.setSecondFileExist(true);
                }
            }
        }
        currentLoadFileData = "";
    }


    /**
     * Counts seconds of the current answer on a thread and ends the answer at the limit. Example
     * with a limit of 3: it shows 0, 1 and 2 seconds, then calls onFinishAnswer. A stop request
     * ends the loop without finishing.
     */
    void startUpdateDUrationThread() {
        isPauseUpdateThread = false;
        limitTime = UrlHelper.PART1_LIMIT_TIME;
        // The array holder lets the runnable read the thread object, which is only created after
        // the runnable.
        final MyThread[] thisThread = new MyThread[1];
        updateDurationThread = new MyThread(new Runnable() {
            @Override
            public void run() {
                timeDuration = 0;
                // limitTime is read again on every pass, so the limit that startRecording sets
                // right after this method still applies.
                while (timeDuration < limitTime && !thisThread[0].getStop()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            duration = Utils.convertSecToTime(timeDuration);
                            tvDuration.setText(duration);

                        }
                    });
                    SystemClock.sleep(1000);
                    timeDuration++;
                }
                if (!thisThread[0].getStop()) {
                    if (timeDuration == limitTime) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onFinishAnswer();
                            }
                        });
                    }
                }
            }
        });
        thisThread[0] = updateDurationThread;
        updateDurationThread.start();
    }

    /**
     * Note countdown in seconds. startTakeNoteTime decrements it to 0.
     */
    int takeNoteTime = 60;

    /**
     * Shows the countdown from 60 down to 1 second, one second apart. It then plays the
     * end-of-notes sentence, unless the fragment is gone or the index is past the end.
     */
    void startTakeNoteTime() {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_start_take_note).convertToJson(), rootActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (takeNoteTime > 0) {
                    final int shownTime = takeNoteTime;
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvCountDown.setText(shownTime + " s");
                        }
                    });
                    takeNoteTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                }
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDetached && setting.getCurentConversation() < listSentence.size()) {
                                setting.increaseCurrConversation();
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_end_take_note).convertToJson(), rootActivity);
                                playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        }).start();
    }

    /**
     * Elapsed seconds of the current answer. The duration field holds its formatted text.
     */
    int timeDuration = 0;
    String duration;
    /**
     * Part of the last answer row, used to decide when a header row is needed.
     */
    int currentPart = -1;
    String currentRecordFile;
    Boolean isRecording = false;


    /**
     * Sets the time limit from the question type, shows the recording panel, picks the output file
     * and starts the recorder. The introduction, part 2, a second repeat or isShowStopRecord hide
     * the repeat button.
     */
    private void startRecording(TestConversationModel questionModel, Boolean isShowStopRecord, AnswerModel answer) {
        startUpdateDUrationThread();
        if (questionModel.getQuestionType() == UrlHelper.QUESTION_PART2) {
            limitTime = UrlHelper.PART2_LIMIT_TIME;
        }
        if (questionModel.getQuestionType() == UrlHelper.QUESTION_PART1 || questionModel.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
            limitTime = UrlHelper.PART1_LIMIT_TIME;
        }
        if (questionModel.getQuestionType() == UrlHelper.QUESTION_PART3) {
            limitTime = UrlHelper.PART3_LIMIT_TIME;
        }
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_show_record_answer).convertToJson(), rootActivity);
        logFinishRecord = new LogApiModel(LogActionName.test_emulator_click_btn_finish);
        rlRecording.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        btnGetFeedback.setVisibility(View.GONE);
        if (questionModel.getQuestionType() == UrlHelper.QUESTION_INTRODUCE || countOfRepeat == 2 || questionModel.getQuestionType() == UrlHelper.QUESTION_PART2 || isShowStopRecord) {
            tvCenterPoin.setVisibility(View.GONE);
            btnRepeat.setVisibility(View.GONE);
        } else {
            tvCenterPoin.setVisibility(View.VISIBLE);
            btnRepeat.setVisibility(View.VISIBLE);
        }
        // A new answer, or a re-answer of an answer still in the buffer, gets a fresh file
        // "<questionId>_round_0_<epoch millis>.mp3" in the audio buffer. The millisecond stamp
        // keeps repeats of the same question from overwriting each other.
        if (answer == null || !answer.getAnswerUrl().contains("test_answers/test_" + testId)) {
            Date date = new Date();
            String fileName = questionModel.getQuestionId() + "_round_0_" + date.getTime() + ".mp3";
            String destForder = TestConversationModel.getAudioBufferForder(rootActivity);
            File dirFile = new File(destForder);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            currentRecordFile = destForder + fileName;
            Log.e("File create ", "__FC_" + currentRecordFile);
        } else {
            // A re-answer of a saved answer records into the buffer under the same file name, so
            // tranfferUpdatedFile can move it back over the saved copy.
            currentRecordFile = answer.getAnswerUrl().replace("test_answers/test_" + testId, "buffer/audio");
        }

        MediaRecorder mMediaRecorder = new MediaRecorder();

        // Any recorder still held is reset and released before the new one replaces it, so only
        // one recorder is active at a time.
        if (mRecorder.getMediaRecorder() != null) {
            mRecorder.getMediaRecorder().reset();
            mRecorder.getMediaRecorder().release();
        }
        mRecorder.setMediaRecorder(mMediaRecorder);
        // MediaRecorder needs this order: source, format, encoder and output file, then prepare
        // and start.
        mRecorder.getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mRecorder.getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.getMediaRecorder().setOutputFile(currentRecordFile);

        try {
            mRecorder.getMediaRecorder().prepare();
            isRecording = true;
            mRecorder.setPause(false);
            mRecorder.getMediaRecorder().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finish-click log, created per recording and written at most once.
     */
    LogApiModel logFinishRecord;

    /**
     * Stops the duration thread and the recorder but keeps the file. The save button shows after
     * an unsaved finish or a re-answer.
     */
    private void stopRecording() {
        try {
            rlRecording.setVisibility(View.GONE);
            if (isFinishTest && !isSavedTest || isUpdated) {
                btnAction.setVisibility(View.VISIBLE);
            }

            if (updateDurationThread != null) {
                updateDurationThread.setStop(true);
            }

            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;
                try {
                    mRecorder.getMediaRecorder().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRecorder.getMediaRecorder().reset();
                mRecorder.getMediaRecorder().release();
                mRecorder.setMediaRecorder(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The feedback button shows only when the correcting service applies and the distribute code
     * does not contain CPN_.
     */
    void showBTNFeedBack() {
        if (Utils.checkShowCorrectingService(rootActivity, userModel) && !userModel.getDistributeCode().contains("CPN_")) {
            btnGetFeedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like stopRecording, but deletes the recorded file. It is used for answers cut off by pause
     * or detach.
     */
    private void releaseRecording() {
        try {
            rlRecording.setVisibility(View.GONE);
            if (updateDurationThread != null) {
                updateDurationThread.setStop(true);
            }
            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;
                mRecorder.getMediaRecorder().reset();
                mRecorder.getMediaRecorder().release();
                mRecorder.setMediaRecorder(null);
            }
            File file = new File(currentRecordFile);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the repeat video ready before the user asks for it. A saved or already buffered copy
     * counts as loaded; otherwise it downloads in the background.
     */
    public void downloadRepeatVideo(final TestConversationModel questionModel) {
        try {
            if (questionModel.isSecondFileExist()) {
                questionModel.setLoadedRepeatVideo(true);
                return;
            }
            File file = new File(TestConversationModel.getPlayBufferVideoUrl(questionModel.getRepeatedVideo(), rootActivity));
            if (!file.exists()) {
                logDownloadRepeatVideo = new LogApiModel(LogActionName.test_emulator_download_repeat_file);
                logDownloadRepeatVideo.addData("question_id", questionModel.getQuestionId());
                logDownloadRepeatVideo.addData("file_path", questionModel.getRepeatedVideo());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(10, TimeUnit.SECONDS)
                                    .writeTimeout(30, TimeUnit.SECONDS)
                                    .readTimeout(70, TimeUnit.SECONDS)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(questionModel.getRepeatedVideo())
                                    .build();

                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    Log.e("", "___fail ");
                                    logDownloadRepeatVideo.setStatus("fail");
                                    logDownloadRepeatVideo.setMessage(e.getMessage());
                                    LogUtils.writeToFileLog(logDownloadRepeatVideo.convertToJson(), rootActivity);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A non-success response is closed and logged through
                                    // onFailure, so the video is not marked loaded and btnRepeat
                                    // falls back to the first video.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        onFailure(call, new IOException("Failed to download file: " + response));
                                        return;
                                    }
                                    File file = new File(TestConversationModel.getBufferForder(rootActivity));
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    Boolean isDownloadSucess = writeFile(response, TestConversationModel.getPlayBufferVideoUrl(questionModel.getRepeatedVideo(), rootActivity));
                                    if (isDownloadSucess) {
                                        questionModel.setLoadedRepeatVideo(true);
                                    }
                                    logDownloadRepeatVideo.setStatus("success");
                                    LogUtils.writeToFileLog(logDownloadRepeatVideo.convertToJson(), rootActivity);
                                }
                            });
                        } catch (Exception ioException) {
                            ioException.printStackTrace();
                        }


                    }
                }).start();

            } else {
                questionModel.setLoadedRepeatVideo(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the response body to the path. A failure deletes the partial file and returns false.
     */
    Boolean writeFile(Response response, String destinationPath) {
        try {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            response.body().contentLength();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(destinationPath)) {
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            Log.e("DOWNLAOD REPEAT", "_Download repeat video sucessful");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new File(destinationPath).delete();
        }

        return false;
    }

    /**
     * Deletes the server-side test with a DELETE request and logs the result.
     */
    void removeTest() {
        logApi68 = new LogApiModel(LogActionName.CALL_API + LogActionName.xoa_bai_test);
        logApi68.addData(LogActionName.URL, APIHelper.getDeleteTestUrl(testId + ""));
        FormBody formBody = new FormBody
                .Builder()
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("delete sucess ", "__delete fail");
                        logApi68.setStatus(LogActionName.FAIL);
                        logApi68.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi68.convertToJson(), rootActivity);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = "" + response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi68.addData(LogActionName.RESPONSE, data);
                            Log.e("delete sucess ", "__delete sucess " + data);
                            JSONObject object = new JSONObject(data);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi68.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi68.convertToJson(), rootActivity);
                            } else {
                                logApi68.setStatus(LogActionName.ERROR);
                                logApi68.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi68.convertToJson(), rootActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi68.setStatus(LogActionName.EXCEPTION);
                            logApi68.setMessage("fail 2 " + e.getMessage());
                            logApi68.addException(e);
                            LogUtils.writeToFileLog(logApi68.convertToJson(), rootActivity);
                        }

                    }
                });

            }
        };
        ConnectUtils.connectDeleteApiWithHeader(formBody, APIHelper.getDeleteTestUrl(testId + ""), callback, ShareUtils.getAuthorization(rootActivity));
    }

    // synchronize test progress between user and server

    void updateTestPosition() {
        // Only for homework of type test: sends the number of finished answers. Failures are
        // ignored.
        if (homeWorkModel.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST)) {
            FormBody formBody = new FormBody
                    .Builder()
                    .add("activity_id", homeWorkModel.getId())
                    .add("question_index", countTestAnswer + "")
                    .add("email", UserModel.getUserFromShare(rootActivity).getEmail())
                    .add("user", "ic_landing")
                    .add("pass", "YOUR_API_PASSWORD")
                    .build();
            ConnectUtils.connectApi(formBody, "https://student.api.example//api/student/test-position", new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("___Update test", " ___Update test " + response.body().string());
                }
            });

        }


    }

    /**
     * Tells the server the test is complete with a PUT that includes the app version name, or
     * "unknow" if it cannot be read.
     */
    void completeTest() {
        String version = "unknow";
        try {
            version = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        logApi71 = new LogApiModel(LogActionName.CALL_API + LogActionName.client_complete_test);
        logApi71.addData(LogActionName.URL, APIHelper.getCompleteTestUrl(testId + "", version));
        FormBody formBody = new FormBody
                .Builder()
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("complete sucess ", "___complete fail");
                        logApi71.setStatus(LogActionName.FAIL);
                        logApi71.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi71.convertToJson(), rootActivity);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = "" + response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi71.addData(LogActionName.RESPONSE, data);
                            Log.e("complete sucess ", "___complete sucess " + data);
                            JSONObject object = new JSONObject(data);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi71.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi71.convertToJson(), rootActivity);
                            } else {
                                logApi71.setStatus(LogActionName.ERROR);
                                logApi71.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi71.convertToJson(), rootActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logApi71.setStatus(LogActionName.EXCEPTION);
                            logApi71.setMessage("fail 2 " + e.getMessage());
                            logApi71.addException(e);
                            LogUtils.writeToFileLog(logApi71.convertToJson(), rootActivity);
                        }

                    }
                });

            }
        };
        ConnectUtils.connectPutApiWithHeader(formBody, APIHelper.getCompleteTestUrl(testId + "", version), callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Set in onDestroy and read by loading and the countdown.
     */
    boolean isDetached = false;

    /**
     * Frees the recorder, players and download, removes the back handler, and clears the buffer.
     * Recordings not copied out by a save are lost here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("onDestroy", "Detach");
        try {
            if (isRecording) {
                releaseRecording();
            }
            if (mediaPlayer != null)
                mediaPlayer.release();
            if (audioPlayer != null)
                audioPlayer.release();
            if (downloadThread != null) {
                downloadThread.stopDowload();
            }
            rootActivity.setOnBackPress(null);
            Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Server test id, set in loadDataApi. It is 0 until the server responds.
     */
    int testId;

    /**
     * Actions offered after a save: order through the service-pack dialog, or share.
     */
    InteractDialogAfterFinishTest confirmTakeFeedBackCallBack = new InteractDialogAfterFinishTest() {
        @Override
        public void clickCreateOrder() {
            ChoseServicePackNoTargetDialog.newInstant(testOption, listSentence, testId, orderCallBack, getNeedSubmit(), new InteractShareAndOrderDialog() {
                @Override
                public void onShareOrOrder() {
                    saveOrUpdateTestWhenShareOrOrder();
                }
            }).show(rootActivity.getSupportFragmentManager(), "");
        }

        @Override
        public void clickShareNow() {
            showShareDialog();
        }
    };

    /**
     * After an order, further orders and re-answers are blocked. In local-only mode the stored row
     * is updated as well.
     */
    InteractOrderDialog orderCallBack = new InteractOrderDialog() {
        @Override
        public void onOrderSucess() {
            isSendOrder = true;
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.orderSucess));
            btnGetFeedback.setVisibility(View.GONE);
            rootActivity.moveToOrderList();
            UserModel userModel = new UserModel();
            userModel.getDataFromShare(rootActivity);
            rootActivity.updateMenu(userModel);
            if (currentTest != null) {
                if (!ShareUtils.getFinishSynData(rootActivity, false)) {
                    currentTest.setStatus(6);
                    updateTestInDbLocal();
                }
            }

        }
    };


    /**
     * Uses the child fragment manager, unlike the other dialogs, which use the activity's manager.
     */
    public void showConfirmGetFeedBack() {
        ConfirmGetFeedbackDialog confirmTakeFeedBackDg = ConfirmGetFeedbackDialog.newInstance(confirmTakeFeedBackCallBack);
        confirmTakeFeedBackDg.setCancelable(true);
        confirmTakeFeedBackDg.show(getChildFragmentManager(), "");
    }

    Boolean isSendOrder = false;

    /**
     * Requests the share link once and caches it. A failed request leaves the cache empty, so the
     * next call asks again.
     */
    public void shareLink() {
        if (linkShare.equalsIgnoreCase("")) {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("test_id", testId + "");
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootActivity.hideLoading();
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.getLinkShareFail));
                        }
                    });
                    e.printStackTrace();
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    final String data = response.body().string();
                    Log.e("fail", "___share sucess " + data);
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootActivity.hideLoading();
                                JSONObject object = new JSONObject(data);
                                if (object.getString("status").equalsIgnoreCase("success")) {
                                    linkShare = object.getString("data");
                                    showShareOtherApp(linkShare);
                                } else {
                                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.getLinkShareFail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            ConnectUtils.connectApiWithHeader(formBody.build(), "https://speaking.api.example/api/v1/ielts-test/share-social-web", callback, ShareUtils.getAuthorization(rootActivity));
        } else {
            showShareOtherApp(linkShare);
        }
    }

    public void showShareOtherApp(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser result returns to rootActivity under request code REQUEST_SHARING.
        rootActivity.startActivityForResult(Intent.createChooser(sendIntent, "Apps"), UrlHelper.REQUEST_SHARING);
    }

    /**
     * True until the test is submitted.
     */
    boolean getNeedSubmit() {
        return !isSubmitedTest ? true : false;
    }

    /**
     * Returns the first match, or null when no sentence matches.
     */
    TestConversationModel getTestConverSationFromQuestionID(String questionId) {
        for (int i = 0; i < listSentence.size(); i++) {
            if (listSentence.get(i).getQuestionId().equalsIgnoreCase(questionId)) {
                return listSentence.get(i);
            }
        }
        return null;
    }

    /**
     * Current surface holder, null when there is no surface.
     */
    SurfaceHolder sfHolder;
    /**
     * Answer being re-recorded. onFinishAnswer and the stop button read it.
     */
    AnswerModel currentAnwser;
}

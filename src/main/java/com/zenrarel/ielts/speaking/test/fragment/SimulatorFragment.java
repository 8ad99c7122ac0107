/*
 * Runs a simulated speaking exam. It asks the server to create a test, flattens the returned
 * topics into ordered conversation steps (listSentence), downloads their videos, then plays each
 * video and records the answer when a question video ends. MediaPlayer completion callbacks drive
 * the flow: they advance the static setting index and choose the next video, the note countdown, a
 * recording, or, in review, the stored recordings between question videos. Answers live both in
 * each step's answer list and in the flat listAnswer shown by the adapter. The save, update, share
 * and order flows move recordings out of the buffer and store the test locally or on the server.
 */
package com.zenrarel.ielts.speaking.test.fragment;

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
import com.zenrarel.ielts.speaking.test.adapter.TestAnswerAdapter_new;
import com.zenrarel.ielts.speaking.test.connect.APIHelper;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.MyMeadiaRecorder;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.dialog.AfterFinishTestDialog;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackNoTargetDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogRateApp;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.dialog.SurveyNotFinishTestDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractDialogAfterFinishTest;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.interact.InteractOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractSimulatorFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFragment;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every method dereferences the static rootActivity, so onAttach must have run first.
 * Network callbacks run off the UI thread and post their view changes through
 * rootActivity.runOnUiThread, while the duration timer posts through the handler h.
 */
public class SimulatorFragment extends Fragment {
    PinnedSectionListView lvAnswer;
    /**
     * Set by the surface callbacks and cleared to null in surfaceDestroyed. onResume checks it to
     * decide whether a paused video can be restarted at once or must wait for surfaceCreated
     * through isResumingPlayer.
     */
    SurfaceHolder sfHolder;
    /**
     * mediaPlayer plays the question videos and is replaced on every prepareFirstQuestion or
     * playVideo call. audioPlayer plays stored recordings during review and is released and set to
     * null when a recording finishes, so a non-null audioPlayer means an answer is mid-play.
     */
    MediaPlayer mediaPlayer, audioPlayer;
    ImageView imgStopRecord, imgBack, imgSubmit, imgRePlay, imgReStart, imgPause, imgSave, imgShare , imgMenu;
    ImageView imgStartOrReview;
    CircleImageView imgAvatar;
    TextView tvDuration, tvCountDown;
    TestAnswerAdapter_new answerAdapter;
    RelativeLayout rlDisplay, rlRecording;
    LinearLayout lnReplayAndReStart, lnAction, lnUserAvatar, lnLoadingData , lnError , lnRunInBackground , lnCueCard;
    SurfaceView sfvDisplay;
    TextView tvCenterPoin , tvContent , tvCueCard;
    TextView tvAnswerEmpty;
    Button btnFinish, btnRepeat;
    ButtonFlat btnTryAgain;
    ButtonFlat btnRunInBackGround;

    //progress
    ProgressBarIndeterminateDeterminate prProgress;
    /**
     * Filled from onUpdateProgress with the download description and percentage; prProgress is
     * given a maximum of 100 in initView so the percent value maps straight onto it.
     */
    TextView tvProgress, tvPercent;
    //end

    boolean isPlayingAudio = false, isPlayingVideo = false, isRepeat = false, isFinishTest = false, isPlayingTest = false, isReview = false, isReAnswer = false
            , isSavedTest = false, isUpdated = false, isSharedTest = false, isRunInBackground = false, isResumingPlayer = false
            , isRecordAgain = false, isWaitForLoading = false , isSubmitedTest = false;
    /**
     * countOfRepeat counts presses of Repeat for the current question and is reset to 0 in
     * onFinishAnswer; at 2 startRecording hides the Repeat button. testId stays 0 until the create
     * response supplies test_id.
     */
    int countOfRepeat = 0, testOption = UrlHelper.OPTION_FULL, testId;
    /**
     * Row id returned by insertTest when the test is first stored in the local database; it is
     * also copied onto currentTest.
     */
    long localTestId;
    /**
     * currentRecordFile is the path MediaRecorder is writing to and becomes the answer's url when
     * the answer is stored. linkShare stays empty until shareLink gets a link, after which the
     * cached value is reused.
     */
    String currentRecordFile, linkShare = "";
    /**
     * Each id is sent as a separate required_topic[] form field by loadDataApi; an empty list
     * sends only the option field.
     */
    List<Integer> listTopicId = new ArrayList<>();
    /**
     * Upper bound in seconds for the duration thread; startUpdateDUrationThread resets it to the
     * part 1 limit and startRecording then overrides it by question type.
     */
    int limitTime = 0;
    Boolean isPauseUpdateThread = false;

    LoadingDataDialog loadingData;

    /**
     * Static, so every instance shares the activity assigned by the most recent onAttach.
     */
    public static HomeActivity rootActivity;
    /**
     * Filled by initDataFromJsonNew in test order, then flattened into listSentence by
     * initListOfTestConversation.
     */
    List<TopicModel> listTopic = new ArrayList<>();
    /**
     * initListFile sorts step videos into listOldFile (already saved) and listNewFile (to
     * download). listNewFile is also the list handed to DownloadFileThread, so its indexes match
     * the file numbers reported in onUpdateProgress.
     */
    List<FileModel> listOldFile = new ArrayList<>(), listNewFile = new ArrayList<>();
    /**
     * Adapter rows, including header rows added whenever the test part changes; the adapter holds
     * this same list object, so adding to it and calling notifyDataSetChanged is enough to show a
     * row.
     */
    List<AnswerModel> listAnswer = new ArrayList<>();
    /**
     * listSentence is the ordered sequence of playable steps; setting's current conversation index
     * points into it throughout the test and the review.
     */
    List<TestConversationModel> listSentence = new ArrayList<>(), listReviewSentence = new ArrayList<>();
    /**
     * Answer being re-recorded; set in reAnswer and read by onFinishAnswer and the stop-record
     * handler.
     */
    AnswerModel currentAnwser;
    /**
     * Formatted text of the elapsed seconds, written by the duration thread on each tick and
     * copied into each stored answer.
     */
    String duration;
    /**
     * Filled from shared preferences in onCreateView before initView, because the
     * correcting-service check in initView reads it.
     */
    UserModel userModel = new UserModel();

    // Types of the confirm dialog shown by showConfirmToSaveTest
    final int TYPE_JUST_FINISH = 1;
    final int TYPE_CONFIRM_SAVE = 2;
    final int TYPE_BACK_NOT_SAVE = 3;
    final int TYPE_UPDATE = 4;
    final int TYPE_BACK_UPDATE = 5;
    final int TYPE_BACK_NOT_FINISH = 6;
    Boolean isWaitingForSave = false;

    /**
     * Callbacks from rows of the answer list. Re-answering is refused after an order or a share,
     * and during review it first asks the user to stop the review.
     */
    InteractTestFragment interactTest = new InteractTestFragment() {
        @Override
        public void onPlayAudio(AnswerModel answerModel) {
            // Pauses the running review so that only the row's own playback is heard.
            if (isReview)
                onPauseClick();
        }

        @Override
        public void onReAnswer(AnswerModel answerModel) {
            // isSendOrder is set by orderCallBack and isSharedTest by a successful share; either
            // one blocks any new recording of an answer.
            if (isSendOrder || isSharedTest ) {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noreanswerwhenorder));
                return;
            }
            if (!isReview) {
                reAnswer(answerModel);
            } else {
                onPauseClick();
                // On OK the review is abandoned: the index goes back to 0, the first video is
                // prepared paused with the start button shown again, and then the chosen answer is
                // recorded. Cancel resumes the paused review.
                ConfirmDialog.NewInstanst(rootActivity.getString(R.string.testIsReviewing), new InteractConfirmDialog() {
                    @Override
                    public void onOkClick() {
                        isReview = false;
                        setting.setCurentConversation(0);
                        String videoUrl = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        prepareFirstQuestion(videoUrl);
                        lnUserAvatar.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.GONE);
                        imgStartOrReview.setVisibility(View.VISIBLE);
                        reAnswer(answerModel);
                    }

                    @Override
                    public void onCancelClick() {
                        onReplayClick();
                    }
                }).show(rootActivity.getSupportFragmentManager(), "");
            }
        }
    };

    /**
     * Static and never recreated, so the current conversation index, the count for playing answers
     * and the current video path outlive a fragment instance; the code therefore sets the index to
     * 0 itself before each fresh start.
     */
    static TestSettingModel setting = new TestSettingModel();

    /**
     * Only fills fields, so the caller must attach the fragment to a HomeActivity before its views
     * are created.
     */
    public static SimulatorFragment newInstant(int option, List<Integer> listTopic) {
        SimulatorFragment fragment = new SimulatorFragment();
        fragment.testOption = option;
        // A null list leaves the empty default, so no topic ids are sent.
        if (listTopic != null)
            fragment.listTopicId = listTopic;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any host that is not HomeActivity.
        rootActivity = (HomeActivity) context;
    }

    /**
     * Pauses both players. A recording under way cannot be resumed, so it is released and its
     * partial file deleted, and isRecordAgain tells onResume to start recording the current step
     * again. Errors are printed and ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            answerAdapter.onPause();
            Log.e("media ", "__onpause");
            if (mediaPlayer != null)
                mediaPlayer.pause();
            if (audioPlayer != null)
                audioPlayer.pause();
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("media ", "__onResume");
            answerAdapter.onResume();
            // The checks go in order: a recording to restart wins over paused audio, and paused
            // audio wins over paused video.
            if (isRecordAgain) {
                isRecordAgain = false;
                // The restart passes no answer and isReAnswer false, so a new buffer file name is
                // generated and the Repeat button may show again.
                startRecording(listSentence.get(setting.getCurentConversation()), false, null);
            } else if (audioPlayer != null && isPlayingAudio) {
                audioPlayer.start();
            } else if (mediaPlayer != null && isPlayingVideo) {
                // playVideo builds a new player, so video resumes from the start of the current
                // path rather than from the paused position. Without a surface the restart waits
                // in surfaceCreated.
                if (sfHolder != null) {
                    playVideo(setting.getCurrentVideoPath());
                } else {
                    isResumingPlayer = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onDestroy; the network and take-note callbacks check it so that they do not start
     * downloads or play the next step after the fragment is destroyed.
     */
    boolean isDetached = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDetached = true;
    }

    /**
     * initView must run before loadDataApi because the response handlers touch views; the back
     * handler and click listeners are registered afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_emulator, container, false);
        userModel.getDataFromShare(rootActivity);
        HomeActivity.sendFirebaseLog("SHOW_TEST_EMULATOR", testOption + "");
        rootActivity.lockSwipeMenu();
        rootActivity.hideBanner();
        initView(v);
        loadDataApi();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_test_emulator).convertToJson(), rootActivity);
        return v;
    }

    /**
     * Binds every view, loads the avatar, sizes the video area and creates the adapter over
     * listAnswer. The display height is the screen width times UrlHelper.VIDIO_RATIO, cast to int;
     * for example, a 1080 px width and a ratio of 0.5 give 540 px.
     */
    void initView(View v) {
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.testEmulator));
        tvProgress = (TextView) v.findViewById(R.id.tvProgress);
        tvPercent = (TextView) v.findViewById(R.id.tvPercent);
        prProgress = (ProgressBarIndeterminateDeterminate) v.findViewById(R.id.prProgress);
        prProgress.setMax(100);
        prProgress.setProgress(0);
        lnError = (LinearLayout) v.findViewById(R.id.lnError);
        lnLoadingData = (LinearLayout) v.findViewById(R.id.lnLoadingData);
        lnLoadingData.setVisibility(View.VISIBLE);
        lnRunInBackground = (LinearLayout) v.findViewById(R.id.lnRunInBackground);
        imgStopRecord = (ImageView) v.findViewById(R.id.imgStopRecord);
        imgBack = (ImageView) v.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        imgSubmit = (ImageView) v.findViewById(R.id.imgSubmit);
        imgSave = (ImageView) v.findViewById(R.id.imgSave);
        imgShare = (ImageView) v.findViewById(R.id.imgShare);
        imgRePlay = (ImageView) v.findViewById(R.id.imgRePlay);
        imgReStart = (ImageView) v.findViewById(R.id.imgRestartTest);
        imgPause = (ImageView) v.findViewById(R.id.imgPause);
        lnReplayAndReStart = (LinearLayout) v.findViewById(R.id.lnReplayAndRestart);
        lnAction = (LinearLayout) v.findViewById(R.id.lnAction);
        lnUserAvatar = (LinearLayout) v.findViewById(R.id.lnUserAvatar);
        rlDisplay = (RelativeLayout) v.findViewById(R.id.rlDisplay);
        sfvDisplay = (SurfaceView) v.findViewById(R.id.sfvDisplay);
        tvDuration = (TextView) v.findViewById(R.id.tvDucration);
        tvCenterPoin = (TextView) v.findViewById(R.id.tvCenterPoint);
        tvAnswerEmpty = (TextView) v.findViewById(R.id.tvAnswerEmpty);
        tvAnswerEmpty.setVisibility(View.VISIBLE);
        btnTryAgain = (ButtonFlat) v.findViewById(R.id.btnTryAgain);
        btnFinish = (Button) v.findViewById(R.id.btnFinish);
        btnRepeat = (Button) v.findViewById(R.id.btnRepeat);
        btnRunInBackGround = (ButtonFlat) v.findViewById(R.id.btnRuninBackground);
        rlRecording = (RelativeLayout) v.findViewById(R.id.rlRecord);
        lnCueCard = (LinearLayout) v.findViewById(R.id.lnCueCard);
        tvCueCard = (TextView) v.findViewById(R.id.tvCueCard);
        tvCountDown = (TextView) v.findViewById(R.id.tvCountDown);
        tvContent = (TextView) v.findViewById(R.id.tvContent);
        imgStartOrReview = (ImageView) v.findViewById(R.id.imgStartOrReview);
        imgAvatar = (CircleImageView) v.findViewById(R.id.imgAvatar);
        lvAnswer = (PinnedSectionListView) v.findViewById(R.id.lvAnswer);
        Glide.with(rootActivity).load(ShareUtils.getUserAvatar(rootActivity)).into(imgAvatar);
        rlDisplay.getLayoutParams().height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);
        // The adapter receives interactTest, so play and re-answer taps in a row come back to this
        // fragment.
        answerAdapter = new TestAnswerAdapter_new(listAnswer, rootActivity, interactTest);
        lvAnswer.setAdapter(answerAdapter);
        if (Utils.checkShowCorrectingService(rootActivity, userModel)) {
            imgSubmit.setVisibility(View.VISIBLE);
        } else {
            imgSubmit.setVisibility(View.GONE);
        }
        // saveTheTest's success path reaches this callback through the activity to set
        // isSubmitedTest, which makes getNeedSubmit return false afterwards.
        rootActivity.setInteractSimulatorFragment(new InteractSimulatorFragment() {
            @Override
            public void onSubmitedTest() {
                isSubmitedTest = true;
            }
        });

    }

    /**
     * Registers the activity back handler, one click listener shared by all buttons (it switches
     * on view id), and the surface callbacks that attach the video display.
     */
    void initEvent() {
        // Returns false on every path and does the leaving itself through popBackStrack.
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                // Answers exist but the test is unfinished: playback is paused and the quit dialog
                // shows; dismissing that dialog resumes it.
                if (listAnswer.size() > 0 && !isFinishTest) {
                    pauseMedia();
                    showConfirmToSaveTest(TYPE_BACK_NOT_FINISH);
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_quit_test).convertToJson(), rootActivity);
                } else if (isFinishTest) {
                    // Finished but never saved asks to save; saved with later re-answers asks to
                    // update; otherwise the fragment leaves, first offering the rate dialog if the
                    // app was not yet rated.
                    if (!isSavedTest) {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_save_test_before_out).convertToJson(), rootActivity);
                        showConfirmToSaveTest(TYPE_BACK_NOT_SAVE);
                    } else if (isUpdated) {
                        showConfirmToSaveTest(TYPE_BACK_UPDATE);
                    } else {
                        if (!ShareUtils.getIsRateApp(rootActivity)) {
                            DialogRateApp p = new DialogRateApp();
                            p.setCancelable(true);
                            p.show(rootActivity.getSupportFragmentManager(), "");
                        }
                        rootActivity.showFullAds();
                        rootActivity.popBackStrack();

                    }
                } else {
                    // Nothing answered yet: the server-side test created by loadDataApi is deleted
                    // before leaving.
                    removeTest();
                    rootActivity.popBackStrack();
                }
                return false;
            }
        });

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    // The first save pauses playback and asks for confirmation; after that, a save
                    // is offered only if re-answers set isUpdated, otherwise a no-change toast is
                    // shown.
                    case R.id.imgSave:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_img_save_test).convertToJson(), rootActivity);
                        if (!isSavedTest) {
                            onPauseClick();
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_save_test).convertToJson(), rootActivity);
                            showConfirmToSaveTest(TYPE_CONFIRM_SAVE);
                        } else if (isUpdated) {
                            showConfirmToSaveTest(TYPE_UPDATE);
                        } else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noChange));
                        }
                        break;
                    case R.id.imgPause:
                        onPauseClick();
                        break;
                    // Restarts the review from step 0 with countForPlayAnswer 0, so playAnswer
                    // begins with each step's first recording.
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
                    // Resumes whichever player was paused (audio takes precedence in resumeMedia)
                    // and stops any row playback in the adapter.
                    case R.id.imgRePlay:
                        lnReplayAndReStart.setVisibility(View.GONE);
                        resumeMedia();
                        isPlayingTest = true;
                        answerAdapter.stopCurrentAnswer();
                        break;
                    // Tapping the video or the avatar shows the pause button for one second while
                    // the test is playing.
                    case R.id.lnUserAvatar:
                    case R.id.sfvDisplay:
                        showPauseButton();
                        break;

                    // Only acts once a download thread exists; the error panel is hidden and the
                    // thread reloads its files.
                    case R.id.btnTryAgain:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_download_re_try_click).convertToJson(), rootActivity);
                        if (downloadThread != null) {
                            lnError.setVisibility(View.GONE);
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_re_download_file).convertToJson(), rootActivity);
                            downloadThread.reloadFile();

                        }
                        break;
                    // countOfRepeat is incremented before onRepeatedQuestion so the partial record
                    // stores 1 or 2. onRepeatedQuestion stores what was said so far and stops
                    // recording; the replayed video's completion starts a new recording.
                    case R.id.btnRepeat:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_btn_repeat).convertToJson(), rootActivity);
                        tvAnswerEmpty.setVisibility(View.GONE);
                        countOfRepeat++;
                        isRepeat = true;
                        onRepeatedQuestion();
                        // First press (count 1) replays the original video. The second press
                        // (count 2) uses the repeat video if downloadRepeatVideo has marked it
                        // loaded, and otherwise falls back to the original.
                        if (countOfRepeat < 2) {
                            String videoUrl = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                            playVideo(videoUrl);
                        } else {
                            String videoUrl = listSentence.get(setting.getCurentConversation()).isLoadedRepeatVideo() == false ? Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity)
                                    : Utils.getRepeatVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                            playVideo(videoUrl);
                        }
                        break;
                    // logFinishRecord is created per recording by startRecording and set to null
                    // here, so it is written at most once per recording.
                    case R.id.btnFinish:
                        if (logFinishRecord != null) {
                            LogUtils.writeToFileLog(logFinishRecord.convertToJson(), rootActivity);
                            logFinishRecord = null;
                        }
                        onFinishAnswer();
                        break;
                    // Starts the test before every file is downloaded. Any later step whose file
                    // is still missing makes playVideo show the loading panel again and set
                    // isWaitForLoading, so onFinishLoadData can prepare that step.
                    case R.id.btnRuninBackground:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_start_now).convertToJson(), rootActivity);
                        HomeActivity.sendFirebaseLog("TEST_EMULATOR_RUN_BACKGROUND" , ""+testId);
                        isRunInBackground = true;
                        lnLoadingData.setVisibility(View.GONE);
                        setting.setCurentConversation(0);
                        String firstVideoUrl = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        prepareFirstQuestion(firstVideoUrl);
                        imgStartOrReview.setVisibility(View.VISIBLE);
                        break;

                    case R.id.imgLeftAction:
                        rootActivity.getOnBackPress().onBackPress();
                        break;
                    // Abandons a re-answer: the part 2 layout is restored and the recorder
                    // stopped, while currentAnwser's fields are left as they were, so the earlier
                    // recording stays the answer.
                    case R.id.imgStopRecord:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.reanswer_ui_click_close).convertToJson(), rootActivity);
                        TestConversationModel question = getQuestionFromId(listSentence, currentAnwser);
                        if (question.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            rlDisplay.setVisibility(View.VISIBLE);
                            lvAnswer.setVisibility(View.VISIBLE);
                            lnCueCard.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                        }
                        stopRecording();
                        break;
                    // After the test this starts a review from step 0; before it, this starts the
                    // first video, which prepareFirstQuestion left paused.
                    case R.id.imgStartOrReview:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_click_play_video).convertToJson(), rootActivity);
                        if (isFinishTest) {
                            isPlayingTest = true;
                            isReview = true;
                            setting.setCurentConversation(0);
                            playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                            imgStartOrReview.setVisibility(View.GONE);
                            answerAdapter.stopCurrentAnswer();
                        } else {
                            HomeActivity.sendFirebaseLog("TEST_EMULATOR_START_TEST" , ""+testId);
                            mediaPlayer.start();
                            isPlayingVideo = true;
                            imgStartOrReview.setVisibility(View.GONE);
                            // Tracks unfinished attempts for the survey. The first start moves the
                            // check flag from 0 to 1, and while it stays below 2 each start adds
                            // one to the not-done count; onFinishTest sets the flag to 2. For
                            // example, a new user's first start makes the flag 1 and the count 1.
                            if (ShareUtils.getCheckDoTest(rootActivity, userModel.getUserId()) == 0)
                                ShareUtils.saveCheckDoTest(rootActivity, 1, userModel.getUserId());

                            if (ShareUtils.getCheckDoTest(rootActivity, userModel.getUserId()) < 2) {
                                int count = ShareUtils.getCountNotDoneTest(rootActivity, userModel.getUserId());
                                ShareUtils.saveCountNotDoneTest(rootActivity, count + 1, userModel.getUserId());
                            }
                        }
                        break;
                    // Offline taps return silently. A test can be shared only once; later taps
                    // show a toast.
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

                    // Opens the service pack dialog with getNeedSubmit, so the dialog knows
                    // whether the test still has to be sent; a second order is refused with a
                    // toast.
                    case R.id.imgSubmit:
                        if(!Utils.isOnline(rootActivity))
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
                    default:
                        break;
                }
            }
        };

        // Every listener is the same object; the switch on view id above picks the action.
        btnTryAgain.setOnClickListener(onClick);
        imgStopRecord.setOnClickListener(onClick);
        imgSave.setOnClickListener(onClick);
        imgSubmit.setOnClickListener(onClick);
        btnFinish.setOnClickListener(onClick);
        btnRepeat.setOnClickListener(onClick);
        btnRunInBackGround.setOnClickListener(onClick);
        sfvDisplay.setOnClickListener(onClick);
        lnUserAvatar.setOnClickListener(onClick);
        imgStartOrReview.setOnClickListener(onClick);
        imgShare.setOnClickListener(onClick);
        imgPause.setOnClickListener(onClick);
        imgReStart.setOnClickListener(onClick);
        imgRePlay.setOnClickListener(onClick);
        imgBack.setOnClickListener(onClick);

        // Keeps sfHolder current and attaches it to whatever player exists when the surface
        // appears, since the player may be prepared before the surface is ready.
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                sfHolder = surfaceHolder;
                // Normal creation attaches the display to the existing player and leaves it
                // paused. A deferred resume from onResume instead restarts the current path from
                // the beginning and clears the flag.
                if (!isResumingPlayer) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDisplay(sfHolder);
                            mediaPlayer.start();
                            mediaPlayer.pause();
                            isPlayingVideo = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    playVideo(setting.getCurrentVideoPath());
                    isPlayingVideo = true;
                    isResumingPlayer = false;
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
                sfHolder = surfaceHolder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                sfHolder = null;
            }
        });
    }

    /**
     * Linear scan comparing question ids case-insensitively; returns the first match, or null when
     * nothing matches, which callers here dereference directly.
     */
    TestConversationModel getQuestionFromId(List<TestConversationModel> listSentence, AnswerModel currentAnwser) {

        for (int i = 0; i < listSentence.size(); i++) {
            if (listSentence.get(i).getQuestionId().equalsIgnoreCase(currentAnwser.getQuestionId())) {
                return listSentence.get(i);
            }
        }
        return null;
    }

    /**
     * Acts only while the test or review is playing: it pauses both players and swaps the pause
     * button for the replay and restart row.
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
     * Mirror of onPauseClick, also used as the cancel path of the review re-answer dialog.
     */
    void onReplayClick() {
        lnReplayAndReStart.setVisibility(View.GONE);
        resumeMedia();
        isPlayingTest = true;
    }


    /**
     * The share dialog gets listSentence, testId and getNeedSubmit. On success the test is marked
     * shared, and when the test is already stored locally in local mode its row is rewritten with
     * the shared flag.
     */
    void showShareDialog() {
        ShareDialog dialog = ShareDialog.newInstant(new InteractShareDialog() {
                                                        @Override
                                                        public void onShareSuccess() {
                                                            isSharedTest = true;
                                                            if (currentTest != null) {
                                                                // A false result from getFinishSynData selects the
                                                                // local database path throughout this class; the
                                                                // server keeps its own state otherwise.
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
                }
        );

        dialog.show(rootActivity.getSupportFragmentManager(), "");
    }

    /**
     * Shows the stop button and records a replacement for answerModel. For a part 2 step the cue
     * card and question text replace the video, which needs to be hidden while recording.
     */
    void reAnswer(AnswerModel answerModel) {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_reanswer_ui).convertToJson(), rootActivity);
        imgStopRecord.setVisibility(View.VISIBLE);
        isReAnswer = true;
        currentAnwser = answerModel;
        TestConversationModel curentConversation = getQuestionFromId(listSentence, answerModel);
        // This compares the step's test component with OPTION_PART2, while the stop and finish
        // handlers check the question type against QUESTION_PART2.
        if (curentConversation.getTestComponent() == UrlHelper.OPTION_PART2) {
            lnCueCard.setVisibility(View.VISIBLE);
            tvCueCard.setText(curentConversation.getCueCard());
            tvContent.setText(curentConversation.getQuestionText());
            imgStartOrReview.setVisibility(View.GONE);
            rlDisplay.setVisibility(View.GONE);
        }
        startRecording(getQuestionFromId(listSentence, answerModel), true, answerModel);
    }

    /**
     * One dialog routine for six situations: type picks the message and what OK and Cancel do. The
     * quit-while-unfinished case uses ConfirmDialog with a dismiss callback; all others use
     * ConfirmSaveDialog. TYPE_JUST_FINISH only sets a message, and neither button acts on it.
     */
    void showConfirmToSaveTest(int type) {
        String message = "";
        switch (type) {
            case TYPE_CONFIRM_SAVE:
                message = rootActivity.getString(R.string.confirmSave);
                break;
            case TYPE_BACK_NOT_SAVE:
                message = rootActivity.getString(R.string.confirmSaveToBack);
                break;
            case TYPE_UPDATE:
                message = rootActivity.getString(R.string.confirmSaveChange);
                break;
            case TYPE_BACK_UPDATE:
                message = rootActivity.getString(R.string.confirmSaveChangeForBack);
                break;
            case TYPE_BACK_NOT_FINISH:
                message = rootActivity.getString(R.string.quitButNotFinished);
                break;
            case TYPE_JUST_FINISH:
                message = rootActivity.getString(R.string.confirmFinishTest);
                break;
        }

        InteractConfirmDialog callBack = new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                // OK saves or updates with a toast, except for quitting an unfinished test. That
                // path deletes the server test, empties the buffer folder, leaves, shows an ad and
                // may offer the survey.
                switch (type) {
                    case TYPE_CONFIRM_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_save).convertToJson(), rootActivity);
                        saveTheTest(true);
                        break;
                    case TYPE_UPDATE:
                        updateTest(true);
                        break;
                    case TYPE_BACK_UPDATE:
                        updateTest(true);
                        break;
                    case TYPE_BACK_NOT_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_before_out_click_save).convertToJson(), rootActivity);
                        saveTheTest(true);
                        break;
                    case TYPE_BACK_NOT_FINISH:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_quite_test_click_ok).convertToJson(), rootActivity);
                        removeTest();
                        Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
                        rootActivity.popBackStrack();
                        rootActivity.showFullAds();
                        showConfirmTakeSurvey();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelClick() {
                switch (type) {
                    case TYPE_CONFIRM_SAVE:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_save_test_cancel).convertToJson(), rootActivity);
                        break;
                    // Cancelling the save-before-leaving dialogs still leaves, but first empties
                    // the buffer, so unsaved recordings are discarded.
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

                    case TYPE_BACK_NOT_FINISH:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_quit_test_click_cancel).convertToJson(), rootActivity);
                        break;
                    default:
                        break;
                }
            }
        };

        // The dismiss callback resumes the media that the back handler paused, so cancelling the
        // quit dialog continues the test.
        if (type == TYPE_BACK_NOT_FINISH) {
            ConfirmDialog.NewInstanst(message, callBack, new OnDismissCallback() {
                @Override
                public void onDismiss() {
                    resumeMedia();
                }
            }).show(rootActivity.getSupportFragmentManager(), "");
        } else {
            ConfirmSaveDialog.NewInstanst(message, callBack).show(rootActivity.getSupportFragmentManager(), "");
        }
    }

    /**
     * The survey appears only when it is enabled remotely, the user has not answered it, the
     * not-done count is odd and the check flag is still 1. For example, counts 1 and 3 show it,
     * while count 2 does not.
     */
    void showConfirmTakeSurvey() {
        if (ShareUtils.getShowSurveyFinishTest(rootActivity) == 1 && ShareUtils.getStatusSurveyFinishTest(rootActivity, userModel.getUserId()) == 0
                && (ShareUtils.getCountNotDoneTest(rootActivity, userModel.getUserId()) % 2 == 1) && ShareUtils.getCheckDoTest(rootActivity, userModel.getUserId()) == 1) {
            ConfirmDialog dialog = ConfirmDialog.NewInstanst(rootActivity.getString(R.string.show_survey_not_finish_test), new InteractConfirmDialog() {
                @Override
                public void onOkClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_survey_click_give_feedback).convertToJson(), rootActivity);
                    String accessToken = ShareUtils.getAccesToken(rootActivity);
                    SurveyNotFinishTestDialog.newInstant(APIHelper.getNotFinishSurvey(accessToken)).show(rootActivity.getSupportFragmentManager(), "");
                }

                @Override
                public void onCancelClick() {
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_survey_click_later).convertToJson(), rootActivity);
                }
            });
            // Button and thank-you texts for this dialog are set here in code rather than taken
            // from resources.
            dialog.setDataText("Take survey", "Later", "Thank you!");
            dialog.setCancelable(true);
            dialog.show(rootActivity.getSupportFragmentManager(), "");
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_survey).convertToJson(), rootActivity);

        }
    }

    /**
     * Called after the share or order dialog reports success. isSubmitedTest is set first, so
     * getNeedSubmit is false and saveTheTest or updateTest skip their own server call; they only
     * move files and set the saved or updated flags.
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
     * In local mode the moved paths are written into the database row. In server mode updates go
     * through TestDataPre.updateTestToSever only if the test still needs submitting, and files are
     * moved after success. Otherwise only the files are moved. isUpdated is cleared on each
     * success path.
     */
    void updateTest(Boolean isShowMess) {
        List<TestConversationModel> listSentenceUpdate = new ArrayList<>();
        int duration = 0;
        // A step is added once for each updated answer it holds. duration totals every answer's
        // seconds, so a test with answers of 20 and 35 seconds sends 55.
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel model = listSentence.get(i);
            for (int j = 0; j < model.getListAnswer().size(); j++) {
                if (model.getListAnswer().get(j).getUpdated()) {
                    listSentenceUpdate.add(listSentence.get(i));
                }
                duration += model.getListAnswer().get(j).getTimeDuration();
            }
        }
        // In local mode the files move before updateTestInDbLocal because that method serialises
        // listSentence, which must already hold the new paths. currentTest must exist, which the
        // earlier local save guarantees.
        if (!ShareUtils.getFinishSynData(rootActivity, false)) {
            tranfferUpdatedFile(listSentenceUpdate);
            updateTestInDbLocal();
            if (isShowMess)
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
            isUpdated = false;
        } else {
            if (getNeedSubmit()) {
                rootActivity.showLoading();
                // isUpdated stays true on failure, so the user can try the update again.
                InteractTestDataPre socketCallback = new InteractTestDataPre() {
                    @Override
                    public void onSubmitSucess() {
                        rootActivity.hideLoading();
                        isUpdated = false;
                        tranfferUpdatedFile(listSentenceUpdate);
                        if (isShowMess)
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
                    }

                    @Override
                    public void onSubmitFail() {
                        rootActivity.hideLoading();
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestFail));
                    }

                    @Override
                    public void onStart() {

                    }
                };
                TestDataPre.updateTestToSever(testId, listSentenceUpdate, rootActivity, socketCallback, duration);
            } else {
                tranfferUpdatedFile(listSentenceUpdate);
                if (isShowMess)
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
                isUpdated = false;
            }
        }

    }

    /**
     * Moves each updated recording from the buffer into the test's folder and repoints the answer.
     * With testId 55, ".../buffer/audio/q7_round_0_9.mp3" becomes
     * ".../test_answers/test_55/q7_round_0_9.mp3". replaceAll treats the pattern as a regex, but
     * it holds no special characters.
     */
    void tranfferUpdatedFile(List<TestConversationModel> listSentenceUpdate) {
        for (int i = 0; i < listSentenceUpdate.size(); i++) {
            TestConversationModel conversationModel = listSentenceUpdate.get(i);
            for (int j = 0; j < conversationModel.getListAnswer().size(); j++) {
                AnswerModel answerModel = conversationModel.getListAnswer().get(j);
                if (answerModel.getUpdated()) {
                    File oldFile = new File(answerModel.getAnswerUrl());
                    if (oldFile.exists()) {
                        String newPath = answerModel.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testId);
                        File newFile = new File(newPath);
                        // Any existing destination is deleted first, so the length check below
                        // measures only the new copy.
                        if (newFile.exists())
                            newFile.delete();
                        coppyFile(answerModel.getAnswerUrl(), newPath);
                        // The source is deleted and the flags cleared only when the copy matches
                        // in length; otherwise the answer keeps its buffer path and its updated
                        // flag for the next attempt. A second entry for the same step then finds
                        // the flag cleared and skips it.
                        if (newFile.exists() && newFile.length() == oldFile.length()) {
                            oldFile.delete();
                            answerModel.setAnswerUrl(newPath);
                            answerModel.setUpdated(false);
                        }
                    }
                }
            }

        }
    }

    /**
     * Rewrites the stored JSON content of currentTest from listSentence. It needs a prior
     * inserTestToDbLocal, and it writes only when the database file exists.
     */
    void updateTestInDbLocal() {
        currentTest.setContent(TestModel.getJsonStringFromList(listSentence, testId));
        String dbPath = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
        File f = new File(dbPath);
        if (f.exists()) {
            rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(currentTest);
        }
    }

    /**
     * Builds a new local row: type is testOption; status 6 is set when an order was already sent;
     * the date uses the dd-MM-yyyy pattern; the user id is reloaded from preferences. The returned
     * row id is kept on currentTest for later updates.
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
        // Options 1 to 5 map to the part 1, part 2, part 3, parts 2 and 3, and full test titles;
        // any other value leaves the title unset.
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
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.format(d);
        String date = sdf.format(d);
        currentTest.setDate(date);
        UserModel user = new UserModel();
        user.getDataFromShare(rootActivity);
        currentTest.setUserId(user.getUserId());
        String dbPath = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
        File f = new File(dbPath);
        if (f.exists()) {
            localTestId = rootActivity.getMyDbHelperV2().getTestHelperV2().insertTest(currentTest);
            currentTest.setId(localTestId);
        }
    }

    /**
     * Local mode moves files, registers videos, inserts the row and marks the test saved. Server
     * mode moves files and registers videos, then submits if needed, marking it saved only on
     * success. Both then may post an experience award.
     */
    void saveTheTest(Boolean isShowMess) {
        if (!ShareUtils.getFinishSynData(rootActivity, false)) {
            tranferFileFromBuffer(testId + "");
            updateFileManager();
            inserTestToDbLocal();
            if (isShowMess)
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveSucess));
            isSavedTest = true;
        } else {
            tranferFileFromBuffer(testId + "");
            updateFileManager();
            // When the share or order flow has already sent the test, the save only sets the flag
            // locally.
            if (getNeedSubmit()) {
                rootActivity.showLoading();
                InteractTestDataPre socketCallback = new InteractTestDataPre() {
                    @Override
                    public void onSubmitSucess() {
                        rootActivity.hideLoading();
                        isSavedTest = true;
                        if (isShowMess)
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveSucess));
                        // Goes through the activity, which sets isSubmitedTest, so a later share
                        // or order does not submit the test again.
                        if(rootActivity.getInteractSimulatorFragment() != null)
                            rootActivity.getInteractSimulatorFragment().onSubmitedTest();
                    }

                    @Override
                    public void onSubmitFail() {
                        rootActivity.hideLoading();
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveTestFail));
                    }

                    @Override
                    public void onStart() {
                        rootActivity.showLoading();
                    }
                };

                TestDataPre.submitTest(testId, listSentence, rootActivity, socketCallback);

            } else {
                isSavedTest = true;
            }
        }
        // The award code is 15 for the full test, 12, 13 and 14 for options 2, 3 and 4, and for
        // part 1 it is 11 only if at least nine answers lasted 15 seconds or more. For example,
        // ten part 1 answers with nine of them at 15 s or longer give 11, while eight give 0 and
        // nothing is sent.
        int exp = 0;
        switch (testOption) {
            case 5:
                exp = 15;
                break;
            case 1:
                int count = 0;
                for (int i = 0; i < listAnswer.size(); i++) {
                    if (listAnswer.get(i).getTimeDuration() >= 15) {
                        count++;
                    }
                }
                if (count >= 9) {
                    exp = 11;
                }
                break;
            case 2:
                exp = 12;
                break;
            case 3:
                exp = 13;
                break;
            case 4:
                exp = 14;
                break;
        }
        final int finalExp = exp;
        // Posts only when Utils.isCallExp allows it and a code was chosen. The request runs on a
        // new thread, with the total answer seconds across all steps.
        if (Utils.isCallExp(rootActivity, userModel) && exp != 0) {
            int duration = 0;
            for (int i = 0; i < listSentence.size(); i++) {
                for (int j = 0; j < listSentence.get(i).getListAnswer().size(); j++)
                    duration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
            }
            final int finalDuration = duration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FormBody body = new FormBody.Builder()
                            .add("email", userModel.getEmail())
                            .add("token", ShareUtils.getAccesToken(rootActivity))
                            .add("action", "" + finalExp)
                            .add("testID", "" + testId)
                            .add("user", "YOUR_API_USER")
                            .add("pass", "YOUR_API_PASSWORD")
                            .add("duration" , "" + finalDuration)
                            .build();
                    // Failure shows the activity's error dialog. A response has its "message"
                    // field shown as a toast on the UI thread; JSON errors are printed and
                    // ignored.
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
                        public void onResponse(Call call, final Response response) throws IOException {
                            final String dataString = response.body().string();
                            Log.e("fail", "___Succes " + dataString);
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        JSONObject jsonObject = new JSONObject(dataString);
                                        Utils.showShortToast(rootActivity, jsonObject.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                    ConnectUtils.connectApi(body, "https://rewards.example/api/v1/exp", callback);
                }
            }).start();

        }
    }

    /**
     * Registers the repeat videos used in this test with the file manager table. Three answer
     * entries mean the question was repeated twice, the only case in which the repeat video was
     * played. Videos not saved before this test go to the insert list; the others are updated with 1.
     */
    void updateFileManager() {
        for (int i = 0; i < listSentence.size(); i++) {
            if (listSentence.get(i).getListAnswer().size() == 3) {
                if (!listSentence.get(i).isSecondFileExist()) {
                    listNewFile.add(new FileModel(listSentence.get(i).getRepeatedVideo()));
                } else {
                    listOldFile.add(new FileModel(listSentence.get(i).getRepeatedVideo()));
                }
            }
        }
        // listNewFile still holds the first videos queued for download in initListFile, so they
        // are inserted here too, and listOldFile's already-saved videos are updated with 1. The
        // lists are converted to ManageFileModel by path.
        List<ManageFileModel> listOld = new ArrayList<>(), listNew = new ArrayList<>();
        for (int i = 0; i < listNewFile.size(); i++) {
            ManageFileModel file = new ManageFileModel();
            file.setVideoUrl(listNewFile.get(i).getPath());
            listNew.add(file);
        }
        for (int i = 0; i < listOldFile.size(); i++) {
            ManageFileModel file = new ManageFileModel();
            file.setVideoUrl(listOldFile.get(i).getPath());
            listOld.add(file);
        }

        if (listNew.size() > 0)
            rootActivity.getMyDbHelperV2().getManageFileHelper().insertListFile(listNew);
        if (listOld.size() > 0)
            rootActivity.getMyDbHelperV2().getManageFileHelper().updateListFile(listOld, 1);
    }

    /**
     * The buffer is emptied at the end, so every copy must happen first. The first video is copied
     * only if it was not saved before. The repeat video is copied only for steps with three
     * answers, since only a second repeat plays it.
     */
    void tranferFileFromBuffer(String testId) {
        Utils.checkAndCreateFolder(TestConversationModel.getSaveAudioForder(rootActivity) + "/test_" + testId + "/");
        Utils.checkAndCreateFolder(TestConversationModel.getSaveVideoForder(rootActivity));
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel testModel = listSentence.get(i);
            if (!testModel.isFirstFileExist())
                coppyFile(TestConversationModel.getPlayBufferVideoUrl(testModel.getVideoUrl(), rootActivity), TestConversationModel.getPlaySavedVideoUrl(testModel.getVideoUrl(), rootActivity));
            if (testModel.getListAnswer().size() == 3 && !testModel.isSecondFileExist()) {
                coppyFile(TestConversationModel.getPlayBufferVideoUrl(testModel.getRepeatedVideo(), rootActivity)
                        , TestConversationModel.getPlaySavedVideoUrl(testModel.getRepeatedVideo(), rootActivity));
            }

            for (int j = 0; j < testModel.getListAnswer().size(); j++) {
                AnswerModel answerModel = testModel.getListAnswer().get(j);

                // Answers already outside the buffer map to themselves and are not copied again,
                // yet their url is reassigned in every case.
                String newPath = answerModel.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testId);
                if (!newPath.equals(answerModel.getAnswerUrl()))
                    coppyFile(answerModel.getAnswerUrl(), newPath);
                answerModel.setAnswerUrl(newPath);
            }
        }
        Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
    }

    /**
     * Streams in 1 KB chunks and overwrites any existing destination. Any exception is printed and
     * swallowed, so callers that care check the result themselves, as tranfferUpdatedFile does by
     * comparing lengths.
     */
    void coppyFile(String from, String to) {
        try {
            File src = new File(from);
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the pause button for one second through h, and only while the test or review is
     * playing.
     */
    void showPauseButton() {
        if (isPlayingTest) {
            imgPause.setVisibility(View.VISIBLE);
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPause.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Pauses both players and clears their playing flags; pausing a player in a state that forbids
     * it throws IllegalStateException, which is printed and ignored.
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

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Audio is tried first because a non-null audioPlayer means a recording was interrupted; its
     * completion listener nulls it, so otherwise the video is resumed.
     */
    void resumeMedia() {
        try {
            if (audioPlayer != null) {
                audioPlayer.start();
                isPlayingAudio = true;
            } else if (mediaPlayer != null) {
                mediaPlayer.start();
                isPlayingVideo = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the activity loading indicator and posts the create request on a new thread. The
     * response is parsed and the lists are built on the network callback thread; only the panel
     * visibility is posted to the UI. A download then starts unless the fragment was destroyed
     * meanwhile.
     */
    void loadDataApi() {
        rootActivity.showLoading();
        logApi10 = new LogApiModel(LogActionName.CALL_API + LogActionName.get_list_question);
        logApi10.addData(LogActionName.URL, "https://api.example/api/v1/ielts-test/create");
        logApi10.addData("option" , ""+testOption);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("option", testOption + "");
                // One required_topic[] part per chosen topic id; an empty list sends only the
                // option field.
                for(int i = 0 ;i < listTopicId.size() ;i++)
                    builder.addFormDataPart("required_topic[]" , "" + listTopicId.get(i));
                MultipartBody formBody = builder.build();
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
                            JSONObject json = new JSONObject(data);
                            // For error_code 3508 the premium warning is shown and the fragment
                            // leaves without building any list.
                            if (json.getInt("error_code") == 3508) {
                                rootActivity.showWarningPremiumVersion(false);
                                rootActivity.popBackStrack();
                            } else {
                                JSONObject jsobject = json.getJSONObject("data");
                                testId = jsobject.getInt("test_id");
                                HomeActivity.sendFirebaseLog("TEST_EMULATOR_LOADING_DATA" , "" + testId);
                                // Order matters: topics are parsed first, steps are flattened from
                                // them, and then the step files are sorted into saved and
                                // to-download lists.
                                initDataFromJsonNew(json);
                                initListOfTestConversation();
                                initListFile();
                                if (!isDetached) {
                                    rootActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lnLoadingData.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    dowloadData();
                                }
                            }
                            logApi10.setStatus(LogActionName.SUCCESS);
                            LogUtils.writeToFileLog(logApi10.convertToJson(), rootActivity);
                        } catch (Exception ex) {
                            // currentLoadFileData is non-empty only if the exception happened
                            // inside initListFile, and it then names the step being processed.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                    logApi10.setStatus(LogActionName.EXCEPTION);
                                    logApi10.setMessage("fail 2" + ex.getMessage());
                                    logApi10.addException(ex);
                                    if (!currentLoadFileData.equalsIgnoreCase(""))
                                        logApi10.addData("loading_file_data", currentLoadFileData);
                                    LogUtils.writeToFileLog(logApi10.convertToJson(), rootActivity);
                                }
                            });

                        }
                    }
                };
                ConnectUtils.connectApiWithHeader(formBody, "https://api.example/api/v1/ielts-test/create", callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * DownloadFileThread gets listNewFile and reports progress, completion and failures through
     * interactLoadData.
     */
    void dowloadData() {
        downloadThread = new DownloadFileThread(listNewFile, interactLoadData, rootActivity);
        downloadThread.dowloadFile();

    }


    /**
     * Fills listTopic in test order: introduction and part-1 topics, then part 2, then part
     * 3. Each part is added only when testOption includes it. The stored file domain is used when
     * set, otherwise the default one. A parsing error stops here, keeping the topics read so far.
     */
    void initDataFromJsonNew(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            String domain;
            if (!ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")) {
                domain = ShareUtils.getFileDomain(rootActivity);
            } else {
                domain = "https://api.example/file?filename=";
            }

            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject introducePart1 = data.getJSONObject("introduce");
                TopicModel topicPart1 = new TopicModel();
                topicPart1.getDataFromJson(introducePart1, domain, rootActivity);
                listTopic.add(topicPart1);
                JSONArray arrPart1 = data.getJSONArray("part1");
                for (int i = 0; i < arrPart1.length(); i++) {
                    JSONObject part1 = arrPart1.getJSONObject(i);
                    TopicModel topic = new TopicModel();
                    topic.getDataFromJson(part1, domain, rootActivity);
                    listTopic.add(topic);
                }
            }
            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part2 = data.getJSONObject("part2");
                TopicModel topicPart2 = new TopicModel();
                topicPart2.getDataFromJson(part2, domain, rootActivity);
                // The part 2 introduction link is the chosen domain plus a stored file name from
                // preferences.
                topicPart2.setIntroduceLink(domain + ShareUtils.getIntroducePart2(rootActivity));
                topicPart2.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(topicPart2);

            }
            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part3 = data.getJSONObject("part3");
                TopicModel topicPart3 = new TopicModel();
                // Part 3 uses its own parser, which also receives testOption.
                topicPart3.getDataPart3FromJson(part3, domain, testOption, rootActivity);
                topicPart3.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(topicPart3);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * For each topic, the topic's own step comes first, then one step per question. A part 2 topic
     * adds an end-of-note step built from its first question, and a part 3 topic adds an
     * end-of-test step. For the full test the list therefore ends with the part 2 note step, the
     * part 3 steps and the end-of-test step.
     */
    void initListOfTestConversation() {
        for (int i = 0; i < listTopic.size(); i++) {
            listSentence.add(listTopic.get(i).getTestConversation(i));
            for (int j = 0; j < listTopic.get(i).getListQuestion().size(); j++) {
                QuestionModel q = listTopic.get(i).getListQuestion().get(j);
                listSentence.add(q.getTestConversation(i, j));
            }
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                // This assumes every part 2 topic has at least one question.
                QuestionModel q = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(q.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
            }
            if(listTopic.get(i).getType() == UrlHelper.TOPIC_PART3){
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));
            }

        }
    }

    /**
     * Sorts each step's first video into the saved or to-download list and flags saved ones.
     * Repeat videos are never queued here: they are only flagged when already saved, and
     * downloadRepeatVideo fetches them one step ahead during the test.
     */
    void initListFile() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversation = listSentence.get(i);
            // Recorded so a parse or file error logged by loadDataApi can name the step; it is
            // cleared after the loop.
            currentLoadFileData = "index: "+i+"__file_path : "+conversation.getVideoUrl() +"__:"+conversation.getQuestionText();
            if (!Utils.checkSavedFileExist(conversation.getVideoUrl(), rootActivity)) {
                listNewFile.add(new FileModel(conversation.getVideoUrl()));
            } else {
                conversation.setFirstFileExist(true);
                listOldFile.add(new FileModel(conversation.getVideoUrl()));
            }
            if (conversation.getRepeatedVideo() != null && !conversation.getRepeatedVideo().equalsIgnoreCase("")) {
                if (Utils.checkSavedFileExist(conversation.getRepeatedVideo(), rootActivity)) {
                    conversation.setSecondFileExist(true);

                }
            }
        }
        currentLoadFileData = "";
    }

    /**
     * Stores the recording that just ended and moves the test on. A re-answer overwrites the
     * chosen answer in place, marks it updated and requires a new submit. A normal answer is added
     * to both answer lists and the next step starts, or the test ends.
     */
    void onFinishAnswer() {
        tvAnswerEmpty.setVisibility(View.GONE);
        if (isReAnswer) {
            stopRecording();
            currentAnwser.setAnswerUrl(currentRecordFile);
            currentAnwser.setDuration(duration);
            currentAnwser.setTimeDuration(timeDuration);
            currentAnwser.setUpdated(true);
            isUpdated = true;
            isSubmitedTest = false;
            answerAdapter.notifyDataSetChanged();

            TestConversationModel question = getQuestionFromId(listSentence, currentAnwser);
            if (question.getQuestionType() == UrlHelper.QUESTION_PART2) {
                rlDisplay.setVisibility(View.VISIBLE);
                lvAnswer.setVisibility(View.VISIBLE);
                lnCueCard.setVisibility(View.GONE);
                imgStartOrReview.setVisibility(View.VISIBLE);
            }
            return;
        }
        TestConversationModel conversation = listSentence.get(setting.getCurentConversation());
        // currentPart starts at -1, so the first answer always gets a header row, and a new one is
        // added whenever the test component changes.
        if (currentPart != conversation.getTestComponent()) {
            currentPart = conversation.getTestComponent();
            AnswerModel part = new AnswerModel();
            part.setType(UrlHelper.ANSWER_HEADER);
            part.setTitle("Practice Part " + currentPart);
            listAnswer.add(part);
        }
        AnswerModel answerRecord = new AnswerModel();
        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART2) {
            rlDisplay.setVisibility(View.VISIBLE);
            lvAnswer.setVisibility(View.VISIBLE);
            lnCueCard.setVisibility(View.GONE);
            answerRecord.setType(UrlHelper.ANSWER_PART2);
            answerRecord.setCueCard(conversation.getCueCard());
        } else {
            answerRecord.setType(UrlHelper.ANSWER_NOMAL);
        }
        answerRecord.setQuestionId(conversation.getQuestionId());
        answerRecord.setQuestionContent(conversation.getQuestionText());
        // countOfRepeat is saved on the record before being reset below, so a question repeated
        // twice stores 2.
        answerRecord.setRepeatTime(countOfRepeat);
        answerRecord.setAnswerUrl(currentRecordFile);
        answerRecord.setDuration(duration);
        answerRecord.setTimeDuration(timeDuration);
        listAnswer.add(answerRecord);
        // The same object goes into both lists, so later changes to it show in both.
        conversation.getListAnswer().add(answerRecord);
        answerAdapter.notifyDataSetChanged();
        isRepeat = false;
        countOfRepeat = 0;
        stopRecording();

        // The next step's repeat video is fetched now, while its first video plays, so a later
        // Repeat press can use it.
        setting.increaseCurrConversation();
        if (setting.getCurentConversation() < listSentence.size()) {
            TestConversationModel nextQuestion = listSentence.get(setting.getCurentConversation());
            if (nextQuestion.getRepeatedVideo() != null && !nextQuestion.getRepeatedVideo().equalsIgnoreCase("")) {
                downloadRepeatVideo(nextQuestion);
            }
            playVideo(Utils.getFirstVideoUrl(nextQuestion, rootActivity));
        } else {
            // Reached when the last step was a question, as in options without part 3; with part 3
            // the end-of-test step's completion calls onFinishTest instead.
            onFinishTest();
            String data = TestModel.getJsonStringFromList(listSentence, testId);
            Log.e("convert json", data);
        }
    }

    /**
     * The block under isFinishTest runs once per test. The lines after it run on every call,
     * including the end of a review, and they reset the screen to its finished state with the
     * start button offering a review.
     */
    void onFinishTest() {
        if (!isFinishTest) {

            // Flag 2 stops startOrReview from counting further unfinished attempts for the survey.
            ShareUtils.saveCheckDoTest(rootActivity, 2, userModel.getUserId());

            // The daily mission counts only if it is not yet done today and the stored daily
            // option text equals this test's option; the flag is then saved so the mission is
            // counted once.
            if (ShareUtils.getDailyFinishTest(rootActivity, userModel.getUserId()) == 0
                    && (testOption + "").equalsIgnoreCase(ShareUtils.getDailyTestOption(rootActivity, userModel.getUserId()))) {
                Utils.isShowMissonComplete = true;
                Log.e("dev" , "share = 0");
                ShareUtils.saveDailyFinishTest(rootActivity, 1, userModel.getUserId());
               if(Utils.isCallExp(rootActivity , userModel)){
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           FormBody body = new FormBody.Builder()
                                   .add("email", userModel.getEmail())
                                   .add("token", ShareUtils.getAccesToken(rootActivity))
                                   .add("type", "1")
                                   .add("user", "YOUR_API_USER")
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
                               public void onResponse(Call call, final Response response) throws IOException {
                                   final String dataString = response.body().string();
                                   Log.e("fail", "___Succes " + dataString);
                                   rootActivity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           try {

                                               JSONObject jsonObject = new JSONObject(dataString);
                                               Utils.showShortToast(rootActivity, jsonObject.getString("message"));
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                       }
                                   });
                               }
                           };
                           ConnectUtils.connectApi(body, "https://rewards.example/api/v1/mission", callback);
                       }
                   }).start();
               }

            }
            showConfirmShareNow(userModel);
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_finished_test).convertToJson(), rootActivity);

            // Tells the server the test was completed; the result is only logged.
            completeTest();

        }
        isReview = false;
        imgStartOrReview.setVisibility(View.VISIBLE);
        lnAction.setVisibility(View.VISIBLE);
        isFinishTest = true;
        answerAdapter.setFinishedTest(true);

        HomeActivity.sendFirebaseLog("TEST_EMULATOR_FINISH_TEST" , ""+testId);

    }

    /**
     * Offers an order or a share right after the test. The order path uses the same save-or-update
     * callback as the order button.
     */
    public void showConfirmShareNow(UserModel model) {
            AfterFinishTestDialog dialog = AfterFinishTestDialog.newInstance(new InteractDialogAfterFinishTest() {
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
            });
            dialog.setCancelable(true);
            // Shown with the child fragment manager, so it is tied to this fragment rather than to
            // the activity.
            dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Fetches a share link once and caches it in linkShare; later calls go straight to the share
     * sheet.
     */
    public void shareLink() {
        if (linkShare.equalsIgnoreCase("")) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("test_id", "" + testId);
            ConnectUtils.connectApiWithHeader(builder.build(), "https://api.example/api/v1/ielts-test/share-social-web", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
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
                public void onResponse(Call call, final Response response) throws IOException {
                    final String dataString = response.body().string();
                    Log.e("fail", "___share sucess " + dataString);
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootActivity.hideLoading();
                                JSONObject json = new JSONObject(dataString);
                                // Only a "success" status yields a link, read from the "data"
                                // field; any other status shows a failure toast.
                                if (json.getString("status").equalsIgnoreCase("success")) {
                                    linkShare = json.getString("data");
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
            }, ShareUtils.getAuthorization(rootActivity));
        } else {
            showShareOtherApp(linkShare);
        }
    }

    public void showShareOtherApp(String link) {
        // Plain-text send intent carrying only the link; FLAG_ACTIVITY_NEW_TASK is added as well.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        // The chooser result comes back to the activity under request code REQUEST_SHARING.
        rootActivity.startActivityForResult(Intent.createChooser(intent, "Apps"), UrlHelper.REQUEST_SHARING);
    }

    /**
     * Called when Repeat is pressed. The partial recording becomes an answer whose text is the
     * repeat-question string, and no timeDuration is stored. A question repeated twice thus ends
     * with three answers, the case that playAnswer, updateFileManager and tranferFileFromBuffer
     * check for.
     */
    void onRepeatedQuestion() {
        TestConversationModel conversation = listSentence.get(setting.getCurentConversation());
        if (currentPart != conversation.getTestComponent()) {
            currentPart = conversation.getTestComponent();
            AnswerModel part = new AnswerModel();
            part.setType(UrlHelper.ANSWER_HEADER);
            part.setTitle("Practice Part " + currentPart);
            listAnswer.add(part);
        }

        AnswerModel answerRecord = new AnswerModel();
        answerRecord.setQuestionId(conversation.getQuestionId());
        answerRecord.setQuestionContent(rootActivity.getString(R.string.repeatQuestion));
        answerRecord.setRepeatTime(countOfRepeat);
        answerRecord.setAnswerUrl(currentRecordFile);
        answerRecord.setDuration(duration);
        answerRecord.setType(UrlHelper.ANSWER_NOMAL);
        listAnswer.add(answerRecord);
        conversation.getListAnswer().add(answerRecord);
        answerAdapter.notifyDataSetChanged();
        // Stopping here keeps the file; the replayed video's completion starts the next recording.
        stopRecording();


    }

    /**
     * Receives DownloadFileThread callbacks off the UI thread; each one posts its view work to the
     * UI thread.
     */
    InteractLoadingDataNew interactLoadData = new InteractLoadingDataNew() {
        @Override
        public void onUpdateProgress(final String data, final int percent, final int curent) {
            Log.e("progress", "______" + percent);

            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        tvProgress.setText(data);
                        tvPercent.setText(percent + "%");
                        prProgress.setProgress(percent);

                        // From the fifth file onward the start-now panel appears, only once and
                        // only if playback is not already waiting for a file.
                        if(curent >= 5 && !isWaitForLoading && !isSentLogRunInBackGround){
                            HomeActivity.sendFirebaseLog("TEST_EMULATOR_SHOW_RUN_BACKGROUND" , ""+testId);
                            isSentLogRunInBackGround = true;
                            lnRunInBackground.setVisibility(View.VISIBLE);
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_show_start_now).convertToJson(), rootActivity);
                        }

                        // A file's completion log is written when the next index arrives. Going
                        // from 1 to 2 writes file 1's log and starts file 2's, whose path is
                        // listNewFile index 1; the bound check skips the path when the index runs
                        // past the list.
                        if (curent > oldfile) {
                            if (oldfile > 0) {
                                if(logDownloadFileComplete != null)
                                    LogUtils.writeToFileLog(logDownloadFileComplete.convertToJson(), rootActivity);
                            }
                            logDownloadFileComplete = new LogApiModel(LogActionName.test_emulator_download_file);
                            logDownloadFileComplete.addData("file_index", "" + curent);
                            if(curent - 1 < listNewFile.size())
                                logDownloadFileComplete.addData("file_path", listNewFile.get(curent - 1).getPath());
                            oldfile = curent;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
                    // If the user did not start early, the first step is prepared and the start
                    // button shown.
                    if (!isRunInBackground) {
                        imgStartOrReview.setVisibility(View.VISIBLE);
                        setting.setCurentConversation(0);
                        String videoUrl = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        prepareFirstQuestion(videoUrl);
                    }

                    // If playback had stopped at a missing file, that step is prepared again at
                    // the current index instead of restarting from step 0.
                    if (isWaitForLoading) {
                        String videoUrl = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_prepare_question_again).convertToJson(), rootActivity);
                        prepareFirstQuestion(videoUrl);
                        imgStartOrReview.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // The partial buffer file is deleted so playVideo's existence check treats it as missing.
        // isHaveFailDownload lets that later check show the retry panel.
        @Override
        public void onDownloadFail(final FileModel file, final int fileIndex) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogApiModel logApiModel = new LogApiModel(LogActionName.test_emulator_download_file_fail);
                    logApiModel.addData("file_index" , ""+fileIndex);
                    logApiModel.addData("file_path" , file.getPath());
                    LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                    isHaveFailDownload = true;
                    File f = new File(TestConversationModel.getPlayBufferVideoUrl(file.getPath(), rootActivity));
                    if (f.exists()) {
                        f.delete();
                    }
                    // The error panel shows while the user is on the loading screen or waiting for
                    // a file; a run-in-background start is not interrupted.
                    if (!isRunInBackground || isWaitForLoading)
                        lnError.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Last file index seen by onUpdateProgress; it decides when the previous file's completion log
     * is written.
     */
    int oldfile = 0;

    /**
     * Marks the step's repeat video as loaded when it is already saved or already in the buffer;
     * otherwise it downloads it asynchronously. The flag is set only after a write that succeeds,
     * so Repeat falls back to the first video until then.
     */
    public void downloadRepeatVideo(TestConversationModel question) {
        try {

            if (question.isSecondFileExist()) {
                question.setLoadedRepeatVideo(true);
                return;
            }
            File f = new File(TestConversationModel.getPlayBufferVideoUrl(question.getRepeatedVideo(), rootActivity));
            if (!f.exists()) {
                logDownloadRepeatVideo = new LogApiModel(LogActionName.test_emulator_download_repeat_file);
                logDownloadRepeatVideo.addData("question_id" , question.getQuestionId());
                logDownloadRepeatVideo.addData("file_path" , question.getRepeatedVideo());
                // The thread only builds the request: enqueue runs the call on OkHttp's own
                // threads, with timeouts of 10 s to connect, 30 s to write and 70 s to read.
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
                                    .url(question.getRepeatedVideo())
                                    .build();
                            client.newCall(request).enqueue(new Callback() {


                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("", "___fail ");
                                    logDownloadRepeatVideo.setStatus("fail");
                                    logDownloadRepeatVideo.setMessage(e.getMessage());
                                    LogUtils.writeToFileLog(logDownloadRepeatVideo.convertToJson(), rootActivity);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A non-2xx response is closed and routed through onFailure,
                                    // so it is logged like a network error.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        onFailure(call, new IOException("Failed to download file: " + response));
                                        return;
                                    }
                                    // Creates the buffer folder with mkdir, so its parent must
                                    // already exist.
                                    File f = new File(TestConversationModel.getBufferForder(rootActivity));
                                    if (!f.exists()) {
                                        f.mkdir();
                                    }
                                    if (writeFile(response, TestConversationModel.getPlayBufferVideoUrl(question.getRepeatedVideo(), rootActivity))) {
                                        question.setLoadedRepeatVideo(true);
                                    }
                                    logDownloadRepeatVideo.setStatus("success");
                                    LogUtils.writeToFileLog(logDownloadRepeatVideo.convertToJson(), rootActivity);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            } else {
                question.setLoadedRepeatVideo(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams the body in 1 KB chunks. try-with-resources closes the response and both streams.
     * Any exception deletes the partial file and returns false, so no truncated video is left for
     * the loaded flag.
     */
    Boolean writeFile(Response response, String path) {

        try (Response res = response;
             InputStream input = res.body().byteStream();
             OutputStream output = new FileOutputStream(path)) {
            res.body().contentLength();
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);

            }
            output.close();
            Log.e("DOWNLAOD REPEAT", "_Download repeat video sucessful");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            new File(path).delete();
            return false;
        }
    }

    /**
     * Sets up the recording view, the duration timer and a new MediaRecorder writing to a buffer
     * file. A new answer's file is named question id + "_round_0_" + milliseconds + ".mp3" in the
     * audio buffer, such as "q7_round_0_1700000000000.mp3", as does a re-answer of an answer still
     * in the buffer. A re-answer of a saved answer uses its path mapped back into buffer/audio.
     */
    private void startRecording(TestConversationModel question, Boolean isReAnswer, AnswerModel answer) {
        // Starting the timer first matters, because it resets limitTime to the part 1 value; the
        // assignments below then replace it by question type, and the timer reads limitTime on
        // every pass.
        startUpdateDUrationThread();
        if (question.getQuestionType() == UrlHelper.QUESTION_PART2) {
            limitTime = UrlHelper.PART2_LIMIT_TIME;
        }
        if (question.getQuestionType() == UrlHelper.QUESTION_PART1 || question.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
            limitTime = UrlHelper.PART1_LIMIT_TIME;
        }
        if (question.getQuestionType() == UrlHelper.QUESTION_PART3) {
            limitTime = UrlHelper.PART3_LIMIT_TIME;
        }
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_show_record_answer).convertToJson(), rootActivity);
        logFinishRecord = new LogApiModel(LogActionName.test_emulator_click_btn_finish);
        rlRecording.setVisibility(View.VISIBLE);
        // Repeat is offered only for part 1 and part 3 questions before two repeats, outside
        // re-answers; countOfRepeat 2 hides it.
        if (question.getQuestionType() == UrlHelper.QUESTION_INTRODUCE || countOfRepeat == 2 || question.getQuestionType() == UrlHelper.QUESTION_PART2 || isReAnswer) {
            tvCenterPoin.setVisibility(View.GONE);
            btnRepeat.setVisibility(View.GONE);
        } else {
            tvCenterPoin.setVisibility(View.VISIBLE);
            btnRepeat.setVisibility(View.VISIBLE);
        }
        // A new recording, or a re-answer of an answer still in the buffer, gets a fresh buffer
        // name. A re-answer of a saved answer records back at its buffer path, so
        // tranfferUpdatedFile can later move it under its old name.
        if (answer == null || !answer.getAnswerUrl().contains("test_answers/test_" + testId)) {
            Date d = new Date();
            String fileName = question.getQuestionId() + "_round_0_" + d.getTime() + ".mp3";
            String folderPath = TestConversationModel.getAudioBufferForder(rootActivity);
            File f = new File(folderPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            currentRecordFile = folderPath + fileName;
        } else {
            currentRecordFile = answer.getAnswerUrl().replace("test_answers/test_" + testId, "buffer/audio");
        }


        // Voice-recognition input with AAC audio in a 3GPP container, written to
        // currentRecordFile.
        MediaRecorder recorder = new MediaRecorder();
        // A leftover recorder is reset and released before being replaced.
        if (mRecorder.getMediaRecorder() != null) {
            mRecorder.getMediaRecorder().reset();
            mRecorder.getMediaRecorder().release();
        }
        mRecorder.setMediaRecorder(recorder);
        mRecorder.getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mRecorder.getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.getMediaRecorder().setOutputFile(currentRecordFile);

        // A failed prepare or start is only printed; isRecording stays false and the recorder
        // stays set, so stopRecording's guarded stop and release still clean it up.
        try {
            mRecorder.getMediaRecorder().prepare();
            isRecording = true;
            mRecorder.setPause(false);
            mRecorder.getMediaRecorder().start();   // Recording is now started
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Whole seconds recorded so far, reset to 0 by each new timer; onFinishAnswer copies it into
     * the answer.
     */
    int timeDuration = 0;
    /**
     * The running timer; stopRecording and releaseRecording stop it through setStop.
     */
    MyThread updateDurationThread;

    /**
     * Keeps the recorded file. MediaRecorder.stop throws RuntimeException when nothing valid was
     * recorded, so that is caught separately and the recorder is still reset, released and
     * cleared.
     */
    private void stopRecording() {
        try {
            rlRecording.setVisibility(View.GONE);
            if (updateDurationThread != null)
                updateDurationThread.setStop(true);
            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;
                try {
                    mRecorder.getMediaRecorder().stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mRecorder.getMediaRecorder().reset();
                mRecorder.getMediaRecorder().release();
                mRecorder.setMediaRecorder(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like stopRecording but without stop, and it deletes currentRecordFile, discarding the
     * recording; it is used when the fragment pauses or detaches.
     */
    private void releaseRecording() {
        try {
            rlRecording.setVisibility(View.GONE);
            if (updateDurationThread != null)
                updateDurationThread.setStop(true);
            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;
                mRecorder.getMediaRecorder().reset();
                mRecorder.getMediaRecorder().release();
                mRecorder.setMediaRecorder(null);
            }
            File f = new File(currentRecordFile);
            if(f.exists()){
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the video player with one for path, attaches the surface if there is one, and
     * leaves it prepared and paused for the start button. Unlike playVideo it does not check that
     * the file exists; failures are logged with the path.
     */
    void prepareFirstQuestion(String path) {
        try {
            Log.e("log" , "log_action prepare path "+path);
            setting.setCurrentVideoPath(path);
            Log.e("path ", "play path " + path);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(path));
            try {
                mediaPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            // Starting and pausing at once leaves the player paused with its display attached;
            // isPlayingVideo is false so onResume will not restart it.
            mediaPlayer.start();
            mediaPlayer.pause();
            isPlayingVideo = false;
            setMediaPlayEvent(mediaPlayer);
            Log.e("index", "_____path " + path);
        } catch (Exception ex) {
            LogApiModel logApi31 = new LogApiModel(LogActionName.test_emulator_prepare_question_fail);
            logApi31.addData("path" , path);
            logApi31.addData("message1" , ex.getMessage());
            logApi31.addData("message2" , ex.toString());
            LogUtils.writeToFileLog(logApi31.convertToJson(), rootActivity);
            ex.printStackTrace();

        }
    }

    /**
     * Replaces the player and plays path from the start, with completion handled by
     * setMediaPlayEvent. The path is stored first, so onResume and surfaceCreated can replay it.
     */
    void playVideo(String path) {
        try {
            setting.setCurrentVideoPath(path);
            Log.e("path ", "log_action play video path " + path);
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A missing file means its download has not finished. The loading panel returns and
            // isWaitForLoading makes onFinishLoadData prepare this step. The retry panel also
            // shows if a download failed earlier, and that flag is consumed.
            File f = new File(path);
            if(!f.exists()){
                LogApiModel logApiModel = new LogApiModel(LogActionName.test_emulator_show_load_data_again);
                logApiModel.addData("file_path" ,path);
                logApiModel.addData("tag" ,"file not found");
                LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                lnLoadingData.setVisibility(View.VISIBLE);
                lnRunInBackground.setVisibility(View.GONE);
                isWaitForLoading = true;
                if (isHaveFailDownload){
                    lnError.setVisibility(View.VISIBLE);
                    isHaveFailDownload = false;
                }

                return;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(path));
            try {
                mediaPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;
            setMediaPlayEvent(mediaPlayer);
            LogApiModel logApiModel = new LogApiModel(LogActionName.test_emulator_video_start);
            logApiModel.addData("file_path", path);
            // The step details are logged only while the index is inside listSentence, which is
            // not the case after the last step.
            if (setting.getCurentConversation() < listSentence.size()) {
                TestConversationModel conversation = listSentence.get(setting.getCurentConversation());
                logApiModel.addData("question_id", conversation.getQuestionId());
                logApiModel.addData("file_url", conversation.getVideoUrl());
                logApiModel.addData("repeat_file_url", conversation.getRepeatedVideo());
            }

            LogUtils.writeToFileLog(logApiModel.convertToJson(),rootActivity);
            Log.e("index", "_____path " + path);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("path ", "log_action play videoException " + ex.getMessage());
            Log.e("path ", "log_action play videoException " + ex.toString());
        }
    }


    /**
     * Wires both listeners on each new player, since each playVideo or prepareFirstQuestion
     * creates a fresh MediaPlayer.
     */
    void setMediaPlayEvent(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.e("index", "_____Err   what " + i + "__ extra " + i1);
                LogApiModel logApi = new LogApiModel(LogActionName.test_emulator_video_error);
                if(setting.getCurentConversation() < listSentence.size()){
                    TestConversationModel conversation = listSentence.get(setting.getCurentConversation());
                    logApi.addData("video_url" , conversation.getVideoUrl());
                    logApi.addData("repeated_video_url" , conversation.getRepeatedVideo());
                }
                logApi.addData("index" , setting.getCurentConversation()+"");
                logApi.addData("error_code" , "what_" + i + "_extra_" + i1);
                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                // Returning false makes MediaPlayer call the completion listener next, so a
                // playback error moves the test on as if the video had finished.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Decides what follows a finished video from the current step's type; nothing
                // happens once the index is past the end of listSentence.
                isPlayingVideo = false;
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel conversation = listSentence.get(setting.getCurentConversation());

                    LogApiModel logApi = new LogApiModel(LogActionName.test_emulator_video_complete);
                    logApi.addData("video_url" , conversation.getVideoUrl());
                    logApi.addData("repeated_video_url" , conversation.getRepeatedVideo());
                    logApi.addData("index" , setting.getCurentConversation() + "");
                    LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                    switch (conversation.getType()) {
                        // Introduction and other plain steps move straight to the next step's
                        // video. The next repeat video is prefetched only during the test, not in
                        // review.
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                            setting.increaseCurrConversation();
                            if (setting.getCurentConversation() < listSentence.size()) {
                                TestConversationModel nextQuestion = listSentence.get(setting.getCurentConversation());
                                if (!isFinishTest){
                                    if(nextQuestion.getRepeatedVideo() != null && !nextQuestion.getRepeatedVideo().equalsIgnoreCase("")){
                                        downloadRepeatVideo(nextQuestion);
                                    }
                                }

                                playVideo(Utils.getFirstVideoUrl(nextQuestion, rootActivity));
                            }
                            break;
                        case UrlHelper.SENTENCE_QUESTION:
                            // A part 2 question shows the cue card. During the test the note
                            // countdown starts; in review the next step follows at once.
                            if (conversation.getQuestionType() == UrlHelper.QUESTION_PART2) {
                                if (!isReview) {
                                    lvAnswer.setVisibility(View.GONE);
                                    lnCueCard.setVisibility(View.VISIBLE);
                                    tvCueCard.setText(conversation.getCueCard());
                                    tvContent.setText(conversation.getQuestionText());
                                    startTakeNoteTime();

                                } else {
                                    lvAnswer.setVisibility(View.GONE);
                                    lnCueCard.setVisibility(View.VISIBLE);
                                    tvCueCard.setText(conversation.getCueCard());
                                    tvContent.setText(conversation.getQuestionText());
                                    playNextQuestion();
                                }
                            } else {
                                // Other questions start recording during the test; in review they
                                // play the stored answers for this step.
                                if (!isReview)
                                    startRecording(conversation, false, null);
                                else
                                    playAnswer(listSentence.get(setting.getCurentConversation()));
                            }
                            break;
                        // The end-of-note video hides the display and starts the part 2 recording.
                        // Passing true only hides the Repeat button: it is startRecording's own
                        // parameter, and the isReAnswer field stays false, so onFinishAnswer
                        // stores a normal answer.
                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                            if (!isReview) {
                                rlDisplay.setVisibility(View.GONE);
                                startRecording(listSentence.get(setting.getCurentConversation()), true, null);
                            } else {
                                playAnswer(listSentence.get(setting.getCurentConversation()));

                            }
                            break;
                        case UrlHelper.SENTENCE_END_OF_TEST:
                            onFinishTest();
                            break;
                    }
                }

            }
        });
    }

    /**
     * Counts takeNoteTime down once per second on a new thread, posting the text to the UI. It
     * then moves to the next step, the end-of-note video, unless the fragment was destroyed.
     * Starting from 60 it shows "60 s" through "1 s".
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
                    // The field itself is decremented, so it ends at 0.
                    takeNoteTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {

                    }
                }
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The index is checked before the increment, so this assumes a note
                            // step is never the last entry; initListOfTestConversation always
                            // appends one after each part 2 question.
                            if (!isDetached && setting.getCurentConversation() < listSentence.size()) {
                                setting.increaseCurrConversation();
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_end_take_note).convertToJson(), rootActivity);
                                playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });


            }
        }).start();

    }


    /**
     * Length in seconds of the part 2 note countdown.
     */
    int takeNoteTime = 60;

    Handler h = new Handler();
    /**
     * Holder for the current MediaRecorder; it is null between recordings, and the null check is
     * how the lifecycle methods know a recording exists.
     */
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();
    /**
     * True between a successful recorder start and stopRecording or releaseRecording; onDetach
     * checks it to discard a live recording.
     */
    Boolean isRecording = false;


    /**
     * Runs a one-second timer for the current recording. It posts the formatted time, counts up
     * while not stopped, and posts onFinishAnswer when the limit is reached, so an answer ends on
     * its own. With limitTime 3, texts for 0, 1 and 2 are posted, the count reaches 3 and the
     * answer is finished.
     */
    void startUpdateDUrationThread() {
        isPauseUpdateThread = false;
        limitTime = UrlHelper.PART1_LIMIT_TIME;

        // The one-element array lets the runnable reach the MyThread object it runs in, so it can
        // check that thread's stop flag.
        final MyThread[] durationThread = new MyThread[1];
        durationThread[0] = new MyThread(new Runnable() {
            @Override
            public void run() {
                timeDuration = 0;
                while (timeDuration < limitTime && !durationThread[0].getStop()) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            duration = Utils.convertSecToTime(timeDuration);
                            tvDuration.setText(duration);
                        }
                    });

                    SystemClock.sleep(1000);
                    // After stop is requested during the sleep the count is not increased, so the
                    // stored duration reflects only whole seconds recorded.
                    if (!durationThread[0].getStop())
                        timeDuration++;

                }
                // An answer finished by the user stops the thread first, so this check avoids a
                // second onFinishAnswer.
                if (!durationThread[0].getStop() && timeDuration == limitTime) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinishAnswer();
                        }
                    });
                }
            }
        });
        // Kept in a field so stopRecording and releaseRecording can stop this timer.
        updateDurationThread = durationThread[0];
        updateDurationThread.start();

    }

    /**
     * Advances the review. Past the last step it leaves review mode and prepares step 0 paused
     * with the start button visible, ready for another review.
     */
    void playNextQuestion() {
        setting.increaseCurrConversation();
        if (setting.getCurentConversation() < listSentence.size()) {
            playVideo(Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity));
        } else {
            isReview = false;
            isPlayingTest = false;
            setting.setCurentConversation(0);
            String videoUrl = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
            prepareFirstQuestion(videoUrl);
            lnUserAvatar.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays a step's recordings in order. countForPlayAnswer selects the next one; when it reaches
     * the number of answers, the review skips to the next step. Only one of the if-blocks fires
     * per call, because the count changes only in completion callbacks.
     */
    void playAnswer(TestConversationModel conversationModel) {

        // A step with no stored answers, or whose answers were all played, goes straight to the
        // next step.
        if (conversationModel.getListAnswer().size() <= setting.getCountForPlayAnswer()) {
            playNextQuestion();
            return;
        }
        AnswerModel curentAnswer = conversationModel.getListAnswer().get(setting.getCountForPlayAnswer());
        lnUserAvatar.setVisibility(View.VISIBLE);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_audio_start).convertToJson(), rootActivity);
        // Two answers mean one repeat: answer 0 plays, the original video replays, its completion
        // calls playAnswer again with count 1, and answer 1 plays before the next step. Three
        // answers add the repeat video and a third answer in the same way.
        switch (conversationModel.getListAnswer().size()) {
            case 1:
                playAudio(curentAnswer.getAnswerUrl(), new InteractMedia() {
                    @Override
                    public void onComplete() {
                        // The end-of-note step also restores the answer list that the part 2 cue
                        // card replaced.
                        if (conversationModel.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
                            lnCueCard.setVisibility(View.GONE);
                            lvAnswer.setVisibility(View.VISIBLE);
                        }
                        playNextQuestion();
                    }
                });
                break;
            case 2:
                if (setting.getCountForPlayAnswer() == 0) {
                    playAudio(curentAnswer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.setCountForPlayAnswer(1);
                            playQuestionAgain(false);
                        }
                    });
                }
                if (setting.getCountForPlayAnswer() == 1) {
                    playAudio(curentAnswer.getAnswerUrl(), new InteractMedia() {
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
                    playAudio(curentAnswer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.setCountForPlayAnswer(1);
                            playQuestionAgain(false);
                        }
                    });
                }
                if (setting.getCountForPlayAnswer() == 1) {
                    playAudio(curentAnswer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.setCountForPlayAnswer(2);
                            playQuestionAgain(true);
                        }
                    });
                }
                if (setting.getCountForPlayAnswer() == 2) {
                    playAudio(curentAnswer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.setCountForPlayAnswer(0);
                            playNextQuestion();
                        }
                    });
                }
        }


    }

    /**
     * Replays the current step's original video, or its repeat video when isRepeatQuestion is
     * true; the video's completion brings the review back to playAnswer.
     */
    void playQuestionAgain(Boolean isRepeatQuestion) {
        if (setting.getCurentConversation() < listSentence.size()) {
            String videoPath = isRepeatQuestion == false ? Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity)
                    : Utils.getRepeatVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
            playVideo(videoPath);
        }
    }

    /**
     * Reuses audioPlayer after reset, or creates a new one, then prepares synchronously and plays.
     * On completion the player is released and set to null before the callback runs, so a callback
     * that calls playAudio again gets a new player.
     */
    void playAudio(String audioPath, InteractMedia mediaCallBack) {
        try {
            Log.e("audioPath", "audio " + audioPath);

            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();

            } else {
                audioPlayer = new MediaPlayer();
            }
            audioPlayer.setDataSource(rootActivity, Uri.parse(audioPath));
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
                    mediaCallBack.onComplete();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends DELETE for the server test. The outcome only goes to the log, and a JSON parse failure
     * is logged as an exception.
     */
    void removeTest() {
        logApi68 = new LogApiModel(LogActionName.CALL_API + LogActionName.xoa_bai_test);
        logApi68.addData(LogActionName.URL, APIHelper.getDeleteTestUrl(testId+""));
        FormBody body = new FormBody.Builder().build();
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
            public void onResponse(Call call, final Response response) throws IOException {
                final String data = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            logApi68.addData(LogActionName.RESPONSE, data);
                            Log.e("delete sucess ", "__delete sucess " + data);
                            JSONObject json = new JSONObject(data);
                            if (json.getString("status").equalsIgnoreCase("success")) {
                                logApi68.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi68.convertToJson(), rootActivity);
                            } else {
                                logApi68.setStatus(LogActionName.ERROR);
                                logApi68.setMessage(json.getString("messages"));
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
        ConnectUtils.connectDeleteApiWithHeader(body, APIHelper.getDeleteTestUrl(testId+""), callback, ShareUtils.getAuthorization(rootActivity));

    }

    /**
     * Sends a PUT marking the test complete, with the app's version name, or "unknow" if the
     * package lookup fails; the result is only logged.
     */
    void completeTest() {
        String versionName = "unknow";
        try {
            versionName = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        logApi71 = new LogApiModel(LogActionName.CALL_API + LogActionName.client_complete_test);
        logApi71.addData(LogActionName.URL, APIHelper.getCompleteTestUrl(testId+"" ,versionName));
        FormBody body = new FormBody.Builder().build();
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
            public void onResponse(Call call, final Response response) throws IOException {
                final String data = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            logApi71.addData(LogActionName.RESPONSE, data);
                            Log.e("complete sucess ", "___complete sucess " + data);
                            JSONObject json = new JSONObject(data);
                            if (json.getString("status").equalsIgnoreCase("success")) {
                                logApi71.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi71.convertToJson(), rootActivity);
                            } else {
                                logApi71.setStatus(LogActionName.ERROR);
                                logApi71.setMessage(json.getString("messages"));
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
        ConnectUtils.connectPutApiWithHeader(body, APIHelper.getCompleteTestUrl(testId+"" ,versionName), callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Discards any live recording, releases both players, stops downloads, removes the back
     * handler and empties the buffer folder. Anything not yet moved out of the buffer by a save is
     * lost here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("onDestroy", "Detach");
        try {
            if (isRecording)
                releaseRecording();
            if (mediaPlayer != null)
                mediaPlayer.release();
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            if (downloadThread != null)
                downloadThread.stopDowload();
            rootActivity.setOnBackPress(null);
            Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True until the test has been submitted through the save or the share and order flows; a
     * re-answer sets isSubmitedTest back to false.
     */
    boolean getNeedSubmit() {
        return !isSubmitedTest;
    }

    /**
     * After an order is created, further orders and re-answers are blocked, and a locally stored
     * test gets status 6 in its row.
     */
    InteractOrderDialog orderCallBack = new InteractOrderDialog() {
        @Override
        public void onOrderSucess() {
            isSendOrder = true;
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.orderSucess));
            if (currentTest != null) {
                if (!ShareUtils.getFinishSynData(rootActivity, false)) {
                    currentTest.setStatus(6);
                    updateTestInDbLocal();
                }
            }
        }
    };
    /**
     * Set only by orderCallBack; it blocks re-answers and gives a new local row status 6.
     */
    Boolean isSendOrder = false;
    /**
     * Created in dowloadData; the retry button and onDetach use it only when it exists.
     */
    DownloadFileThread downloadThread;
    /**
     * Local database row for this test; it stays null until inserTestToDbLocal runs, and the share
     * and order callbacks check for that.
     */
    TestModel currentTest;
    /**
     * Test component of the last answer added, used to insert a header row in listAnswer when the
     * part changes.
     */
    int currentPart = -1;
    LogApiModel logApi10, logFinishRecord, logApi68, logApi71, logDownloadRepeatVideo , logDownloadFileComplete;
    /**
     * Describes the step being processed in initListFile; it is empty outside that loop.
     */
    String currentLoadFileData = "";
    /**
     * Set when a download fails; the next playVideo that finds a file missing shows the retry
     * panel and clears the flag.
     */
    Boolean isHaveFailDownload = false;
    /**
     * Ensures the start-now panel and its event are shown only once per fragment.
     */
    Boolean isSentLogRunInBackGround = false;
}

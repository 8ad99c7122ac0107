/*
 * Shows a submitted homework test. It fetches the test detail from the server and builds an
 * ordered list of conversation steps. It then downloads any step video or answer audio not yet
 * stored, lists the user's answers, and lets the user replay the whole test or re-record single
 * answers. Playback is a chain: each video's completion listener picks the next move from the step
 * type, plays recorded answers through a second MediaPlayer, and moves a shared index kept in the
 * static settingData. A re-recording goes to a buffer folder and marks its answer updated. Saving
 * submits the homework and then moves the updated files into the test's own answer folder.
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
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;
import com.zenrarel.ielts.speaking.test.homework.adapter.HomeworkAnswerAdapter;
import com.zenrarel.ielts.speaking.test.homework.dialog.ImageDialog;
import com.zenrarel.ielts.speaking.test.homework.dialog.TipsDialog;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractHomeWorkFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.interact.InteractOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.FileModel;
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
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be built through newInstant, which sets testModel, type and homework directly on the
 * instance. initView, initListFile and the click handlers read testModel and homework without null
 * checks. onAttach casts the context, so the host must be a HomeActivity.
 */
public class SubmitedHomeworkFragment extends Fragment {
    SurfaceView sfvDisplay;
    ImageView imgStartOrReview, imgRePlay, imgPause, imgBack, imgReStart, imgSave, imgMenu, imgSubmit, imgStopRecord, imgShare;
    LinearLayout lnReplayAndReStart, lnUserAvatar, lnLoadingData, lnAction, lnCueCard;
    RelativeLayout rlDisplay, rlRecording;
    Button btnFinish, btnRepeat, btnAction, btnGetFeedback;
    TextView tvDuration, tvCueCard;
    ProgressBarIndeterminateDeterminate prProgress;
    TextView tvPercent, tvProgress;

    SurfaceHolder sfHolder;
    /**
     * Static, so every instance of this fragment shares it. It holds the current step index, the
     * answer-play counter used by playAnswer, and the current video path. onResume and
     * surfaceCreated use that path to replay a video.
     */
    static TestSettingModel settingData = new TestSettingModel();
    TestModel testModel;
    HomeActivity rootActivity;
    PinnedSectionListView lvAnswer;
    HomeworkAnswerAdapter answerAdapter;
    LoadingDataDialog loadingData;
    DownloadFileThread downloadThread;
    TextView tvContent;
    TextView tvCountDown, tvCenterPoin;
    TextView tvAnswerEmpty;
    /**
     * The answer being re-recorded. reAnswer sets it. onFinishAnswer and the stop-record click
     * read it, so they depend on reAnswer having run first.
     */
    AnswerModel currentAnwser;
    long localTestId;
    /**
     * serverId comes from test_id in the detail response. countOfRepeat counts presses of the
     * repeat button and decides which question video that button plays.
     */
    int serverId, countOfRepeat;
    /**
     * Values for the type passed to newInstant. TYPE_OTHER switches editing off in the answer
     * adapter.
     */
    public static int TYPE_OTHER = 0, TYPE_MY_TEST = 1;
    MyThread updateDurationThread;
    MediaPlayer mediaPlayer;
    MediaPlayer audioPlayer;
    MediaPlayer answerPlayer;
    int type;
    HomeWorkModel homework;

    CircleImageView imgAvatar;
    /**
     * isReview is true while the whole test plays back, and it makes answer taps pause playback
     * and makes re-answers ask for confirmation. isUpdated is true from a finished re-recording
     * until a save or discard, and it drives the save prompts. isSharedTest blocks a second share.
     */
    boolean isRepeat = false, isFinishTest = true, isReview = false, isPlayingTest = false, isUpdated = false, isSharedTest = false;
    boolean isShowFullTest = false;
    /**
     * Starts true. onFinishAnswer sets it false, and updateTestNew contacts the server only while
     * it is false. A share sets it back to true, so the following update only moves files.
     */
    Boolean isSubmited = true;
    LogApiModel logApi12, logFinishRecord;
    String linkShare = "", duration;
    /**
     * Replaced by test_option from the detail response before the JSON is parsed. It decides which
     * parts initDataFromJsonNew reads.
     */
    int testOption = UrlHelper.OPTION_FULL;
    /**
     * Recording limit in seconds, read by the duration thread on every pass.
     * startUpdateDUrationThread sets it, then startRecording overwrites it for the question's
     * part.
     */
    int limitTime = 0;
    Boolean isPauseUpdateThread = false;
    /**
     * listTopic holds the parsed topics. listSentence is the flat, ordered list of steps that
     * playback walks by index. listAllFile is the download queue. listAnswer holds the adapter
     * rows, header rows included.
     */
    List<TopicModel> listTopic = new ArrayList<>();
    List<FileModel> listAllFile = new ArrayList<>();
    List<AnswerModel> listAnswer = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();

    // thread update recording
    Handler h = new Handler();

    UserModel userModel = new UserModel();
    /**
     * Receives taps from the rows of the answer list: tips, image, play and re-answer.
     */
    InteractHomeWorkFragment listAnserCallback = new InteractHomeWorkFragment() {
        @Override
        public void onViewTips(AnswerModel answer) {
            // Looks up the step by question id, taking the first match, and shows its tips in a
            // dialog.
            TipsDialog.newInstant(getTestConverSationFromQuestionID(answer.getQuestionId())).show(rootActivity.getSupportFragmentManager(), "");
            HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_VIEW_TIP", answer.getQuestionId());
        }

        @Override
        public void onImageClick(AnswerModel answer) {
            ImageDialog.newInstant(getTestConverSationFromQuestionID(answer.getQuestionId())).show(rootActivity.getSupportFragmentManager(), "");
        }

        @Override
        public void onPlayAudio(AnswerModel answer) {
            // Playing a single answer while the full test is being reviewed pauses the test first,
            // so two sounds don't overlap.
            if (isReview) {
                onPauseClick();
            }
        }

        @Override
        public void onReAnswer(final AnswerModel answer) {
            HomeActivity.sendFirebaseLog("ACTION_DAILY_SPEAKING_REANSWER", answer.getQuestionId());
            // Re-answering is allowed only when no correcting order has been sent and the homework
            // has no AI response. Otherwise a toast explains why.
            if (!isSendOrder && homework.getHasAiRespose() == 0) {
                if (!isReview) {
                    reAnswer(answer);
                } else {
                    onPauseClick();
                    // During a review the user must confirm leaving it. OK resets the shared index
                    // and answer counter, shows the first frame again and starts recording. Cancel
                    // resumes the paused playback through onReplayClick.
                    ConfirmDialog.NewInstanst(rootActivity.getString(R.string.testIsReviewing), new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            isReview = false;
                            settingData.setCurentConversation(0);
                            settingData.setCountForPlayAnswer(0);
                            prepareFirstQuestion();
                            lnUserAvatar.setVisibility(View.GONE);
                            lnReplayAndReStart.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            reAnswer(answer);
                            sfvDisplay.setVisibility(View.VISIBLE);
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
    };

    MediaType MEDIA_TYPE_MP3 = MediaType.parse("audio/mp3");

    /**
     * Copies the test's id into its server id. A test whose isShared is 1 starts as shared, so the
     * share button only shows a toast.
     */
    public static SubmitedHomeworkFragment newInstant(TestModel test, int type, HomeWorkModel homeWork) {
        SubmitedHomeworkFragment frg = new SubmitedHomeworkFragment();
        frg.testModel = test;
        frg.type = type;
        frg.homework = homeWork;
        frg.testModel.setServerId((int) test.getId());
        if (test.getIsShared() == 1) {
            frg.isSharedTest = true;
        }
        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The try catches any exception from the adapter or the players. One case is answerAdapter
        // being null when the view was never created. Such an exception is only printed, so the
        // pause never crashes the fragment.
        try {
            pauseMedia(false);
            answerAdapter.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses whichever players exist. With isUpdatePlaying true it also clears their playing
     * flags. onPause passes false, so the flags still show what was playing and onResume can
     * restart it.
     */
    void pauseMedia(Boolean isUpdatePlaying) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (isUpdatePlaying) {
                isPlayingVideo = false;
            }
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            if (isUpdatePlaying) {
                isPlayingAudio = false;
            }
        }
    }

    /**
     * Restarts only one player. audioPlayer is set to null when an answer finishes, so a non-null
     * audio player means playback was paused in the middle of an answer, and it wins over the
     * video.
     */
    void resumeMedia(Boolean isUpdatePlaying) {
        if (audioPlayer != null) {
            audioPlayer.start();
            if (isUpdatePlaying) {
                isPlayingAudio = true;
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            if (isUpdatePlaying) {
                isPlayingVideo = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("media ", "__onResume");
            answerAdapter.onResume();
            // Audio continues from where it paused. Video is restarted from the beginning of the
            // current path through playVideo, which needs a surface. If the surface is not ready
            // yet, isResumingPlayer defers the replay to surfaceCreated.
            if (audioPlayer != null && isPlayingAudio) {
                audioPlayer.start();
                isPlayingAudio = true;
            } else {
                if (mediaPlayer != null && isPlayingVideo) {
                    if (sfHolder != null) {
                        playVideo(settingData.getCurrentVideoPath());
                    } else {
                        Log.e("media ", "__onResume holder is null");
                        isResumingPlayer = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_emulator, container, false);
        userModel.getDataFromShare(rootActivity);
        rootActivity.lockSwipeMenu();
        rootActivity.hideBanner();
        // Looked up before initView because loadDataTest, called just below, shows it at once.
        lnLoadingData = (LinearLayout) view.findViewById(R.id.lnLoadingData);

        // The lists are fields, so when the view is rebuilt for the same instance they are already
        // filled and the fetch is skipped.
        if (listSentence.size() == 0) {
            loadDataTest();
        }
        initView(view);
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_local_test_detail).convertToJson(), rootActivity);
        return view;
    }

    /**
     * Queues each stored-file gap: the video of every step, the repeated video only for steps with
     * exactly three answers, and every answer audio kept under the test id. With a non-empty queue
     * it downloads first and finishes setup in onFinishLoadData. With an empty queue it finishes
     * setup at once. Both paths end in prepareFirstQuestion followed by initListAnswer.
     */
    void initListFile() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel model = listSentence.get(i);
            Boolean isFirstFileExist = Utils.checkSavedFileExist(model.getVideoUrl(), rootActivity);
            if (!isFirstFileExist) {
                listAllFile.add(new FileModel(model.getVideoUrl()));

            } else {
                model.setFirstFileExist(true);
            }
            // A step has its second file only when the repeated-video URL is non-empty and that
            // file is already stored. Three answers is the count at which playAnswer replays the
            // repeated video, so only those steps download it.
            if (model.getRepeatedVideo() != null && !model.getRepeatedVideo().equalsIgnoreCase("") && Utils.checkSavedFileExist(model.getRepeatedVideo(), rootActivity)) {
                model.setSecondFileExist(true);
            } else {
                if (model.getListAnswer().size() == 3) {
                    listAllFile.add(new FileModel(model.getRepeatedVideo()));
                }

            }

            if (model.getListAnswer().size() > 0) {
                for (int j = 0; j < model.getListAnswer().size(); j++) {
                    AnswerModel answer = model.getListAnswer().get(j);
                    if (!Utils.checkSaveFileAnswerExist(answer.getAnswerUrl(), (int) testModel.getId(), rootActivity)) {
                        listAllFile.add(new FileModel(answer.getAnswerUrl(), UrlHelper.FILE_AUDIO, (int) testModel.getId()));
                    }
                }
            }
        }
        if (listAllFile.size() > 0) {
            lnLoadingData.setVisibility(View.VISIBLE);
            downloadThread = new DownloadFileThread(listAllFile, new InteractLoadingDataNew() {
                @Override
                public void onUpdateProgress(final String progressText, final int percent, final int index) {
                    // Views may only be changed on the UI thread, so each progress update is
                    // posted there.
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText(progressText);
                            tvPercent.setText(percent + "%");
                            prProgress.setProgress(percent);
                        }
                    });
                }

                @Override
                public void onDownloadFail(FileModel file, int type) {

                }

                @Override
                public void onFinishLoadData() {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The feedback button stays hidden once a correcting order exists.
                            if (!isSendOrder) {
                                showBTNFeedBack();
                            }
                            lnLoadingData.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            prepareFirstQuestion();
                            initListAnswer();
                        }
                    });
                }
            }, true, rootActivity);
            downloadThread.dowloadFile();
        } else {
            if (!isSendOrder) {
                showBTNFeedBack();
            }
            prepareFirstQuestion();
            initListAnswer();
        }
    }

    /**
     * Shows the feedback button only when the correcting-service check passes and the distribute
     * code does not contain CPN_. It never hides the button. Callers such as startRecording and
     * orderCallBack do that.
     */
    void showBTNFeedBack() {
        if (Utils.checkShowCorrectingService(rootActivity, userModel) && !userModel.getDistributeCode().contains("CPN_")) {
            btnGetFeedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flattens the answers of all steps into listAnswer and inserts a header row whenever the part
     * number changes. currentPart starts at -1, so the first part always gets a header. The check
     * sits inside the answer loop, so a step with no answers adds no header. Example: steps of
     * parts 1, 1 and 2 with one answer each give Practice Part 1, two rows, Practice Part 2, one
     * row.
     */
    void initListAnswer() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel question = listSentence.get(i);
            for (int j = 0; j < question.getListAnswer().size(); j++) {
                if (currentPart != question.getTestComponent()) {
                    currentPart = question.getTestComponent();
                    AnswerModel answer = new AnswerModel();
                    answer.setType(UrlHelper.ANSWER_HEADER);
                    answer.setTitle("Practice Part " + currentPart);
                    listAnswer.add(answer);
                }
                AnswerModel answer = question.getListAnswer().get(j);
                answer.setQuestionId(question.getQuestionId());
                if (question.getTestComponent() == UrlHelper.OPTION_PART2) {
                    answer.setType(UrlHelper.ANSWER_PART2);
                } else {
                    answer.setType(UrlHelper.ANSWER_NOMAL);
                }
                // Every answer except the last of a step gets the fixed label. With three answers,
                // the first two are labelled and the last one is not.
                if (j < question.getListAnswer().size() - 1) {
                    answer.setQuestionContent("Ask for repeat question");
                }
                if (answer.getType() != UrlHelper.ANSWER_HEADER) {
                    // Each answer's URL is swapped for its local saved path, and its duration is
                    // read from that file. playAudio and the re-record path later use this local
                    // path.
                    String savedPath = AnswerModel.getAnswerSavedVideoUrl(answer.getAnswerUrl(), (int) testModel.getId(), rootActivity);
                    answer.setDuration(Utils.getDuration(savedPath, rootActivity));
                    answer.setTimeDuration(Utils.getTimeDuration(savedPath, rootActivity));
                    answer.setAnswerUrl(savedPath);
                }
                answer.setImageUrl(question.getImageUrl());
                listAnswer.add(answer);

            }
        }
        // Called once both data and adapter exist. initView creates the adapter before any load
        // finishes, because the network callback runs later on the UI thread.
        answerAdapter.notifyDataSetChanged();
    }


    void initView(View v) {
        tvProgress = (TextView) v.findViewById(R.id.tvProgress);
        tvPercent = (TextView) v.findViewById(R.id.tvPercent);
        prProgress = (ProgressBarIndeterminateDeterminate) v.findViewById(R.id.prProgress);
        prProgress.setMax(100);
        prProgress.setProgress(0);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.testDetail));
        imgBack = (ImageView) v.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setVisibility(View.GONE);
        imgSubmit = (ImageView) v.findViewById(R.id.imgSubmit);
        imgStopRecord = (ImageView) v.findViewById(R.id.imgStopRecord);

        imgSave = (ImageView) v.findViewById(R.id.imgSave);
        sfvDisplay = (SurfaceView) v.findViewById(R.id.sfvDisplay);
        imgStartOrReview = (ImageView) v.findViewById(R.id.imgStartOrReview);
        imgRePlay = (ImageView) v.findViewById(R.id.imgRePlay);
        imgReStart = (ImageView) v.findViewById(R.id.imgRestartTest);
        imgPause = (ImageView) v.findViewById(R.id.imgPause);
        lnReplayAndReStart = (LinearLayout) v.findViewById(R.id.lnReplayAndRestart);
        tvDuration = (TextView) v.findViewById(R.id.tvDucration);
        tvCenterPoin = (TextView) v.findViewById(R.id.tvCenterPoint);
        tvAnswerEmpty = (TextView) v.findViewById(R.id.tvAnswerEmpty);
        btnFinish = (Button) v.findViewById(R.id.btnFinish);
        btnRepeat = (Button) v.findViewById(R.id.btnRepeat);
        btnGetFeedback = (Button) v.findViewById(R.id.btnGetFeedback);
        btnAction = (Button) v.findViewById(R.id.btnAction);
        rlRecording = (RelativeLayout) v.findViewById(R.id.rlRecord);
        lnCueCard = (LinearLayout) v.findViewById(R.id.lnCueCard);
        lnAction = (LinearLayout) v.findViewById(R.id.lnAction);
        lnUserAvatar = (LinearLayout) v.findViewById(R.id.lnUserAvatar);
        tvCountDown = (TextView) v.findViewById(R.id.tvCountDown);
        tvContent = (TextView) v.findViewById(R.id.tvContent);
        tvCueCard = (TextView) v.findViewById(R.id.tvCueCard);
        imgStartOrReview.setVisibility(View.VISIBLE);
        imgAvatar = (CircleImageView) v.findViewById(R.id.imgAvatar);
        Log.e("avatar", "___" + ShareUtils.getUserAvatar(rootActivity));
        Glide.with(rootActivity).load(ShareUtils.getUserAvatar(rootActivity)).into(imgAvatar);
        rlDisplay = (RelativeLayout) v.findViewById(R.id.rlDisplay);
        imgShare = (ImageView) v.findViewById(R.id.imgShare);
        lvAnswer = (PinnedSectionListView) v.findViewById(R.id.lvAnswer);
        if (homework.getHasAiRespose() == 1) {
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setBackgroundColor(getResources().getColor(R.color.green));
            btnAction.setText("View AI Response ");

        }
        // The video area's height is the screen width times a fixed ratio, which keeps the video's
        // shape on any screen.
        int height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);
        rlDisplay.getLayoutParams().height = height;
        answerAdapter = new HomeworkAnswerAdapter(listAnswer, rootActivity, listAnserCallback, testOption);
        // Re-answering is off for other users' tests, for corrected tests, and for homework of the
        // test type.
        if (type == TYPE_OTHER || testModel.getStatus() == HomeWorkModel.STATUS_CORRECTED
        ) {
            answerAdapter.setEditable(false);
        }
        if (homework.getActivityType().equalsIgnoreCase(HomeWorkModel.TYPE_TEST)) {
            answerAdapter.setEditable(false);
        }
        // The test was already submitted, so the adapter treats every answer as final.
        answerAdapter.setFinishedTest(true);
        lvAnswer.setAdapter(answerAdapter);
        // The submit icon follows the same correcting-service check as the feedback button.
        if (Utils.checkShowCorrectingService(rootActivity, userModel)) {
            imgSubmit.setVisibility(View.VISIBLE);
        } else {
            imgSubmit.setVisibility(View.GONE);
        }

    }

    /**
     * Starts re-recording one answer. For a Part 2 question, the cue card and question text
     * replace the video area so the user can read them while speaking.
     */
    void reAnswer(AnswerModel answer) {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_reanswer_ui).convertToJson(), rootActivity);
        imgStopRecord.setVisibility(View.VISIBLE);
        currentAnwser = answer;
        TestConversationModel conversation = getQuestionFromId(listSentence, answer);
        if (conversation.getTestComponent() == UrlHelper.OPTION_PART2) {
            lnCueCard.setVisibility(View.VISIBLE);
            tvContent.setText(conversation.getQuestionText());
            tvCueCard.setText(conversation.getCueCard());
            imgStartOrReview.setVisibility(View.GONE);
            rlDisplay.setVisibility(View.GONE);
        }
        startRecording(getQuestionFromId(listSentence, answer), answer);
    }

    void initEvent() {
        // With unsaved re-recordings, back asks whether to save. Otherwise it shows a full-screen
        // ad if the test was restarted, then pops the fragment. It returns false in both cases.
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                if (isUpdated) {
                    showConfirmToSaveTest(TYPE_BACK_UPDATE);
                } else {
                    if (isShowFullTest) {
                        rootActivity.showFullAds();
                    }
                    rootActivity.popBackStrack();
                }
                return false;
            }
        });
        View.OnClickListener clickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Plays the whole test from step 0. Setting isReview makes later answer taps
                    // and re-answers pause or ask for confirmation first.
                    case R.id.imgStartOrReview: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_play_video).convertToJson(), rootActivity);
                        isReview = true;
                        isPlayingTest = true;
                        settingData.setCurentConversation(0);
                        playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        answerAdapter.stopCurrentAnswer();
                        break;
                    }
                    case R.id.sfvDisplay: {
                        showPauseButton();
                        break;
                    }
                    // The finish log is prepared in startRecording, so it exists only after a
                    // recording has started.
                    case R.id.btnFinish: {
                        if (logFinishRecord != null) {
                            LogUtils.writeToFileLog(logFinishRecord.convertToJson(), rootActivity);
                        }
                        onFinishAnswer();
                        break;
                    }
                    case R.id.imgPause: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_pause_video).convertToJson(), rootActivity);
                        onPauseClick();
                        break;
                    }
                    case R.id.lnUserAvatar: {
                        showPauseButton();
                        break;
                    }
                    case R.id.imgRePlay: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_resume_video).convertToJson(), rootActivity);
                        answerAdapter.stopCurrentAnswer();
                        onReplayClick();
                        break;
                    }
                    case R.id.imgLeftAction: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_back).convertToJson(), rootActivity);
                        rootActivity.getOnBackPress().onBackPress();
                        break;
                    }
                    case R.id.imgRestartTest: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_refresh_video).convertToJson(), rootActivity);
                        // Restarting sets isShowFullTest, which makes a later plain back press
                        // show a full ad. It also resets the answer counter, unlike the start
                        // button.
                        isShowFullTest = true;
                        isReview = true;
                        isPlayingTest = true;
                        lnUserAvatar.setVisibility(View.GONE);
                        settingData.setCurentConversation(0);
                        settingData.setCountForPlayAnswer(0);
                        playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.GONE);
                        answerAdapter.stopCurrentAnswer();
                        break;
                    }
                    // Counts presses. Press 1 gives 1, which is below 2, so the original question
                    // video plays. Every later press plays the repeated video of the current step.
                    case R.id.btnRepeat: {
                        countOfRepeat++;
                        isRepeat = true;
                        if (countOfRepeat < 2) {
                            playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        } else {
                            playVideo(listSentence.get(settingData.getCurentConversation()).getRepeatedVideo());
                        }
                        break;
                    }
                    case R.id.imgSave: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_save_test).convertToJson(), rootActivity);
                        // Saving does something only when a re-recording is waiting. Playback is
                        // paused first so the dialog is not covered by sound.
                        if (isUpdated) {
                            onPauseClick();
                            showConfirmToSaveTest(TYPE_UPDATE);
                        } else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noChange));
                        }
                        break;
                    }
                    case R.id.btnAction: {
                        if (homework.getHasAiRespose() == 1) {
                            // With an AI response the button opens its link in a browser and
                            // appends the access token as an extra query parameter. Without one,
                            // it acts as the save button.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(homework.getAiReponseLink() + "&" + "token=" + ShareUtils.getAccesToken(rootActivity)));
                            startActivity(browserIntent);
                        } else {
                            if (isUpdated) {
                                onPauseClick();
                                showConfirmToSaveTest(TYPE_UPDATE);
                            } else {
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noChange));
                            }

                        }
                        break;
                    }
                    case R.id.imgShare: {
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_share_test).convertToJson(), rootActivity);
                            // A share needs a connection and a test not yet shared. Success stores
                            // isShared 1 in the local database. onShareOrOrder marks the test
                            // submitted, so updateTestNew then only moves the buffered files.
                            if (!isSharedTest) {
                                if (isPlayingTest) {
                                    onPauseClick();
                                }
                                ShareDialog.newInstant(new InteractShareDialog() {
                                    @Override
                                    public void onShareSuccess() {
                                        isSharedTest = true;
                                        if (testModel != null) {
                                            testModel.setIsShared(1);
                                            rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(testModel);
                                        }
                                    }
                                }, listSentence, testModel.getServerId(), true, new InteractShareAndOrderDialog() {
                                    @Override
                                    public void onShareOrOrder() {
                                        isSubmited = true;
                                        updateTestNew(false);
                                    }
                                }).show(rootActivity.getSupportFragmentManager(), "");
                            } else {
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToShare));
                            }
                        }
                        break;
                    }
                    case R.id.btnGetFeedback: {
                        // Opens the service-pack dialog. A successful order comes back through
                        // orderCallBack.
                        ChoseServicePackNoTargetDialog.newInstant(testOption, listSentence, testModel.getServerId(), orderCallBack, false, new InteractShareAndOrderDialog() {
                            @Override
                            public void onShareOrOrder() {
                            }
                        }).show(rootActivity.getSupportFragmentManager(), "");
                        break;
                    }
                    case R.id.imgStopRecord: {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.reanswer_ui_click_close).convertToJson(), rootActivity);
                        // Closing the recorder keeps the old answer. Only onFinishAnswer points
                        // the answer at the new buffer file, so the recording is dropped here.
                        // Afterwards the action button shows as save if earlier changes are
                        // pending, or the feedback button otherwise.
                        stopRecording();
                        if (getQuestionFromId(listSentence, currentAnwser).getTestComponent() == UrlHelper.OPTION_PART2) {
                            rlDisplay.setVisibility(View.VISIBLE);
                            lnCueCard.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                        }
                        if (isUpdated) {
                            btnAction.setVisibility(View.VISIBLE);
                        } else {
                            if (!isSendOrder) {
                                showBTNFeedBack();
                            }
                        }
                        break;
                    }
                }
            }
        };
        imgStopRecord.setOnClickListener(clickEvent);
        imgSubmit.setOnClickListener(clickEvent);
        imgBack.setOnClickListener(clickEvent);
        imgReStart.setOnClickListener(clickEvent);
        imgRePlay.setOnClickListener(clickEvent);
        imgPause.setOnClickListener(clickEvent);
        lnUserAvatar.setOnClickListener(clickEvent);
        sfvDisplay.setOnClickListener(clickEvent);
        imgShare.setOnClickListener(clickEvent);
        btnFinish.setOnClickListener(clickEvent);
        btnRepeat.setOnClickListener(clickEvent);
        imgSave.setOnClickListener(clickEvent);
        imgStartOrReview.setOnClickListener(clickEvent);
        btnAction.setOnClickListener(clickEvent);
        btnGetFeedback.setOnClickListener(clickEvent);
        // sfHolder always tracks the live surface. playVideo and prepareFirstQuestion hand it to
        // the player, and it becomes null after surfaceDestroyed, which is why onResume waits. A
        // new surface shows the first question's frame unless a resume is pending.
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                sfHolder = holder;
                if (!isResumingPlayer) {
                    prepareFirstQuestion();
                } else {
                    // continue the video that was playing before the pause
                    playVideo(settingData.getCurrentVideoPath());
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
     * Hides the replay panel and continues whichever player was paused. The Cancel button of the
     * review dialog uses it too.
     */
    void onReplayClick() {
        lnReplayAndReStart.setVisibility(View.GONE);
        resumeMedia(true);
        isPlayingTest = true;
    }

    /**
     * Clears the playing flags so onResume won't restart anything, and shows the replay and
     * restart buttons.
     */
    void onPauseClick() {
        pauseMedia(true);
        isPlayingTest = false;
        imgPause.setVisibility(View.GONE);
        imgStartOrReview.setVisibility(View.GONE);
        lnReplayAndReStart.setVisibility(View.VISIBLE);
    }

    /**
     * The pause button appears for one second after a tap on the video or avatar, and only while
     * the test is playing.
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
     * Advances the shared index and plays the next step's video. Past the last step it ends the
     * review, shows the first frame at index 0 again and shows the start button. Example: with 10
     * steps and index 9, the increase gives 10, which is not below 10, so the review ends.
     */
    void playNextQuestion() {
        settingData.increaseCurrConversation();
        if (settingData.getCurentConversation() < listSentence.size()) {
            playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
        } else {
            isFinishTest = true;
            isReview = false;
            settingData.setCurentConversation(0);
            prepareFirstQuestion();
            lnUserAvatar.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The bounds check keeps a stale index from throwing. isRepeat chooses between the original
     * and the repeated question video.
     */
    void playQuestionAgain(Boolean isRepeat) {
        if (settingData.getCurentConversation() < listSentence.size()) {
            if (!isRepeat) {
                playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
            } else {
                playVideo(listSentence.get(settingData.getCurentConversation()).getRepeatedVideo());
            }
        }
    }

    /**
     * Set by onResume when no surface exists. surfaceCreated reads it and clears it after
     * replaying.
     */
    Boolean isResumingPlayer = false;

    /**
     * Stores the path in settingData first so onResume and surfaceCreated can replay it, then maps
     * it to the local saved file. Any old player is stopped and released, and a new one is made
     * each time. A prepare failure is only printed, and start is still called. Every new player
     * gets the completion listener that drives the next step.
     */
    void playVideo(String filePath) {
        try {
            settingData.setCurrentVideoPath(filePath);
            Log.e("path ", "file path " + filePath);
            String path = filePath;
            path = TestConversationModel.getPlaySavedVideoUrl(path, rootActivity);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(path));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;
            setMediaPlayEvent(mediaPlayer);
            LogApiModel logApi = new LogApiModel(LogActionName.local_test_detail_video_start);
            logApi.addData("file_path", filePath);
            // The index is checked because callers may have moved it to the end of the list before
            // calling.
            if (settingData.getCurentConversation() < listSentence.size()) {
                TestConversationModel conversation = listSentence.get(settingData.getCurentConversation());
                logApi.addData("question_id", conversation.getQuestionId());
                logApi.addData("file_url", conversation.getVideoUrl());
                logApi.addData("repeat_file_url", conversation.getRepeatedVideo());
            }
            LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
            Log.e("index", "_____path " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared index to 0 and loads step 0's video paused, with isPlayingVideo false, so
     * a later start plays from the beginning. When listSentence is still empty, get(0) throws and
     * the catch ends the call. That is what happens if surfaceCreated arrives before the data.
     */
    void prepareFirstQuestion() {
        try {
            settingData.setCurentConversation(0);
            String filePath = listSentence.get(settingData.getCurentConversation()).getVideoUrl();
            Log.e("path ", "file path " + filePath);
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            String path = filePath;
            path = TestConversationModel.getPlaySavedVideoUrl(path, rootActivity);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(path));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            // start and pause right away so the first frame is shown
            mediaPlayer.start();
            mediaPlayer.pause();
            isPlayingVideo = false;
            setMediaPlayEvent(mediaPlayer);
            Log.e("index", "_____path " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isMediaError is set by the error listener so that the completion following an error does not
     * advance the test.
     */
    Boolean isMediaError = false, isPlayingAudio = false, isPlayingVideo = false;
    int currentPart = -1;

    /**
     * Returning false from onError makes MediaPlayer also call onCompletion. That callback clears
     * the flag and stops there. On a normal completion the current step's type decides the next
     * move. Introduction steps play the next video. A Part 2 question shows the cue card and moves
     * on without answers. Other questions, and the end of note-taking, play the recorded answers.
     * The end-of-test step shows the start button.
     */
    void setMediaPlayEvent(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("index", "_____Err   what " + what + "__ extra " + extra);
                isMediaError = true;
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlayingVideo = false;
                if (isMediaError) {
                    isMediaError = false;
                    return;
                }
                if (settingData.getCurentConversation() < listSentence.size()) {
                    TestConversationModel question = listSentence.get(settingData.getCurentConversation());
                    switch (question.getType()) {
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE: {
                            settingData.increaseCurrConversation();
                            if (settingData.getCurentConversation() < listSentence.size()) {
                                playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                            }
                            break;
                        }
                        case UrlHelper.SENTENCE_QUESTION: {
                            if (question.getQuestionType() == UrlHelper.QUESTION_PART2) {
                                // The answer list is hidden while the cue card is shown. The
                                // end-of-note-taking step's answer shows it again in playAnswer.
                                lvAnswer.setVisibility(View.GONE);
                                lnCueCard.setVisibility(View.VISIBLE);
                                tvCueCard.setText(question.getCueCard());
                                tvContent.setText(question.getQuestionText());
                                playNextQuestion();
                            } else {
                                playAnswer(listSentence.get(settingData.getCurentConversation()));
                            }
                            break;
                        }
                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE: {
                            playAnswer(listSentence.get(settingData.getCurentConversation()));
                            break;
                        }
                        case UrlHelper.SENTENCE_END_OF_TEST:
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_finish_video).convertToJson(), rootActivity);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            isFinishTest = true;
                            answerAdapter.setFinishedTest(true);
                            break;
                    }
                }

            }
        });
    }


    /**
     * Plays the answer at the shared counter, and the number of answers sets the sequence. With
     * one answer it moves on. With three, counter 0 plays answer 1 and then the question again.
     * Counter 1 plays answer 2 and then the repeated video. Counter 2 plays answer 3, resets to 0
     * and moves on. Each replayed video re-enters here through its completion listener. The ifs
     * are not chained with else, but the counter only changes in callbacks, so one runs per call.
     */
    void playAnswer(final TestConversationModel conversation) {
        // A step with no recorded answers is skipped.
        if (conversation.getListAnswer() == null || conversation.getListAnswer().size() == 0) {
            playNextQuestion();
            return;
        }
        AnswerModel answer = conversation.getListAnswer().get(settingData.getCountForPlayAnswer());
        lnUserAvatar.setVisibility(View.VISIBLE);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_audio_start).convertToJson(), rootActivity);
        // Counts above three match no case, so nothing plays and the chain stops at that step.
        switch (conversation.getListAnswer().size()) {
            case 1: {
                playAudio(answer.getAnswerUrl(), new InteractMedia() {
                    @Override
                    public void onComplete() {
                        // After the answer that closes note-taking, the cue card is hidden and the
                        // answer list comes back.
                        if (conversation.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
                            lnCueCard.setVisibility(View.GONE);
                            lvAnswer.setVisibility(View.VISIBLE);

                        }
                        playNextQuestion();
                    }
                });
                break;
            }
            case 2: {
                if (settingData.getCountForPlayAnswer() == 0) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }
                    });
                }
                if (settingData.getCountForPlayAnswer() == 1) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.setCountForPlayAnswer(0);
                            playNextQuestion();
                        }
                    });
                }
                break;
            }
            case 3: {
                if (settingData.getCountForPlayAnswer() == 0) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }
                    });
                }
                if (settingData.getCountForPlayAnswer() == 1) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(true);
                        }
                    });
                }
                if (settingData.getCountForPlayAnswer() == 2) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.setCountForPlayAnswer(0);
                            playNextQuestion();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Replaces any existing audio player with a new one. On completion it releases the player and
     * sets the field to null, so resumeMedia and onResume fall back to the video. It hides the
     * avatar and then calls the supplied callback, which continues the chain. If the data source
     * or prepare fails, the exception is only printed and the callback never fires.
     */
    void playAudio(String path, final InteractMedia interactMedia) {
        try {
            Log.e("audioPath", "audio " + path);
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
                audioPlayer.release();
            }
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(rootActivity, Uri.parse(path));
            audioPlayer.prepare();
            audioPlayer.start();
            isPlayingAudio = true;
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    audioPlayer = null;
                    lnUserAvatar.setVisibility(View.GONE);
                    isPlayingAudio = false;
                    interactMedia.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the Finish button and from the duration thread when the time limit is reached. It
     * points the answer at the buffer recording, along with the duration text and seconds counted
     * by that thread. It also marks the answer updated and rewrites the test content JSON from
     * listSentence. Setting isSubmited false makes the next save call the server.
     */
    void onFinishAnswer() {
        stopRecording();
        Log.e("hao", "truoc " + AnswerModel.getAnswerSavedVideoUrl(currentAnwser.getAnswerUrl(), testModel.getServerId(), rootActivity));
        currentAnwser.setAnswerUrl(currentRecordFile);
        Log.e("hao", "sau " + currentAnwser.getAnswerUrl());
        currentAnwser.setDuration(duration);
        currentAnwser.setTimeDuration(timeDuration);
        currentAnwser.setUpdated(true);

        isUpdated = true;
        isSubmited = false;
        answerAdapter.notifyDataSetChanged();
        testModel.setContent(TestModel.getJsonStringFromList(listSentence, testModel.getServerId()));
        TestConversationModel question = getQuestionFromId(listSentence, currentAnwser);
        // Reference comparison: the count rises only when the re-recorded answer object is the
        // step's last answer.
        if (currentAnwser == question.getLastAnswer()) {
            question.inscreaseNumOfReAnswer();
        }
        if (question.getQuestionType() == UrlHelper.QUESTION_PART2) {
            rlDisplay.setVisibility(View.VISIBLE);
            lvAnswer.setVisibility(View.VISIBLE);
            lnCueCard.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }
        // The action button now serves as save for the pending change.
        btnAction.setVisibility(View.VISIBLE);
    }

    /**
     * Builds listTopic in a fixed order: the introduction, the Part 1 questions, Part 2, then
     * Part 3. testOption decides which sections are read. A missing key stops parsing, and the
     * sections added before it stay in the list.
     */
    void initDataFromJsonNew(JSONObject data) {
        try {
            String domain = "";
            // File paths inside the test JSON are relative. Each TopicModel prefixes them with
            // this domain. A stored domain is used when it is non-empty, and a fixed host
            // otherwise.
            if (!ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")) {
                domain = ShareUtils.getFileDomain(rootActivity);
            } else {
                domain = "https://files.example/file?filename=";
            }
            // init part 1
            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL || testOption == UrlHelper.OPTION_PART1_2) {
                JSONObject dataTopic = data.getJSONObject("introduce");
                TopicModel topic = new TopicModel();
                topic.getDataFromJson(dataTopic, domain, rootActivity);
                listTopic.add(topic);
                JSONArray listQuestion = data.getJSONArray("part1");
                for (int i = 0; i < listQuestion.length(); i++) {
                    JSONObject questionJson = listQuestion.getJSONObject(i);
                    TopicModel topicPart1 = new TopicModel();
                    topicPart1.getDataFromJson(questionJson, domain, rootActivity);
                    listTopic.add(topicPart1);
                }
            }

            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL || testOption == UrlHelper.OPTION_PART1_2) {
                JSONObject part2Json = data.getJSONObject("part2");
                TopicModel topicPart2 = new TopicModel();
                // Part 2's introduction link is the domain plus the URL of its first file. An
                // empty files array throws and ends parsing here.
                JSONArray arrayFile = part2Json.getJSONArray("files");
                topicPart2.getDataFromJson(part2Json, domain, rootActivity);
                topicPart2.setIntroduceLink(domain + arrayFile.getJSONObject(0).getString("url"));
                topicPart2.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(topicPart2);
            }

            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part3Json = data.getJSONObject("part3");
                TopicModel topicPart3 = new TopicModel();
                // Part 3 is parsed with testOption as well, unlike the other sections.
                topicPart3.getDataPart3FromJson(part3Json, domain, testOption, rootActivity);
                topicPart3.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(topicPart3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the topics into the ordered steps that playback walks by index. Each topic adds its
     * own step, then one step per question, with Part 2 questions built differently. A Part 2
     * topic also adds an end-of-note-taking step built from its first question, and a Part 3 topic
     * adds an end-of-test step. Example: intro with 2 questions, Part 1 with 3, Part 2 with 1,
     * Part 3 with 4 gives 3 + 4 + 3 + 6 = 16 steps.
     */
    void initListOfTestConversation() {
        for (int i = 0; i < listTopic.size(); i++) {
            listSentence.add(listTopic.get(i).getTestConversation(i));
            for (int j = 0; j < listTopic.get(i).getListQuestion().size(); j++) {
                if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                    QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                    listSentence.add(question.getTestPart2Conversation(i, j));
                } else {
                    QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                    listSentence.add(question.getTestConversation(i, j));
                }
            }
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                // A Part 2 topic must have at least one question, since get(0) is taken here.
                QuestionModel question = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(question.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
            }
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART3) {
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));
            }
        }
    }


    /**
     * Collects the steps that hold updated answers. A step is added once per updated answer.
     * tranfferUpdatedFile clears each flag after a successful move, so repeats are skipped. With
     * unsubmitted changes, the whole step list goes to the server with the homework, and the files
     * move only on success. A failure leaves the files in the buffer and isUpdated true. After a
     * share, only the files are moved.
     */
    void updateTestNew(final Boolean isShowMess) {
        final List<TestConversationModel> listSentenceUpdate = new ArrayList<>();
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel question = listSentence.get(i);
            for (int j = 0; j < question.getListAnswer().size(); j++) {
                if (question.getListAnswer().get(j).getUpdated()) {
                    listSentenceUpdate.add(listSentence.get(i));
                }
                question.getListAnswer().get(j).getTimeDuration();
            }
        }
        if (!isSubmited) {
            rootActivity.showLoading();
            InteractTestDataPre callBack = new InteractTestDataPre() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSubmitFail() {
                    rootActivity.hideLoading();
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestFail));
                }

                @Override
                public void onSubmitSucess() {
                    rootActivity.hideLoading();
                    btnAction.setVisibility(View.GONE);
                    // After a save the action button goes away. The feedback button returns only
                    // if no order exists.
                    if (!isSendOrder) {
                        showBTNFeedBack();
                    }
                    isUpdated = false;
                    tranfferUpdatedFile(listSentenceUpdate);
                    if (isShowMess)
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
                }
            };
            TestDataPre.submitHomework(testModel.getServerId(), listSentence, rootActivity, callBack, homework);
        } else {
            tranfferUpdatedFile(listSentenceUpdate);
            if (isShowMess)
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
            isUpdated = false;
        }

    }

    /**
     * Moves each updated recording from the buffer folder to the test's answer folder. It copies
     * the file, after deleting any old file at the target. The source is deleted only when the
     * copied size matches; then the answer takes the new path and loses its updated flag. A
     * mismatch leaves the answer pointing at the buffer file, so a later save can try again.
     */
    void tranfferUpdatedFile(List<TestConversationModel> listSentenceUpdate) {
        for (int i = 0; i < listSentenceUpdate.size(); i++) {
            TestConversationModel question = listSentenceUpdate.get(i);
            for (int j = 0; j < question.getListAnswer().size(); j++) {
                AnswerModel answer = question.getListAnswer().get(j);
                if (answer.getUpdated()) {
                    File file = new File(answer.getAnswerUrl());
                    if (file.exists()) {
                        // Example: a path containing buffer/audio becomes the same path with
                        // test_answers/test_ followed by the server id. replaceAll takes a regex,
                        // and this pattern has no special characters.
                        String newFileUrl = answer.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testModel.getServerId());
                        File newFile = new File(newFileUrl);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        coppyFile(answer.getAnswerUrl(), newFileUrl);
                        if (newFile.length() == file.length()) {
                            file.delete();
                            answer.setAnswerUrl(newFileUrl);
                            answer.setUpdated(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks, and try-with-resources closes both streams. A failure is only
     * printed, so the caller checks the result by comparing file sizes.
     */
    void coppyFile(String sourcePath, String desPath) {
        File sourceFile = new File(sourcePath);
        try (FileInputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(desPath)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both kinds save the same way on OK and differ in the message and in Cancel. Cancel after a
     * back press clears the buffer folder, which discards the unsaved recordings, then leaves the
     * screen and shows a full ad. OK after a back press saves but stays on the screen.
     */
    void showConfirmToSaveTest(final int type) {
        String message = "";
        switch (type) {
            case TYPE_UPDATE:
                message = rootActivity.getString(R.string.confirmSaveChange);
                break;
            case TYPE_BACK_UPDATE:
                message = rootActivity.getString(R.string.confirmSaveChangeForBack);
                break;
        }
        ConfirmSaveDialog.NewInstanst(message, new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                switch (type) {
                    case TYPE_UPDATE: {
                        updateTestNew(true);
                        break;
                    }
                    case TYPE_BACK_UPDATE: {
                        updateTestNew(true);
                        break;
                    }
                }
            }

            @Override
            public void onCancelClick() {
                if (type == TYPE_BACK_UPDATE) {
                    Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
                    rootActivity.popBackStrack();
                    rootActivity.showFullAds();
                }
            }
        }).show(rootActivity.getSupportFragmentManager(), "");
    }

    /**
     * Counts recording seconds on a background thread and posts the time text to the UI through h
     * once a second. The one-element array lets the runnable reach its own thread to read the stop
     * flag. limitTime is read on each pass, so startRecording's later value for the question's
     * part applies. Example: with a limit of 45, the text shows 0 to 44, and timeDuration then
     * reaches 45.
     */
    void startUpdateDUrationThread() {
        isPauseUpdateThread = false;
        limitTime = UrlHelper.PART1_LIMIT_TIME;
        final MyThread[] thread = new MyThread[1];
        thread[0] = new MyThread(new Runnable() {
            @Override
            public void run() {
                timeDuration = 0;
                // stopRecording sets the stop flag, which ends the loop early. In that case the
                // automatic finish below is skipped.
                while (timeDuration < limitTime && !thread[0].getStop()) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            duration = Utils.convertSecToTime(timeDuration);
                            tvDuration.setText(duration);
                        }
                    });
                    SystemClock.sleep(1000);
                    timeDuration++;
                }
                // time limit reached without a manual stop
                if (!thread[0].getStop() && timeDuration == limitTime) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinishAnswer();
                        }
                    });
                }


            }
        });
        updateDurationThread = thread[0];
        updateDurationThread.start();
    }

    /**
     * Seconds of note-taking left. startTakeNoteTime counts it down and does not reset it.
     */
    int takeNoteTime = 60;

    /**
     * Shows a countdown from takeNoteTime down to 1, one step per second, on a plain thread. At
     * the end it advances the shared index on the UI thread and plays the next step's video.
     */
    void startTakeNoteTime() {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_start_take_note).convertToJson(), rootActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (takeNoteTime > 0) {
                    // Copied into a final local because the UI runnable runs later, after the
                    // counter has already dropped.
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
                        if (settingData.getCurentConversation() < listSentence.size()) {
                            settingData.increaseCurrConversation();
                            playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_end_take_note).convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }).start();

    }


    /**
     * After an order it blocks re-answering through isSendOrder and sets the test status to 6. It
     * hides the feedback button, opens the order list, and refreshes the menu with user data read
     * again from shared storage.
     */
    InteractOrderDialog orderCallBack = new InteractOrderDialog() {
        @Override
        public void onOrderSucess() {
            isSendOrder = true;
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.orderSucess));
            testModel.setStatus(6);
            btnGetFeedback.setVisibility(View.GONE);
            rootActivity.moveToOrderList();
            UserModel user = new UserModel();
            user.getDataFromShare(rootActivity);
            rootActivity.updateMenu(user);
        }
    };

    /**
     * Starts the duration counter, picks the time limit by part, hides the action buttons, and
     * records AAC audio in a 3GP container from the voice-recognition source. If prepare fails,
     * the recorder is released and set to null, and stopRecording hides the panel and stops the
     * counter. The early return then leaves isRecording false.
     */
    private void startRecording(TestConversationModel question, AnswerModel answer) {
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
        rlRecording.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        btnGetFeedback.setVisibility(View.GONE);
        tvCenterPoin.setVisibility(View.GONE);
        btnRepeat.setVisibility(View.GONE);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_show_record_answer).convertToJson(), rootActivity);
        logFinishRecord = new LogApiModel(LogActionName.reanswer_ui_click_finish);
        // record into the buffer folder; the file is moved to the test folder once saved
        currentRecordFile = AnswerModel.getAnswerSavedVideoUrl(answer.getAnswerUrl(), testModel.getServerId(), rootActivity);
        // Example: a saved answer path under test_answers/test_ plus the server id becomes the
        // same file name under buffer/audio, so the saved answer stays untouched.
        currentRecordFile = currentRecordFile.replace("test_answers/test_" + testModel.getServerId(), "buffer/audio");
        MediaRecorder recorder = new MediaRecorder();
        recorder.reset();
        // Wrapped in mRecorder so stopRecording and the failure path can find the live recorder.
        mRecorder.setMediaRecorder(recorder);
        mRecorder.getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mRecorder.getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.getMediaRecorder().setOutputFile(currentRecordFile);
        try {
            mRecorder.getMediaRecorder().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.getMediaRecorder().release();
            mRecorder.setMediaRecorder(null);
            stopRecording();
            return;
        }
        isRecording = true;
        mRecorder.setPause(false);
        mRecorder.getMediaRecorder().start();
    }

    /**
     * Holds the current MediaRecorder, which is null when nothing is recording. stopRecording
     * checks that null.
     */
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();
    Boolean isRecording = false;
    int timeDuration = 0;
    /**
     * The two kinds of save confirmation in showConfirmToSaveTest: the save button and a back press.
     */
    final int TYPE_UPDATE = 4, TYPE_BACK_UPDATE = 5;
    /**
     * Buffer path of the latest recording. onFinishAnswer copies it into the answer.
     */
    String currentRecordFile;

    /**
     * Can be called with nothing recording. It hides the panel, stops the counter thread, and
     * touches the recorder only when one exists. MediaRecorder.stop throws a RuntimeException when
     * no audio was captured, for example when stopped at once. The exception is caught so reset
     * and release still run.
     */
    private void stopRecording() {
        try {
            rlRecording.setVisibility(View.GONE);
            if (updateDurationThread != null) {
                updateDurationThread.setStop(true);
            }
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases both players and any recorder. It also clears the back handler so the activity
     * stops calling into this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("onDestroy", "Detach");
        try {
            stopRecording();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            rootActivity.setOnBackPress(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans every step and keeps the last one whose question id matches, ignoring case. It returns
     * null when none match. getTestConverSationFromQuestionID returns the first match instead.
     */
    TestConversationModel getQuestionFromId(List<TestConversationModel> listQuestion, AnswerModel answer) {
        TestConversationModel question = null;
        for (int i = 0; i < listQuestion.size(); i++) {
            if (listQuestion.get(i).getQuestionId().equalsIgnoreCase(answer.getQuestionId())) {
                question = listQuestion.get(i);
            }
        }
        return question;
    }

    /**
     * Fetches the test detail on a new thread and parses the response on the UI thread. On a
     * success status it reads test_option and test_id and sets isSendOrder from has_order. It then
     * builds topics, steps and the download queue in that order, each step relying on the one
     * before. A network failure or a non-success status only hides the loading panel.
     */
    public void loadDataTest() {
        Log.e("fail", "___bgin call laod api");
        lnLoadingData.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lnLoadingData.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread because reading it is blocking
                        // I/O. Only the parsing and view work move to the UI thread.
                        final String dataString = response.body().string();
                        Log.e("fail", "___success " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lnLoadingData.setVisibility(View.GONE);
                                    JSONObject responseobj = new JSONObject(dataString);
                                    String status = responseobj.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONObject data = responseobj.getJSONObject("data");
                                        JSONObject testObj = data.getJSONObject("test");
                                        testOption = testObj.getInt("test_option");
                                        serverId = testObj.getInt("test_id");
                                        if (data.getInt("has_order") == 0) {
                                            isSendOrder = false;
                                        } else {
                                            isSendOrder = true;
                                        }
                                        initDataFromJsonNew(testObj);
                                        initListOfTestConversation();
                                        initListFile();
                                    }

                                } catch (JSONException e) {
                                    rootActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lnLoadingData.setVisibility(View.GONE);
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };
                ConnectUtils.connectGetApiWithHeader(APIHelper.getTestDetailData(testModel.getId() + ""), callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * True when the test has an order, from has_order or after ordering here. It keeps the
     * feedback button hidden and blocks re-answering.
     */
    Boolean isSendOrder = false;


    /**
     * Offers the text to any app that accepts plain text through a chooser. The activity gets the
     * result with REQUEST_SHARING.
     */
    public void showShareOtherApp(String textToShare) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        rootActivity.startActivityForResult(Intent.createChooser(sharingIntent, "Apps"), UrlHelper.REQUEST_SHARING);
    }

    /**
     * Returns the first step whose question id matches, ignoring case, or null when none does. The
     * tips and image dialogs receive that result.
     */
    TestConversationModel getTestConverSationFromQuestionID(String id) {
        for (int i = 0; i < listSentence.size(); i++) {
            if (listSentence.get(i).getQuestionId().equalsIgnoreCase(id)) {
                return listSentence.get(i);
            }
        }
        return null;
    }


}

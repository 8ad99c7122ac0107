/*
 * Shows one stored speaking test so the user can play it back, re-record single answers, and then
 * save, share or order a review of it. Loading runs in a fixed order: loadDataTest fetches the
 * test JSON, then initDataFromJsonNew builds topics, initListOfTestConversation flattens them into
 * listSentence, and initListFile downloads any missing files before the first question and the
 * answer list are prepared. Playback is a callback chain. playVideo's completion listener
 * dispatches on the step type to playAnswer, which calls playAudio, then playQuestionAgain or
 * playNextQuestion, and so back to playVideo. The static settingData holds the step index, the
 * round counter and the current video path across that chain. Re-answers are recorded into a
 * buffer folder and only moved into the test's answer folder by updateTestNew.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.TestAnswerAdapter_new;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.MyMeadiaRecorder;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.custom.ProgressRequestBody;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackNoTargetDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.interact.InteractOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareAndOrderDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractTestDataPre;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFragment;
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
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTestDetailFragment extends Fragment {

    /**
     * View references are filled by initView from fragment_test_emulator; none of them exist
     * before onCreateView runs.
     */
    TextView tvContent, tvCueCard;
    LinearLayout lnCueCard;
    CircleImageView imgAvatar;
    LinearLayout lnUserAvatar;
    RelativeLayout rlDisplay;
    LinearLayout lnReplayAndReStart, lnAction;
    ProgressBarIndeterminateDeterminate prProgress;
    LinearLayout lnLoadingData;
    TextView tvCountDown, tvProgress, tvPercent;
    ImageView imgPause, imgSave, imgShare, imgRePlay, imgReStart, imgStopRecord, imgStartOrReview, imgSubmit;
    TextView tvAnswerEmpty, tvDuration, tvCenterPoin;
    ImageView imgBack;
    SurfaceView sfvDisplay;
    SurfaceHolder sfHolder;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment;
     * the duration label updates, the automatic finish and the pause-button timeout all go through
     * it.
     */
    Handler h;
    ImageView imgMenu;

    PinnedSectionListView lvAnswer;
    /**
     * Displays listAnswer, a flat list of header rows and answer rows that initListAnswer builds
     * from listSentence.
     */
    TestAnswerAdapter_new answerAdapter;
    HomeActivity rootActivity;
    /**
     * Static, so every instance of this fragment shares the same step index, answer-round counter
     * and current video path; each entry point that starts playback resets the index to 0 first.
     */
    static TestSettingModel settingData = new TestSettingModel();
    /**
     * mediaPlayer plays question videos on the surface and audioPlayer plays the user's recorded
     * answers; each is released and replaced whenever a new file starts.
     */
    MediaPlayer mediaPlayer, audioPlayer, answerPlayer;
    /**
     * isUpdated turns true when a re-recorded answer is finished and false after a save, and it
     * decides whether back and save ask for confirmation. isReview is true while a playback
     * started from the start or restart button is running.
     */
    boolean isUpdated = false, isReview = false;
    /**
     * currentPart starts at -1 so the first conversation that has answers always gets a section
     * header. countOfRepeat counts presses of the repeat button.
     */
    int currentPart = -1, countOfRepeat = 0;
    DownloadFileThread downloadThread;
    /**
     * isMediaError is set by the error listener so that the completion callback that follows an
     * error returns early instead of moving to the next step. The two playing flags remember what
     * was running so that onResume can restart it.
     */
    Boolean isMediaError = false, isPlayingAudio = false, isPlayingVideo = false;
    Button btnRepeat, btnFinish;
    TestModel testModel;
    AnswerModel currentAnwser;
    /**
     * Holds the active MediaRecorder between startRecording and stopRecording; stopRecording sets
     * it back to null, so a second stop does nothing.
     */
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();
    /**
     * isSendOrder-style gating: isSharedTest blocks a second share, isShowFullTest makes leaving
     * show a full-screen ad, and isPlayingTest tells the pause and share handlers whether playback
     * must be paused first.
     */
    boolean isRepeat = false, isFinishTest = true, isPlayingTest = false, isSharedTest = false, isShowFullTest = false;
    RelativeLayout rlRecording;
    /**
     * currentRecordFile is the buffer path the recorder writes to, and duration is the formatted
     * elapsed time that the timer thread last put on the label; onFinishAnswer copies both into
     * the answer.
     */
    String currentRecordFile, duration;
    Boolean isPauseUpdateThread = false, isRecording = false;
    /**
     * All three are in seconds. limitTime caps a recording, timeDuration counts up while
     * recording, and takeNoteTime counts down during note taking.
     */
    int limitTime = 0, timeDuration = 0, takeNoteTime = 60;
    LogApiModel logApi12;
    /**
     * Codes passed to showConfirmToSaveTest to choose the message text and whether cancelling also
     * leaves the screen.
     */
    final int TYPE_UPDATE = 4, TYPE_BACK_UPDATE = 5;
    long localTestId;
    /**
     * Filled in this order by the loading chain: listTopic from JSON, listSentence from the
     * topics, listAllFile with files still to download, and listAnswer with the rows for the
     * adapter.
     */
    List<TopicModel> listTopic = new ArrayList<>();
    List<FileModel> listAllFile = new ArrayList<>();
    List<AnswerModel> listAnswer = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();
    MyThread updateDurationThread;
    /**
     * testOption stays OPTION_FULL until the server response replaces it; it decides which parts
     * initDataFromJsonNew reads.
     */
    int serverId, testOption = UrlHelper.OPTION_FULL;
    UserModel userModel = new UserModel();
    /**
     * isSubmited starts true and onFinishAnswer sets it to false; while it is false, updateTestNew
     * sends the changes to the server before moving files. isSendOrder is true once an order
     * exists, and it then blocks re-answering and new orders.
     */
    Boolean isSubmited = true, isResumingPlayer = false, isSendOrder = false;
    /**
     * Caches the share link after the first successful request, so shareLink calls the server only
     * once per fragment instance.
     */
    String linkShare = "";
    LoadingDataDialog loadingData;
    //chon goi khong co target
    InteractOrderDialog orderCallBack = new InteractOrderDialog() {
        @Override
        public void onOrderSucess() {
            isSendOrder = true;
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.orderSucess));
            testModel.setStatus(6);
        }
    };
    LogApiModel logFinishRecord;
    /**
     * Content type that shareTest uses for each answer file part.
     */
    final MediaType MEDIA_TYPE_MP3
            = MediaType.parse("audio/mp3");

    /**
     * Only creates the handler. The test itself arrives through newInstant, because onCreateView
     * reads testModel directly.
     */
    public SubmitTestDetailFragment() {
        h = new Handler();
    }

    /**
     * Factory that keeps a reference to the given model instead of a Bundle argument. It copies
     * the local id into the server id, cast to int, so ids outside the int range would be cut. It
     * also starts the share flag from the model's isShared value, where 1 means already shared.
     */
    public static SubmitTestDetailFragment newInstant(TestModel test) {
        SubmitTestDetailFragment fragment = new SubmitTestDetailFragment();
        fragment.testModel = test;
        fragment.testModel.setServerId((int) test.getId());
        if (test.getIsShared() == 1) {
            fragment.isSharedTest = true;
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, otherwise this cast throws; every other method reaches
        // the activity through this field.
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The try block also covers the case where answerAdapter is still null because the view
        // was never created.
        try {
            pauseMedia(false);
            answerAdapter.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses whichever players exist. With isChangeState set to false, as in onPause, the playing
     * flags keep their values so that onResume knows what to restart; with true, as in
     * onPauseClick, they record a deliberate pause.
     */
    void pauseMedia(Boolean isChangeState) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (isChangeState) {
                isPlayingVideo = false;
            }
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            if (isChangeState) {
                isPlayingAudio = false;
            }
        }
    }

    /**
     * Resumes only one player. A live audioPlayer wins because it is non-null only while an answer
     * is playing, since its completion sets it back to null; otherwise the video player is
     * resumed.
     */
    void resumeMedia(Boolean isChangeState) {
        if (audioPlayer != null) {
            audioPlayer.start();
            if (isChangeState) {
                isPlayingAudio = true;
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                if (isChangeState) {
                    isPlayingVideo = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("media ", "__onResume");
            answerAdapter.onResume();
            // Audio resumes from where it stopped. Video is rebuilt by playVideo from the stored
            // path, so it starts again from the beginning of that clip.
            if (audioPlayer != null && isPlayingAudio) {
                audioPlayer.start();
                isPlayingAudio = true;
            } else if (mediaPlayer != null && isPlayingVideo) {
                if (sfHolder != null) {
                    playVideo(settingData.getCurrentVideoPath());
                } else {
                    Log.e("media ", "__onResume holder is null");
                    isResumingPlayer = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // loadDataTest runs before initView, yet its result handler uses views built there. This
        // works because the handler is posted to the UI thread from a network thread, so it runs
        // only after this method returns.
        View v = inflater.inflate(R.layout.fragment_test_emulator, container, false);
        userModel.getDataFromShare(rootActivity);
        rootActivity.lockSwipeMenu();
        rootActivity.hideBanner();
        loadDataTest();
        initView(v);
        initEvent();

        //ghi log
        LogApiModel logApi = new LogApiModel(LogActionName.show_local_test_detail);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        return v;
    }

    /**
     * Collects every file the test needs that is not already saved locally. If the list is not
     * empty, the files are downloaded first and the first question is prepared only after that;
     * otherwise it is prepared at once.
     */
    void initListFile() {
        //them vao list cac file download
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversation = listSentence.get(i);
            //them file video chua luu vao list
            if (!Utils.checkSavedFileExist(conversation.getVideoUrl(), rootActivity)) {
                FileModel file = new FileModel(conversation.getVideoUrl());
                listAllFile.add(file);
            } else {
                conversation.setFirstFileExist(true);
            }
            //them file repeat video
            if (conversation.getRepeatedVideo() != null && !conversation.getRepeatedVideo().equalsIgnoreCase("") && Utils.checkSavedFileExist(conversation.getRepeatedVideo(), rootActivity)) {
                conversation.setSecondFileExist(true);
            } else {
                if (conversation.getListAnswer().size() == 3) {
                    FileModel file = new FileModel(conversation.getRepeatedVideo());
                    listAllFile.add(file);
                }
            }
            //them file bai lam
            if (conversation.getListAnswer().size() > 0) {
                for (int j = 0; j < conversation.getListAnswer().size(); j++) {
                    AnswerModel answer = conversation.getListAnswer().get(j);
                    // Answer audio is checked and saved per test id, so the same answer URL under
                    // two tests is fetched twice.
                    if (!Utils.checkSaveFileAnswerExist(answer.getAnswerUrl(), (int) testModel.getId(), rootActivity)) {
                        FileModel file = new FileModel(answer.getAnswerUrl(), UrlHelper.FILE_AUDIO, (int) testModel.getId());
                        listAllFile.add(file);
                    }
                }
            }
        }

        //download list file
        if (listAllFile.size() > 0) {
            lnLoadingData.setVisibility(View.VISIBLE);
            // The callbacks below are invoked off the UI thread, so each one posts its view
            // changes through runOnUiThread.
            downloadThread = new DownloadFileThread(listAllFile, new InteractLoadingDataNew() {
                @Override
                public void onFinishLoadData() {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            lnLoadingData.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            prepareFirstQuestion();
                            initListAnswer();
                        }
                    });

                }

                @Override
                public void onDownloadFail(FileModel file, int count) {

                }

                @Override
                public void onUpdateProgress(String path, int percentage, int totalProgress) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText(path);
                            // percentage is the per-file value given by the downloader; the bar
                            // max was set to 100 in initView, so it maps straight onto the bar.
                            tvPercent.setText(percentage + "%");
                            prProgress.setProgress(percentage);
                        }
                    });
                }
            }, true, rootActivity);
            downloadThread.dowloadFile();

        } else {
            prepareFirstQuestion();
            initListAnswer();
        }

    }

    /**
     * Flattens listSentence into adapter rows, adding a header row whenever the test component
     * changes. For example, components 1, 1, 2 with answers give the rows "Practice Part 1", the
     * part 1 answers, "Practice Part 2" and the part 2 answer. Headers are added inside the answer
     * loop, so a conversation with no answers never opens a section.
     */
    void initListAnswer() {

        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversation = listSentence.get(i);
            for (int j = 0; j < conversation.getListAnswer().size(); j++) {
                if (currentPart != conversation.getTestComponent()) {
                    currentPart = conversation.getTestComponent();
                    AnswerModel headerModel = new AnswerModel();
                    headerModel.setType(UrlHelper.ANSWER_HEADER);
                    headerModel.setTitle("Practice Part " + currentPart);
                    listAnswer.add(headerModel);
                }

                AnswerModel answer = conversation.getListAnswer().get(j);
                if (conversation.getTestComponent() == UrlHelper.OPTION_PART2) {
                    answer.setType(UrlHelper.ANSWER_PART2);
                } else {
                    answer.setType(UrlHelper.ANSWER_NOMAL);
                }

                // Every answer except the last in a conversation is labelled as a repeat request.
                // With three answers, indexes 0 and 1 get the label and index 2 keeps its own
                // question text.
                if (j < conversation.getListAnswer().size() - 1) {
                    answer.setQuestionContent("Ask for repeat question");
                }

                //ghi lai duration
                if (answer.getType() != UrlHelper.ANSWER_HEADER) {

                    // Replaces the answer URL with the local saved path and reads its length from
                    // the file, so later playback and copying work on local paths only.
                    String path = AnswerModel.getAnswerSavedVideoUrl(answer.getAnswerUrl(), (int) testModel.getId(), rootActivity);
                    answer.setDuration(Utils.getDuration(path, rootActivity));
                    answer.setTimeDuration(Utils.getTimeDuration(path, rootActivity));
                    answer.setAnswerUrl(path);
                }

                listAnswer.add(answer);
            }
        }
        answerAdapter.notifyDataSetChanged();
    }

    void initView(View v) {
        tvProgress = v.findViewById(R.id.tvProgress);
        tvPercent = v.findViewById(R.id.tvPercent);
        prProgress = v.findViewById(R.id.prProgress);
        prProgress.setMax(100);
        prProgress.setProgress(0);
        lnLoadingData = v.findViewById(R.id.lnLoadingData);


        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.testDetail));
        imgBack = v.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        imgSubmit = v.findViewById(R.id.imgSubmit);
        imgStopRecord = v.findViewById(R.id.imgStopRecord);
        imgSave = v.findViewById(R.id.imgSave);
        imgRePlay = v.findViewById(R.id.imgRePlay);
        imgReStart = v.findViewById(R.id.imgRestartTest);
        imgPause = v.findViewById(R.id.imgPause);
        lnReplayAndReStart = v.findViewById(R.id.lnReplayAndRestart);
        sfvDisplay = v.findViewById(R.id.sfvDisplay);
        tvDuration = v.findViewById(R.id.tvDucration);
        tvCenterPoin = v.findViewById(R.id.tvCenterPoint);
        tvAnswerEmpty = v.findViewById(R.id.tvAnswerEmpty);
        btnFinish = v.findViewById(R.id.btnFinish);
        btnRepeat = v.findViewById(R.id.btnRepeat);
        rlRecording = v.findViewById(R.id.rlRecord);
        lnCueCard = v.findViewById(R.id.lnCueCard);
        lnAction = v.findViewById(R.id.lnAction);
        lnUserAvatar = v.findViewById(R.id.lnUserAvatar);
        tvCountDown = v.findViewById(R.id.tvCountDown);
        tvContent = v.findViewById(R.id.tvContent);
        tvCueCard = v.findViewById(R.id.tvCueCard);
        imgStartOrReview = v.findViewById(R.id.imgStartOrReview);
        imgAvatar = v.findViewById(R.id.imgAvatar);

        Log.e("avatar", "___" + ShareUtils.getUserAvatar(rootActivity));
        Glide.with(rootActivity).load(ShareUtils.getUserAvatar(rootActivity)).into(imgAvatar);
        rlDisplay = v.findViewById(R.id.rlDisplay);
        imgShare = v.findViewById(R.id.imgShare);

        lvAnswer = v.findViewById(R.id.lvAnswer);
        imgStartOrReview.setVisibility(View.VISIBLE);
        lnAction.setVisibility(View.VISIBLE);
        // Keeps the video area at a fixed aspect: its height is the screen width times
        // VIDIO_RATIO.
        rlDisplay.getLayoutParams().height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);

        //answer
        answerAdapter = new TestAnswerAdapter_new(listAnswer, rootActivity, new InteractTestFragment() {
            @Override
            public void onPlayAudio(AnswerModel answer) {
                //neu trong qua trinh review
                if (isReview) {
                    //ngung review
                    onPauseClick();
                }
            }

            @Override
            public void onReAnswer(AnswerModel answer) {

                // Re-answering is refused once an order exists. During a review the user must
                // first confirm: OK rewinds to the first question and records, and Cancel resumes
                // the review.
                if (!isSendOrder) {

                    if (!isReview) {
                        reAnswer(answer);
                    } else {
                        onPauseClick();
                        ConfirmDialog.NewInstanst(rootActivity.getString(R.string.testIsReviewing), new InteractConfirmDialog() {
                            @Override
                            public void onOkClick() {
                                // Clears the review state and rewinds the player before recording
                                // starts, so the review chain does not continue underneath the
                                // recording.
                                isReview = false;
                                settingData.setCurentConversation(0);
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
        });

        answerAdapter.setFinishedTest(true);
        lvAnswer.setAdapter(answerAdapter);

        // The submit (order) button appears only when Utils reports that the correcting service is
        // available for this user.
        if (Utils.checkShowCorrectingService(rootActivity, userModel)) {
            imgSubmit.setVisibility(View.VISIBLE);
        } else {
            imgSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the recording UI for one answer. For part 2 it shows the cue card and hides the video
     * area while recording. The answer is kept in currentAnwser, because the finish and close
     * handlers both resolve its conversation from it.
     */
    void reAnswer(AnswerModel answer) {
        LogApiModel logReAnswer = new LogApiModel(LogActionName.show_reanswer_ui);
        LogUtils.writeToFileLog(logReAnswer.convertToJson(), rootActivity);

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
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                // Unsaved re-recordings trigger the save confirmation. Its cancel branch then
                // clears the buffer and leaves, so that path does not pop here.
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

        imgStopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ghi log
                LogApiModel logApi = new LogApiModel(LogActionName.reanswer_ui_click_close);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                // Stops without calling onFinishAnswer, so the answer keeps its previous file and
                // the buffer recording is not attached to it.
                stopRecording();
                if (getQuestionFromId(listSentence, currentAnwser).getTestComponent() == UrlHelper.OPTION_PART2) {
                    rlDisplay.setVisibility(View.VISIBLE);
                    lnCueCard.setVisibility(View.GONE);
                    imgStartOrReview.setVisibility(View.VISIBLE);
                }
            }
        });

        imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps are ignored without a message.
                if (!Utils.isOnline(rootActivity)) {
                    return;
                }
                LogApiModel logApi = new LogApiModel(LogActionName.local_test_detail_click_create_order);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                //truong hop order khong co target
                if (!isSendOrder) {
                    if (isPlayingTest) {
                        onPauseClick();
                    }
                    ChoseServicePackNoTargetDialog.newInstant(testOption, listSentence, testModel.getServerId(), orderCallBack, true, new InteractShareAndOrderDialog() {
                        @Override
                        public void onShareOrOrder() {
                            // isSubmited is set before saving, so updateTestNew skips the update
                            // request and only moves the buffer files into the test folder.
                            isSubmited = true;

                            updateTestNew(false);
                        }
                    }).show(rootActivity.getSupportFragmentManager(), "");
                } else {
                    Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToCreateOrder));
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ghi log back
                LogApiModel logApi = new LogApiModel(LogActionName.local_test_detail_click_back);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

                // Routes the toolbar back button through the same handler as the hardware back
                // key, so both share the unsaved-changes check.
                rootActivity.getOnBackPress().onBackPress();
            }
        });

        // One listener serves every button below and branches on the view id.
        View.OnClickListener onClickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnFinish:
                        //ghi log khi ket thuc ghi am
                        if (logFinishRecord != null) {
                            LogUtils.writeToFileLog(logFinishRecord.convertToJson(), rootActivity);
                        }
                        onFinishAnswer();
                        break;

                    case R.id.imgPause:
                        //ghi log
                        LogApiModel logApi = new LogApiModel(LogActionName.local_test_detail_click_pause_video);
                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                        onPauseClick();
                        break;

                    case R.id.imgRePlay:
                        //ghi log
                        LogApiModel logApi1 = new LogApiModel(LogActionName.local_test_detail_click_resume_video);
                        LogUtils.writeToFileLog(logApi1.convertToJson(), rootActivity);

                        // Stops any answer the adapter is playing before the review resumes, so
                        // that only one audio source is active.
                        answerAdapter.stopCurrentAnswer();
                        onReplayClick();
                        break;
                    case R.id.imgRestartTest:
                        LogApiModel logApi3 = new LogApiModel(LogActionName.local_test_detail_click_refresh_video);
                        LogUtils.writeToFileLog(logApi3.convertToJson(), rootActivity);

                        // Restart replays from the first step, like start, and also makes a later
                        // exit show the full-screen ad.
                        isShowFullTest = true;
                        isReview = true;
                        isPlayingTest = true;
                        lnUserAvatar.setVisibility(View.GONE);
                        settingData.setCurentConversation(0);
                        playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.GONE);
                        answerAdapter.stopCurrentAnswer();
                        break;

                    case R.id.imgShare:
                        if (!Utils.isOnline(rootActivity)) {
                            return;
                        }
                        //ghi log
                        LogApiModel logApi5 = new LogApiModel(LogActionName.local_test_detail_click_share_test);
                        LogUtils.writeToFileLog(logApi5.convertToJson(), rootActivity);
                        //neu test chua dc chia se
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
                        }
                        //neu test da duoc chia se
                        else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToShare));
                        }

                        break;

                    case R.id.imgSave:
                        //ghi log
                        LogApiModel logApi6 = new LogApiModel(LogActionName.local_test_detail_click_save_test);
                        LogUtils.writeToFileLog(logApi6.convertToJson(), rootActivity);
                        //neu thong tin thay doi, update lai
                        if (isUpdated) {
                            // Pauses playback before the confirmation dialog opens, so the test
                            // does not keep playing behind it.
                            onPauseClick();
                            showConfirmToSaveTest(TYPE_UPDATE);

                        } else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noChange));
                        }

                        break;

                    case R.id.imgStartOrReview:
                        LogApiModel logApi4 = new LogApiModel(LogActionName.local_test_detail_click_play_video);
                        LogUtils.writeToFileLog(logApi4.convertToJson(), rootActivity);

                        isReview = true;
                        isPlayingTest = true;
                        // Review always starts from step 0, whatever step was current before.
                        settingData.setCurentConversation(0);
                        playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        answerAdapter.stopCurrentAnswer();
                        break;

                    case R.id.btnRepeat:
                        // The first press replays the main question video and every later press
                        // plays the shorter repeat video. For example, countOfRepeat 1 plays
                        // getVideoUrl and 2 plays getRepeatedVideo.
                        countOfRepeat++;
                        isRepeat = true;
                        if (countOfRepeat < 2) {
                            playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        } else {
                            playVideo(listSentence.get(settingData.getCurentConversation()).getRepeatedVideo());
                        }

                        break;
                    case R.id.lnUserAvatar:
                        // Tapping the video or the avatar only reveals the pause button while a
                        // test is playing.
                        showPauseButton();
                        break;

                    case R.id.sfvDisplay:
                        showPauseButton();
                        break;
                }
            }
        };

        imgReStart.setOnClickListener(onClickEvent);
        imgRePlay.setOnClickListener(onClickEvent);
        imgPause.setOnClickListener(onClickEvent);
        lnUserAvatar.setOnClickListener(onClickEvent);

        sfvDisplay.setOnClickListener(onClickEvent);
        imgShare.setOnClickListener(onClickEvent);
        btnFinish.setOnClickListener(onClickEvent);
        btnRepeat.setOnClickListener(onClickEvent);
        imgSave.setOnClickListener(onClickEvent);
        imgStartOrReview.setOnClickListener(onClickEvent);
        //gan su kien cho surfaceView
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player needs a live holder. The first creation prepares step 0, and a
                // creation after a deferred resume restarts the stored clip. prepareFirstQuestion
                // may run here and again after loading; each call releases the earlier player.
                // With an empty listSentence its get(0) throws inside its own try block.
                sfHolder = holder;
                if (!isResumingPlayer) {
                    //khoi tao player
                    prepareFirstQuestion();
                } else {
                    //start lai player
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
                // Cleared so that onResume knows it must wait for a new surface.
                sfHolder = null;
            }
        });
    }

    /**
     * Hides the replay and restart bar and resumes whichever player resumeMedia picks.
     */
    void onReplayClick() {
        lnReplayAndReStart.setVisibility(View.GONE);
        resumeMedia(true);
        isPlayingTest = true;
    }

    /**
     * Marks a deliberate pause, so the playing flags are cleared and onResume will not restart
     * playback by itself.
     */
    void onPauseClick() {
        pauseMedia(true);
        isPlayingTest = false;
        imgPause.setVisibility(View.GONE);
        lnReplayAndReStart.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the pause button for 1000 ms through the handler, and only while the test is playing.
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
     * Uploads every recorded answer as one multipart request on a new thread. Each part key has
     * the form part1[<questionId>][<round>], and each file name has the form
     * <questionId>_round_<j>.mp3. For example, a part 1 question "q7" with two answers gives
     * part1[q7][0] and part1[q7][1]. A question type other than the four checked leaves the prefix
     * empty.
     */
    void shareTest() {
        rootActivity.showLoading();

        logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        logApi12.addData(LogActionName.URL, "https://api.example/api/v1/ielts-test/submit");
        logApi12.addData("test_id", testModel.getServerId() + "");

        new Thread(new Runnable() {
            @Override
            public void run() {

                MultipartBody.Builder requestBody = new MultipartBody.Builder();
                requestBody.setType(MultipartBody.FORM);
                //add file

                String keyUrl = "";
                for (int i = 0; i < listSentence.size(); i++) {
                    TestConversationModel conversation = listSentence.get(i);
                    // Conversations with a null or empty answer list add no parts.
                    if (conversation.getListAnswer() != null && conversation.getListAnswer().size() > 0) {
                        keyUrl = "";
                        //couple
                        if (conversation.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            keyUrl = "introduce[" + conversation.getQuestionId() + "]";
                        }
                        //part1
                        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            keyUrl = "part1[" + conversation.getQuestionId() + "]";
                        }
                        //part2
                        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            keyUrl = "part2[" + conversation.getQuestionId() + "]";
                        }
                        //part3
                        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            keyUrl = "part3[" + conversation.getQuestionId() + "]";
                        }

                        for (int j = 0; j < conversation.getListAnswer().size(); j++) {
                            String key = keyUrl + "[" + j + "]";
                            Log.e("url", "url " + conversation.getListAnswer().get(j).getAnswerUrl());
                            File f = new File(conversation.getListAnswer().get(j).getAnswerUrl());

                            requestBody.addFormDataPart(key, conversation.getQuestionId() + "_" + "round_" + j + ".mp3", RequestBody.create(MEDIA_TYPE_MP3, f));
                            requestBody.build();
                        }
                    }

                }
                //add test_id
                requestBody.addFormDataPart("test_id", testModel.getServerId() + "");
                //build request
                RequestBody mRequestBody = requestBody.build();
                // Wraps the body only to log upload progress; the request sends the wrapped body.
                ProgressRequestBody pRequestBody = new ProgressRequestBody(mRequestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(final long progress) {
                        Log.e("__progress", "_____" + progress);
                    }
                });

                ConnectUtils.connectApiWithHeader(pRequestBody, "https://api.example/api/v1/ielts-test/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                            }
                        });
                        logApi12.setStatus(LogActionName.FAIL);
                        logApi12.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        rootActivity.hideLoading();
                        final String data = response.body().string();
                        logApi12.addData(LogActionName.RESPONSE, data);
                        Log.e("fail", "___Succes " + data);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Shows the raw server response text to the user and writes it to
                                // the API log.
                                Toast.makeText(rootActivity, data, Toast.LENGTH_LONG).show();
                                logApi12.setMessage(data);
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                            }
                        });
                    }
                }, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Moves to the next step and plays its video. Past the last step it ends the review: it clears
     * the review flag, rewinds and prepares step 0, and shows the start button again.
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
     * Replays the current question for the next answer round: false picks the main video and true
     * picks the shorter repeat video. An index past the end does nothing.
     */
    void playQuestionAgain(Boolean isShortQuestion) {
        if (settingData.getCurentConversation() < listSentence.size()) {
            if (!isShortQuestion) {
                playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
            } else {
                playVideo(listSentence.get(settingData.getCurentConversation()).getRepeatedVideo());
            }
        }
    }

    //tim file trong bo nho roi phat
    void playVideo(String videoUrl) {
        try {
            settingData.setCurrentVideoPath(videoUrl);

            Log.e("path ", "file path " + videoUrl);

            String playUrl = TestConversationModel.getPlaySavedVideoUrl(videoUrl, rootActivity);

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(playUrl));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // sfHolder may be null when no surface exists; the player is then started without a
            // display.
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;

            setMediaPlayEvent(mediaPlayer);
            //ghi log phat video
            LogApiModel logApi2 = new LogApiModel(LogActionName.local_test_detail_video_start);
            logApi2.addData("file_path", videoUrl);
            // Step details are logged only while the index is in range, so playing after the last
            // step still writes a log line.
            if (settingData.getCurentConversation() < listSentence.size()) {
                TestConversationModel test = listSentence.get(settingData.getCurentConversation());
                logApi2.addData("question_id", test.getQuestionId());
                logApi2.addData("file_url", test.getVideoUrl());
                logApi2.addData("repeat_file_url", test.getRepeatedVideo());
            }

            LogUtils.writeToFileLog(logApi2.convertToJson(), rootActivity);

            Log.e("index", "_____path " + playUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //tim file trong bo nho, chuan bi video dau tien va dung lai
    void prepareFirstQuestion() {
        try {

            settingData.setCurentConversation(0);
            String videoUrl = listSentence.get(settingData.getCurentConversation()).getVideoUrl();
            Log.e("path ", "file path " + videoUrl);

            videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
            String playUrl = TestConversationModel.getPlaySavedVideoUrl(videoUrl, rootActivity);

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(playUrl));

            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            // Starting and then pausing at once moves the player into the paused state instead of
            // leaving it only prepared.
            mediaPlayer.start();
            mediaPlayer.pause();
            isPlayingVideo = false;

            setMediaPlayEvent(mediaPlayer);
            Log.e("index", "_____path " + playUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the next step of the chain to the end of each video. When onError returns false,
     * MediaPlayer then calls the completion listener, so the error flag makes that one completion
     * return early without moving on.
     */
    void setMediaPlayEvent(MediaPlayer player) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("index", "_____Err   what " + what + "__ extra " + extra);
                isMediaError = true;
                return false;
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                isPlayingVideo = false;
                if (isMediaError) {
                    isMediaError = false;
                    return;
                }
                if (settingData.getCurentConversation() < listSentence.size()) {
                    TestConversationModel conversation = listSentence.get(settingData.getCurentConversation());
                    // Types: an intro moves straight to the next video, a part 2 question shows
                    // the cue card and moves on, other questions and the end of note taking play
                    // the user's answers, and the end of the test shows the start button.
                    switch (conversation.getType()) {
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                            //chuyen sang cau tiep theo
                            settingData.increaseCurrConversation();
                            // After the last intro step nothing more is played, so the chain stops
                            // there.
                            if (settingData.getCurentConversation() < listSentence.size()) {
                                playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                            }

                            break;
                        case UrlHelper.SENTENCE_QUESTION:
                            if (conversation.getQuestionType() == UrlHelper.QUESTION_PART2) {

                                // The answer list is hidden while the cue card is shown;
                                // playAnswer shows it again after the end-of-note-taking answer.
                                lvAnswer.setVisibility(View.GONE);
                                lnCueCard.setVisibility(View.VISIBLE);
                                tvCueCard.setText(conversation.getCueCard());
                                tvContent.setText(conversation.getQuestionText());
                                //chuyen sang counter tiep
                                playNextQuestion();
                            } else {
                                playAnswer(listSentence.get(settingData.getCurentConversation()));
                            }
                            break;

                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                            playAnswer(listSentence.get(settingData.getCurentConversation()));
                            break;
                        case UrlHelper.SENTENCE_END_OF_TEST:
                            isFinishTest = true;
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_finish_video).convertToJson(), rootActivity);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            answerAdapter.setFinishedTest(true);
                            break;
                    }
                }
            }
        });
    }

    //neu conversation chi co 1 cau tra loi thi play toan bo cau tra loi
    //neu conversation co 2 cau tra loi, thi play 2 round
    //neu co 3 cau tra loi, play 3 round
    void playAnswer(TestConversationModel conversation) {
        if (conversation.getListAnswer() == null || conversation.getListAnswer().size() == 0) {
            //chuyen sang cau hoi tiep theo
            playNextQuestion();
            return;
        }

        // Read before the switch, so the answer and the round branch always agree.
        AnswerModel answer = conversation.getListAnswer().get(settingData.getCountForPlayAnswer());
        // The avatar stands in for the speaker while an answer plays; playAudio's completion hides
        // it again.
        lnUserAvatar.setVisibility(View.VISIBLE);
        //ghi log
        LogApiModel logApi = new LogApiModel(LogActionName.local_test_detail_audio_start);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);


        switch (conversation.getListAnswer().size()) {
            case 1:
                playAudio(answer.getAnswerUrl(), new InteractMedia() {
                    @Override
                    public void onComplete() {
                        if (conversation.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
                            lnCueCard.setVisibility(View.GONE);
                            lvAnswer.setVisibility(View.VISIBLE);
                        }
                        playNextQuestion();
                    }
                });
                break;
            case 2:
                if (settingData.getCountForPlayAnswer() == 0) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(false); //repeat lai cau hoi lan dau
                        }
                    });
                }
                if (settingData.getCountForPlayAnswer() == 1) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.setCountForPlayAnswer(0);
                            playNextQuestion(); //chuyen cau tiep theo
                        }
                    });
                }
                break;
            case 3:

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
                            playQuestionAgain(true); //dung Short link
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

    /**
     * url must already be a local path, because initListAnswer rewrote every answer URL. If
     * anything here throws, the callback never runs and playback stops at this step.
     */
    void playAudio(String url, InteractMedia callBack) {
        try {

            Log.e("audioPath", "audio " + url);
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
                audioPlayer.release();
            }

            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(rootActivity, Uri.parse(url));
            audioPlayer.prepare();
            audioPlayer.start();
            isPlayingAudio = true;

            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Sets the field to null on completion, so resumeMedia and onResume fall back
                    // to the video player afterwards.
                    audioPlayer = null;

                    lnUserAvatar.setVisibility(View.GONE);
                    isPlayingAudio = false;
                    callBack.onComplete();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //goi khi ket thuc ghi am cau tra loi moi
    void onFinishAnswer() {
        stopRecording();

        Log.e("hao", "truoc " + AnswerModel.getAnswerSavedVideoUrl(currentAnwser.getAnswerUrl(), testModel.getServerId(), rootActivity));
        // From here on the answer points at the buffer file; tranfferUpdatedFile later moves it
        // and rewrites this path.
        currentAnwser.setAnswerUrl(currentRecordFile);
        Log.e("hao", "sau " + currentAnwser.getAnswerUrl());
        currentAnwser.setDuration(duration);
        currentAnwser.setTimeDuration(timeDuration);
        currentAnwser.setUpdated(true);
        isUpdated = true;
        isSubmited = false;
        answerAdapter.notifyDataSetChanged();
        testModel.setContent(TestModel.getJsonStringFromList(listSentence, testModel.getServerId()));
        //tra ve layoout next
        if (getQuestionFromId(listSentence, currentAnwser).getQuestionType() == UrlHelper.QUESTION_PART2) {
            rlDisplay.setVisibility(View.VISIBLE);
            lvAnswer.setVisibility(View.VISIBLE);
            lnCueCard.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }
    }

    void initDataFromJsonNew(JSONObject object) {

        try {
            String urlFile = "";
            // Uses the file domain saved in preferences if there is one, otherwise the built-in
            // file address; the result prefixes every media file name.
            if (!ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")) {
                urlFile = ShareUtils.getFileDomain(rootActivity);
            } else {
                urlFile = "https://api.example/file?filename=";
            }
            //init data part 1
            if ((testOption == UrlHelper.OPTION_PART1) || (testOption == UrlHelper.OPTION_FULL)) {

                JSONObject introJson = object.getJSONObject("introduce");
                TopicModel introduce = new TopicModel();
                introduce.getDataFromJson(introJson, urlFile, rootActivity);
                listTopic.add(introduce);

                JSONArray part1Json = object.getJSONArray("part1");
                for (int i = 0; i < part1Json.length(); i++) {
                    JSONObject jsonObject = part1Json.getJSONObject(i);
                    TopicModel topic = new TopicModel();
                    topic.getDataFromJson(jsonObject, urlFile, rootActivity);
                    listTopic.add(topic);
                }
            }


            if ((testOption == UrlHelper.OPTION_PART2) || (testOption == UrlHelper.OPTION_PART2AND3) || (testOption == UrlHelper.OPTION_FULL)) {
                //topic part2
                JSONObject part2Json = object.getJSONObject("part2");
                TopicModel topicPart2 = new TopicModel();
                topicPart2.getDataFromJson(part2Json, urlFile, rootActivity);
                // Part 2 also gets its introduction video link, built from the domain plus a saved
                // name.
                topicPart2.setIntroduceLink(urlFile + ShareUtils.getIntroducePart2(rootActivity));
                topicPart2.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(topicPart2);
            }

            if ((testOption == UrlHelper.OPTION_PART3) || (testOption == UrlHelper.OPTION_PART2AND3) || (testOption == UrlHelper.OPTION_FULL)) {
                //topic part3
                JSONObject part3Json = object.getJSONObject("part3");
                TopicModel topicPart3 = new TopicModel();
                topicPart3.getDataPart3FromJson(part3Json, urlFile, testOption, rootActivity);
                topicPart3.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(topicPart3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each topic into steps: its intro, then one step per question, then an
     * end-of-note-taking step for part 2 and an end-of-test step for part 3. For example, a part 2
     * topic with one question yields intro, question and end of note taking. Topic and question
     * indexes are passed on to build the step ids.
     */
    void initListOfTestConversation() {


        //them cau hoi vao bai test
        for (int i = 0; i < listTopic.size(); i++) {
            //them intro
            listSentence.add(listTopic.get(i).getTestConversation(i));
            //them cau hoi
            for (int j = 0; j < listTopic.get(i).getListQuestion().size(); j++) {
                if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                    QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                    listSentence.add(question.getTestPart2Conversation(i, j));
                } else {
                    QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                    listSentence.add(question.getTestConversation(i, j));
                }
            }

            //Add end take note to test
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                // The end-of-note-taking step is built from the topic's first question, so a part
                // 2 topic must have at least one.
                QuestionModel question = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(question.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
            }

            //them end test vao bai test
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART3) {
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));
            }
        }
    }

    //neu update thanh cong, chuyen file tu buffer sang thu muc bai thi
    void updateTestNew(Boolean isShowToast) {


        List<TestConversationModel> listSentenceUpdate = new ArrayList<>();
        int totalDuration = 0;
        //lay ra danh sach cac cau hoi co file thay doi
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversationModel = listSentence.get(i);
            for (int j = 0; j < conversationModel.getListAnswer().size(); j++) {
                if (conversationModel.getListAnswer().get(j).getUpdated() && !listSentenceUpdate.contains(conversationModel)) {
                    listSentenceUpdate.add(listSentence.get(i));
                }
                // Counts every answer, changed or not, so the total is the length of the whole
                // test.
                totalDuration += conversationModel.getListAnswer().get(j).getTimeDuration();
            }
        }

        //neu chua duoc submit
        if (!isSubmited) {
            rootActivity.showLoading();
            InteractTestDataPre submitCallback = new InteractTestDataPre() {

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
                    // isUpdated is cleared only on success, so after a failure back and save still
                    // ask to save.
                    isUpdated = false;
                    tranfferUpdatedFile(listSentenceUpdate);
                    if (isShowToast) {
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
                    }
                }
            };

            TestDataPre.updateTest(totalDuration, testModel.getServerId(), listSentenceUpdate, rootActivity, submitCallback);
        } else {
            tranfferUpdatedFile(listSentenceUpdate);
            if (isShowToast) {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateSucess));
            }

            isUpdated = false;
        }
    }

    /**
     * Moves every changed answer file from the buffer folder into the test's folder. Only the
     * folder part of the path changes, for example .../buffer/audio/a.3gp to
     * .../test_answers/test_42/a.3gp.
     */
    void tranfferUpdatedFile(List<TestConversationModel> listSentenceUpdate) {
        for (int i = 0; i < listSentenceUpdate.size(); i++) {
            TestConversationModel sentence = listSentenceUpdate.get(i);
            for (int j = 0; j < sentence.getListAnswer().size(); j++) {
                AnswerModel answer = sentence.getListAnswer().get(j);
                if (answer.getUpdated()) {
                    //move file trong buffer
                    File f = new File(answer.getAnswerUrl());
                    if (f.exists()) {

                        // An existing file at the target is deleted before copying, so the new
                        // recording replaces the old answer. The buffer file is deleted only after
                        // the copy step succeeds.
                        String newPath = answer.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testModel.getServerId());
                        File df = new File(newPath);
                        if (df.exists()) {
                            df.delete();
                        }
                        coppyFile(answer.getAnswerUrl(), newPath);
                        // Equal file lengths count as a successful copy. If the copy fails, the
                        // answer stays marked as changed with its buffer path, so a later save
                        // tries again.
                        if (df.exists() && df.length() == f.length()) {
                            f.delete();

                            answer.setAnswerUrl(newPath);
                            answer.setUpdated(false);
                        }
                    }

                }
            }
        }
    }

    //gui cac cau tra loi thay doi len server, thanh cong thi chuyen file tu buffer
    void updateTest() {
        List<TestConversationModel> listSentenceUpdate = new ArrayList<>();
        int totalDuration = 0;
        //tinh tong thoi gian tra loi
        for (int i = 0; i < listSentence.size(); i++) {
            for (int j = 0; j < listSentence.get(i).getListAnswer().size(); j++) {
                totalDuration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
            }
        }
        Log.e("duration", "" + totalDuration);
        //lay ra danh sach cac cau hoi co file thay doi
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversationModel = listSentence.get(i);
            for (int j = 0; j < conversationModel.getListAnswer().size(); j++) {
                if (conversationModel.getListAnswer().get(j).getUpdated()) {
                    listSentenceUpdate.add(listSentence.get(i));
                    // The break stops after the first changed answer, so each conversation is
                    // added only once.
                    break;
                }
            }
        }

        InteractTestDataPre submitCallback = new InteractTestDataPre() {
            @Override
            public void onSubmitFail() {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestFail));
            }

            @Override
            public void onSubmitSucess() {
                for (int i = 0; i < listSentenceUpdate.size(); i++) {
                    TestConversationModel sentence = listSentenceUpdate.get(i);
                    for (int j = 0; j < sentence.getListAnswer().size(); j++) {
                        AnswerModel answer = sentence.getListAnswer().get(j);
                        if (answer.getUpdated()) {
                            //move file trong buffer
                            File f = new File(answer.getAnswerUrl());
                            if (f.exists()) {

                                String newPath = answer.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testModel.getServerId());
                                String audioPath = TestConversationModel.getSaveAudioForder(rootActivity) + "test_" + testModel.getServerId();
                                File audioFolder = new File(audioPath);
                                if (!audioFolder.exists()) {
                                    audioFolder.mkdirs();
                                }
                                File df = new File(newPath);
                                if (df.exists()) {
                                    df.delete();
                                }
                                coppyFile(answer.getAnswerUrl(), newPath);
                                Log.e("hao", "copy truoc " + answer.getAnswerUrl());
                                Log.e("hao", "copy sau " + newPath);
                                if (df.exists() && df.length() == f.length()) {
                                    f.delete();

                                    answer.setAnswerUrl(newPath);
                                    answer.setUpdated(false);
                                }
                            }
                        }
                    }
                }
                testModel.setContent(TestModel.getJsonStringFromList(listSentence, testModel.getServerId()));

                // The database update is skipped when the database file does not exist yet.
                String path = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
                File f = new File(path);
                if (f.exists()) {
                    rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(testModel);
                }

                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestSuccess));

                isUpdated = false;
            }

            @Override
            public void onStart() {

            }
        };

        TestDataPre.updateTestToSever((int) testModel.getId(), listSentenceUpdate, rootActivity, submitCallback, totalDuration);
    }

    /**
     * Copies in 1024-byte chunks, and try-with-resources closes both streams. Errors are only
     * printed, so callers check the target's existence and length themselves.
     */
    void coppyFile(String oldPath, String newPath) {
        try {

            File f = new File(oldPath);
            try (FileInputStream inStream = new FileInputStream(f); //read file
                 OutputStream out = new FileOutputStream(newPath)) { //write to file

                byte[] buffer = new byte[1024];
                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both types save with a success toast on OK. Cancel differs: for back it deletes every file
     * in the buffer folder, discarding all unsaved re-recordings, and then leaves the screen; for
     * save it only closes the dialog.
     */
    void showConfirmToSaveTest(int type) {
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
                    case TYPE_UPDATE:
                        updateTestNew(true);
                        break;

                    case TYPE_BACK_UPDATE:
                        updateTestNew(true);
                        break;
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
     * Counts recording seconds on a MyThread and puts the formatted time on the label through the
     * handler once per second. The runnable needs its own thread object to check getStop, but that
     * object exists only after construction, so a one-element array is filled in afterwards.
     * startRecording sets limitTime for the part right after this call.
     */
    void startUpdateDUrationThread() {
        isPauseUpdateThread = false;
        limitTime = UrlHelper.PART1_LIMIT_TIME;
        final MyThread[] thisThread = new MyThread[1];
        updateDurationThread = new MyThread(new Runnable() {
            @Override
            public void run() {

                timeDuration = 0;
                // With a limit of 3 the label shows 0, 1 and 2; after the third sleep timeDuration
                // reaches 3, the loop ends and onFinishAnswer is posted.
                while (timeDuration < limitTime && !thisThread[0].getStop()) {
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
                //het thoi gian thi tu dong ket thuc ghi am
                if (!thisThread[0].getStop() && timeDuration == limitTime) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinishAnswer();
                        }
                    });
                }

            }
        });
        thisThread[0] = updateDurationThread;
        updateDurationThread.start();
    }

    /**
     * Counts down the note-taking time on a plain thread, showing each second on the UI thread.
     * When the count reaches 0 it advances to the next step and plays its video. With 60 the label
     * shows 60 s down to 1 s before moving on.
     */
    void startTakeNoteTime() {
        //ghi log lan 1
        LogApiModel logApi = new LogApiModel(LogActionName.local_test_detail_start_take_note);
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (takeNoteTime > 0) {
                    // Copied into a final local because the posted runnable runs later, after the
                    // field has changed.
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
                        //chuyen cau hoi moi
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
     * Records one answer into the buffer folder. It takes the answer's saved path and swaps
     * test_answers/test_<serverId> for buffer/audio, so the recording sits beside the saved file,
     * not over it. The format is 3GPP with AAC, and the source is the voice-recognition microphone
     * input.
     */
    private void startRecording(TestConversationModel conversation, AnswerModel currentAnwser) {
        startUpdateDUrationThread();
        // The later checks override the part 1 default set by the timer thread, choosing the limit
        // from the question type.
        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART2) {
            limitTime = UrlHelper.PART2_LIMIT_TIME;
        }

        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART1 || conversation.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
            limitTime = UrlHelper.PART1_LIMIT_TIME;
        }

        if (conversation.getQuestionType() == UrlHelper.QUESTION_PART3) {
            limitTime = UrlHelper.PART3_LIMIT_TIME;
        }


        rlRecording.setVisibility(View.VISIBLE);
        tvCenterPoin.setVisibility(View.GONE);
        btnRepeat.setVisibility(View.GONE);
        LogApiModel logApi1 = new LogApiModel(LogActionName.test_emulator_show_record_answer);
        LogUtils.writeToFileLog(logApi1.convertToJson(), rootActivity);
        //ghi log kiet qua, khi finish sucess
        logFinishRecord = new LogApiModel(LogActionName.reanswer_ui_click_finish);
        String path = AnswerModel.getAnswerSavedVideoUrl(currentAnwser.getAnswerUrl(), testModel.getServerId(), rootActivity);
        path = path.replace("test_answers/test_" + testModel.getServerId(), "buffer/audio");
        currentRecordFile = path;
        MediaRecorder mediaRecorder = new MediaRecorder();
        // The setters below must run in this order, source then format then encoder then output
        // file, before prepare.
        mediaRecorder.reset();
        mRecorder.setMediaRecorder(mediaRecorder);

        mRecorder.getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mRecorder.getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.getMediaRecorder().setOutputFile(currentRecordFile);
        try {
            mRecorder.getMediaRecorder().prepare();

        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
            return;
        }
        isRecording = true;
        mRecorder.setPause(false);
        mRecorder.getMediaRecorder().start();

    }

    /**
     * Hides the recording bar and stops the timer, so no automatic finish follows. It then stops
     * and releases the recorder and sets it to null, so a second call does nothing.
     */
    private void stopRecording() {
        try {

            rlRecording.setVisibility(View.GONE);
            //stop Thread update Duration
            if (updateDurationThread != null) {
                updateDurationThread.setStop(true);
            }

            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;

                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example right after start; it is caught so that reset and release still run.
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
     * Releases every media resource and removes the back handler, so the activity stops routing
     * back presses to a detached fragment.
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
     * Returns the first conversation whose question id matches the answer's, ignoring case, or
     * null when none matches.
     */
    TestConversationModel getQuestionFromId(List<TestConversationModel> list, AnswerModel answer) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getQuestionId().equalsIgnoreCase(answer.getQuestionId())) {
                return list.get(i);
            }
        }

        return null;
    }

    /**
     * Shows the loading view and sends the GET request from a new thread, then parses the reply on
     * the UI thread. Only a "success" status starts the loading chain; any other status just hides
     * the loading view and leaves every list empty.
     */
    public void loadDataTest() {
        rootActivity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {

                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String data = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //tranfer data
                                    rootActivity.hideLoading();
                                    JSONObject object = new JSONObject(data);
                                    String status = object.getString("status");
                                    if (status.equalsIgnoreCase("success")) {

                                        JSONObject jsonObject = object.getJSONObject("data");
                                        JSONObject jsonTest = jsonObject.getJSONObject("test");
                                        //get test option va test_id
                                        testOption = jsonTest.getInt("test_option");
                                        serverId = jsonTest.getInt("test_id");
                                        //set flag neu bai thi da duoc order
                                        if (jsonObject.getInt("has_order") == 0) {
                                            isSendOrder = false;
                                        } else {
                                            isSendOrder = true;
                                        }
                                        initDataFromJsonNew(jsonTest);
                                        initListOfTestConversation();
                                        initListFile();
                                    }
                                } catch (JSONException e) {
                                    rootActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rootActivity.hideLoading();
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                };

                // The request uses the local test id, while the server id read from the reply is
                // stored in serverId.
                String getUrl = "https://api.example//api/v1/ielts-test/show/" + testModel.getId();
                ConnectUtils.connectGetApiWithHeader(getUrl, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();
    }

    /**
     * Requests a share link once, posting test_id as a form field, and stores the returned data
     * string in linkShare. Later calls reuse the stored link without a request.
     */
    public void shareLink() {
        rootActivity.showLoading();
        if (linkShare.equalsIgnoreCase("")) {

            FormBody.Builder rqBuilder = new FormBody.Builder();
            rqBuilder.add("test_id", testModel.getServerId() + "");
            RequestBody body = rqBuilder.build();
            ConnectUtils.connectApiWithHeader(body, "https://api.example/api/v1/ielts-test/share-social-web", new Callback() {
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
                public void onResponse(Call call, Response response) throws IOException {
                    final String data = response.body().string();
                    Log.e("fail", "___share sucess " + data);
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootActivity.hideLoading();
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                if (status.equalsIgnoreCase("success")) {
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
            }, ShareUtils.getAuthorization(rootActivity));
        } else {
            showShareOtherApp(linkShare);
        }

    }

    /**
     * Request code REQUEST_SHARING goes to the activity, so the chooser result is delivered there.
     */
    public void showShareOtherApp(String link) {
        //share app bang intent
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Sends the link as plain text to whichever app the user picks from the chooser. The
        // new-task flag is added to the intent that is wrapped inside the chooser.
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);

        rootActivity.startActivityForResult(Intent.createChooser(sharingIntent, "Apps"), UrlHelper.REQUEST_SHARING);
    }
}

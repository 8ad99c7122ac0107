/*
 * Displays a previously saved speaking test, plays it back, lets the user re-record single answers
 * and then save, order a review or share the test. onCreateView flattens the test's conversations
 * into a sectioned answer list and downloads any missing question videos. It then readies the
 * first clip paused on the video surface. During playback, each video's completion listener uses
 * the current conversation's type to decide whether to move on, show a cue card or play the user's
 * recorded answers. Those answers' completion callbacks replay the question or advance to the next
 * conversation. The static settingData carries the playback position between these callbacks. A
 * re-recording goes into a buffer file, and updateTest later moves it into the test's own folder
 * and writes the test to the database.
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
import com.zenrarel.ielts.speaking.test.dialog.ChooseShareMethodDialog;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractChooseMethodDialog;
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

/**
 * Needs a HomeActivity host, since onAttach casts to it. It is meant to be built through
 * newInstant, because that is where testModel is set, and onCreateView reads testModel straight
 * away.
 */
public class LocalTestDetailFragment extends Fragment {


    ImageView imgBack, imgRePlay, imgPause, imgReStart, imgStopRecord, imgSubmit, imgShare, imgSave;
    CircleImageView imgAvatar;
    SurfaceView sfvDisplay;
    SurfaceHolder sfHolder;
    LinearLayout lnCueCard, lnAction, lnUserAvatar, lnReplayAndReStart, lnLoadingData;
    MediaPlayer mediaPlayer, audioPlayer;
    RelativeLayout rlRecording, rlDisplay;
    TextView tvCountDown, tvContent, tvCueCard, tvAnswerEmpty, tvDuration, tvCenterPoin, tvProgress, tvPercent;
    ImageView imgStartOrReview;
    TestAnswerAdapter_new answerAdapter;
    ProgressBarIndeterminateDeterminate prProgress;
    /**
     * isReview is true while the test is being played back. isUpdated marks re-recorded answers
     * that are not yet saved. isSharedTest and isSendOrder block re-answering. isShowFullTest
     * makes leaving show a full-screen ad once restart has been used.
     */
    boolean isRepeat = false, isFinishTest = true, isReview = false, isPlayingTest = false, isUpdated = false, isSharedTest = false, isShowFullTest = false;
    /**
     * The link for sharing in other apps. shareLink requests it from the server only while this is
     * empty, then reuses the cached value.
     */
    String linkShare = "";
    /**
     * Counts presses of btnRepeat. The first press replays the normal question video, and every
     * later press plays the repeated video.
     */
    int countOfRepeat = 0;
    PinnedSectionListView lvAnswer;
    List<TopicModel> listTopic = new ArrayList<>();
    List<FileModel> listAllFile = new ArrayList<>();
    List<AnswerModel> listAnswer = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();
    /**
     * The duration thread and the pause-button timer use this handler to post view updates.
     */
    Handler h = new Handler();
    UserModel userModel = new UserModel();
    Button btnFinish, btnRepeat;
    /**
     * Static, so every instance shares it. It holds the index of the current conversation, which
     * recorded round is playing, and the path of the video last passed to playVideo.
     */
    static TestSettingModel settingData = new TestSettingModel();
    HomeActivity rootActivity;
    LogApiModel logApi12;
    /**
     * Set when onResume wants to restart the video but no surface exists yet. surfaceCreated then
     * replays the current video instead of preparing the first question.
     */
    Boolean isResumingPlayer = false;
    TestModel testModel;
    LoadingDataDialog loadingData;
    DownloadFileThread downloadThread;

    /**
     * True when the test already has an order: status 1 or 6 on creation, or after onOrderSucess.
     * While true, re-answering and new orders are refused.
     */
    Boolean isSendOrder = false;


    /**
     * Copies the test's shared flag and status into the new fragment, so testModel must not be
     * null. For example, status 6 sets isSendOrder, and status 0 with isShared 0 leaves both flags
     * false, which lets the user re-answer.
     */
    public static LocalTestDetailFragment newInstant(TestModel testModel) {
        LocalTestDetailFragment fragment = new LocalTestDetailFragment();
        fragment.testModel = testModel;
        if (testModel.getIsShared() == 1) {
            fragment.isSharedTest = true;
        }
        if (testModel.getStatus() == 1 || testModel.getStatus() == 6)
            fragment.isSendOrder = true;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            pauseMedia(false);
            answerAdapter.onPause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updateState is true only for a user-requested pause. A lifecycle pause keeps the flags, so
     * onResume can tell what was playing.
     */
    void pauseMedia(Boolean updateState) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (updateState)
                isPlayingVideo = false;
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            if (updateState)
                isPlayingAudio = false;
        }
    }

    /**
     * Audio wins: an answer's audio only plays after its question video has completed. Resuming
     * therefore returns after restarting the audio and leaves the finished video alone. The video
     * is resumed only when no audio player exists.
     */
    void resumeMedia(Boolean updateState) {
        if (audioPlayer != null) {
            audioPlayer.start();
            if (updateState)
                isPlayingAudio = true;
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (updateState)
                isPlayingVideo = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            Log.e("media ", "__onResume");
            answerAdapter.onResume();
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

        View view = inflater.inflate(R.layout.fragment_test_emulator, container, false);
        userModel.getDataFromShare(rootActivity);
        rootActivity.lockSwipeMenu();
        rootActivity.hideBanner();

        testOption = testModel.getType();
        listSentence = testModel.getListSentenceFromTest();

        initListAnswer();
        initView(view);

        initListFile();
        initEvent();
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_local_test_detail).convertToJson(),rootActivity);
        return view;
    }

    /**
     * Queues every question video that is not yet stored on the device. A conversation's repeated
     * video is queued only when it has exactly three answers, because only then does playAnswer
     * reach playQuestionAgain(true). With nothing missing, no download starts and surfaceCreated
     * prepares the first question.
     */
    void initListFile() {

        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel item = listSentence.get(i);
            if (!Utils.checkSavedFileExist(item.getVideoUrl(), rootActivity)) {
                listAllFile.add(new FileModel(item.getVideoUrl()));
            }
            if (item.getListAnswer() != null && item.getListAnswer().size() == 3) {
                if (!Utils.checkSavedFileExist(item.getRepeatedVideo(), rootActivity))
                    listAllFile.add(new FileModel(item.getRepeatedVideo()));
            }

        }

        if (listAllFile.size() > 0) {
            // Shows the progress overlay over the screen while files download.
            lnLoadingData.setVisibility(View.VISIBLE);
            downloadThread = new DownloadFileThread(listAllFile, new InteractLoadingDataNew() {
                @Override
                public void onUpdateProgress(String fileProgress, int progress, int fileIndex) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText(fileProgress);
                            tvPercent.setText(progress + "%");
                            prProgress.setProgress(progress);
                        }
                    });

                }

                @Override
                public void onFinishLoadData() {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lnLoadingData.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                            prepareFirstQuestion();
                        }
                    });

                }

                @Override
                public void onDownloadFail(FileModel file, int fileIndex) {

                }
            }, true, rootActivity);

            downloadThread.dowloadFile();
        }
    }

    /**
     * Part number of the last header inserted by initListAnswer. It starts at -1, which no part
     * uses, so the first answer always gets a header.
     */
    int currentPart = -1;

    /**
     * Flattens all answers into one list and inserts a header row whenever the part number
     * changes. For example, conversations in parts 1, 1, 2 with one answer each give: header
     * "Practice Part 1", answer, answer, header "Practice Part 2", answer. A conversation with no
     * answers adds no header. Every conversation must have a non-null answer list.
     */
    void initListAnswer() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel model = listSentence.get(i);
            for (int j = 0; j < model.getListAnswer().size(); j++) {
                if (currentPart != model.getTestComponent()) {
                    currentPart = model.getTestComponent();
                    AnswerModel answer = new AnswerModel();
                    answer.setType(UrlHelper.ANSWER_HEADER);
                    answer.setTitle("Practice Part " + currentPart);
                    listAnswer.add(answer);
                }
                AnswerModel answer = model.getListAnswer().get(j);
                listAnswer.add(answer);
            }
        }

    }


    void initView(View v) {
        tvProgress = v.findViewById(R.id.tvProgress);
        tvPercent = v.findViewById(R.id.tvPercent);
        prProgress = v.findViewById(R.id.prProgress);
        // Range 0 to 100, so the percentage from onUpdateProgress can be set directly.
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


        {
            imgAvatar = v.findViewById(R.id.imgAvatar);

            Log.e("avatar", "___" + ShareUtils.getUserAvatar(rootActivity));
            Glide.with(rootActivity).load(ShareUtils.getUserAvatar(rootActivity)).into(imgAvatar);
        }
        {
            rlDisplay = v.findViewById(R.id.rlDisplay);
            imgShare = v.findViewById(R.id.imgShare);

            lvAnswer = v.findViewById(R.id.lvAnswer);
            imgStartOrReview.setVisibility(View.VISIBLE);
            lnAction.setVisibility(View.VISIBLE);

            // The video area's height is the screen width times a fixed ratio, truncated to whole
            // pixels by the int cast. This keeps the surface in the video's aspect for any screen
            // width.
            rlDisplay.getLayoutParams().height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);
            answerAdapter = new TestAnswerAdapter_new(listAnswer, rootActivity, new InteractTestFragment() {
                // When the user plays one answer from the list during a review, the test playback
                // is paused so the two sounds do not overlap.
                @Override
                public void onPlayAudio(AnswerModel answerModel) {
                    if (isReview) {
                        onPauseClick();
                    }
                }

                @Override
                public void onReAnswer(AnswerModel answerReview) {
                    if (isSendOrder || isSharedTest) {
                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noreanswerwhenorder));
                    } else {
                        if (!isReview) {
                            reAnswer(answerReview);
                        } else {
                            onPauseClick();
                            ConfirmDialog.NewInstanst(rootActivity.getString(R.string.testIsReviewing), new InteractConfirmDialog() {
                                @Override
                                public void onOkClick() {
                                    isReview = false;
                                    settingData.setCurentConversation(0);
                                    prepareFirstQuestion();
                                    lnUserAvatar.setVisibility(View.GONE);
                                    lnReplayAndReStart.setVisibility(View.GONE);
                                    imgStartOrReview.setVisibility(View.VISIBLE);
                                    reAnswer(answerReview);
                                    sfvDisplay.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onCancelClick() {
                                    onReplayClick();
                                }
                            }).show(rootActivity.getSupportFragmentManager(), "");

                        }
                    }


                }
            });
            // Set before the adapter is attached, so rows are drawn in the finished state from the
            // start.
            answerAdapter.setFinishedTest(true);
            lvAnswer.setAdapter(answerAdapter);
            // Submitting is hidden only when the hide-service setting is "1" and the user has no
            // VIP level (below 1). In every other case it is shown.
            if (ShareUtils.getHideService(rootActivity).equalsIgnoreCase("1") && userModel.getVip() < 1) {
                imgSubmit.setVisibility(View.GONE);
            } else {
                imgSubmit.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * The answer being re-recorded. reAnswer sets it. The stop button and onFinishAnswer read it,
     * so it must be set before either of them runs.
     */
    AnswerModel currentAnwser;

    /**
     * The answer's question id must match one conversation, because the lookup result is
     * dereferenced. For part 2, the cue card and question text take the place of the video area
     * while recording.
     */
    void reAnswer(AnswerModel answerReview) {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_reanswer_ui).convertToJson(), rootActivity);

        imgStopRecord.setVisibility(View.VISIBLE);
        currentAnwser = answerReview;
        TestConversationModel question = getQuestionFromId(listSentence, answerReview);
        if (question.getTestComponent() == UrlHelper.OPTION_PART2) {
            lnCueCard.setVisibility(View.VISIBLE);
            tvContent.setText(question.getQuestionText());
            tvCueCard.setText(question.getCueCard());
            imgStartOrReview.setVisibility(View.GONE);
            rlDisplay.setVisibility(View.GONE);
        }

        startRecording(getQuestionFromId(listSentence, answerReview), answerReview);

    }

    void initEvent() {
        // With unsaved re-recordings, leaving goes through a save prompt. Otherwise the fragment
        // is popped, after a full-screen ad if restart was used. The handler returns false in both
        // cases.
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                if (isUpdated) {
                    showConfirmToSaveTest(TYPE_BACK_UPDATE);
                } else {
                    if (isShowFullTest)
                        rootActivity.showFullAds();
                    rootActivity.popBackStrack();
                }


                return false;
            }
        });

        View.OnClickListener clickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Stops the recorder without changing the answer model, so the earlier answer
                    // stays in place. For part 2 it restores the video area that reAnswer hid.
                    case R.id.imgStopRecord:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.reanswer_ui_click_close).convertToJson(),rootActivity);
                        stopRecording();
                        if (getQuestionFromId(listSentence, currentAnwser).getTestComponent() == UrlHelper.OPTION_PART2) {
                            rlDisplay.setVisibility(View.VISIBLE);
                            lnCueCard.setVisibility(View.GONE);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.imgSubmit:
                        // Does nothing when offline. When online, it pauses playback and opens the
                        // service-pack dialog, which reports back through orderCallBack. It
                        // refuses when an order already exists.
                        if (Utils.isOnline(rootActivity)) {

                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_create_order).convertToJson(),rootActivity);
                            if (!isSendOrder) {
                                if (isPlayingTest) {
                                    onPauseClick();
                                }
                                ChoseServicePackDialog.newInstant(testOption, listSentence, testModel.getServerId(), orderCallBack, getNeedSubmit(),null).show(rootActivity.getSupportFragmentManager(), "");
                            } else {
                                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToCreateOrder));
                            }

                        }
                        break;
                    case R.id.imgLeftAction:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_back).convertToJson(), rootActivity);
                        rootActivity.getOnBackPress().onBackPress();
                        break;
                    // Restarts playback from the first conversation and sets isShowFullTest, so
                    // leaving later shows a full-screen ad.
                    case R.id.imgRestartTest:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_refresh_video).convertToJson(), rootActivity);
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
                    case R.id.imgRePlay:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_resume_video).convertToJson(),rootActivity);
                        answerAdapter.stopCurrentAnswer();
                        onReplayClick();
                        break;
                    case R.id.imgPause:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_pause_video).convertToJson(), rootActivity);
                        onPauseClick();
                        break;
                    // Tapping either the video or the avatar only shows the pause button for a
                    // moment.
                    case R.id.lnUserAvatar:
                        showPauseButton();
                        break;
                    case R.id.sfvDisplay:
                        showPauseButton();
                        break;
                    case R.id.imgShare: {
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_share_test).convertToJson(), rootActivity);
                            ChooseShareMethodDialog shareDialog = ChooseShareMethodDialog.newInstance(new InteractChooseMethodDialog() {
                                @Override
                                public void onShareInIcorrect() {
                                    if (!isSharedTest) {
                                        if (isPlayingTest)
                                            onPauseClick();

                                        ShareDialog.newInstant(new InteractShareDialog() {
                                            @Override
                                            public void onShareSuccess() {
                                                isSharedTest = true;
                                                if (testModel != null) {
                                                    testModel.setIsShared(1);
                                                    rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(testModel);
                                                }
                                            }
                                        }, listSentence, testModel.getServerId(), getNeedSubmit(), new InteractShareAndOrderDialog() {
                                            @Override
                                            public void onShareOrOrder() {
                                                if (isUpdated)
                                                    updateTest();
                                            }
                                        }).show(rootActivity.getSupportFragmentManager(), "");
                                    } else {
                                        Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToShare));
                                    }
                                }

                                @Override
                                public void onShareInOtherApp() {
                                    shareLink();
                                }
                            });
                            shareDialog.setCancelable(true);
                            shareDialog.show(getChildFragmentManager(), "");
                        }

                    }
                    break;
                    case R.id.btnFinish:
                        // logFinishRecord stays null until the first startRecording, hence the
                        // check.
                        if (logFinishRecord != null) {
                            LogUtils.writeToFileLog(logFinishRecord.convertToJson(), rootActivity);
                        }
                        onFinishAnswer();
                        break;
                    case R.id.btnRepeat:
                        // For example, the first press makes the count 1 and replays the normal
                        // video. The second press makes it 2, and from then on the repeated video
                        // plays.
                        countOfRepeat++;
                        isRepeat = true;
                        if (countOfRepeat < 2)
                            playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        else
                            playVideo(listSentence.get(settingData.getCurentConversation()).getRepeatedVideo());
                        break;
                    case R.id.imgSave:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_save_test).convertToJson(), rootActivity);
                        // Saving is offered only when some answer was re-recorded. Otherwise a
                        // no-change toast is shown.
                        if (isUpdated) {

                            onPauseClick();
                            showConfirmToSaveTest(TYPE_UPDATE);

                        } else {
                            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.noChange));
                        }
                        break;
                    case R.id.imgStartOrReview:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_click_play_video).convertToJson(), rootActivity);
                        // Starts playback from the first conversation. From here, the video
                        // completion listeners drive the rest of the test.
                        isReview = true;
                        isPlayingTest = true;
                        settingData.setCurentConversation(0);
                        playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        answerAdapter.stopCurrentAnswer();
                        break;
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

        // sfHolder tracks the live surface and is null while none exists. playVideo and
        // prepareFirstQuestion attach the player to whatever holder is current at that moment.
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // A new surface normally loads the first question paused on its opening frame.
                // After a resume that found no surface, it replays the current video instead.
                sfHolder = surfaceHolder;

                if (!isResumingPlayer) {
                    prepareFirstQuestion();
                } else {

                    playVideo(settingData.getCurrentVideoPath());
                    isPlayingVideo = true;
                    isResumingPlayer = false;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                sfHolder = surfaceHolder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                sfHolder = null;
            }
        });
    }

    /**
     * Hides the replay and restart controls and resumes the audio if there is one, otherwise the
     * video.
     */
    void onReplayClick() {
        lnReplayAndReStart.setVisibility(View.GONE);
        resumeMedia(true);
        isPlayingTest = true;
    }

    void onPauseClick() {
        pauseMedia(true);
        isPlayingTest = false;
        imgPause.setVisibility(View.GONE);
        lnReplayAndReStart.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only while the test is playing, and hidden again after 1000 ms. Each tap schedules its
     * own hide.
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
     * Uploads every recorded answer as a multipart form on a background thread. Each field is
     * named by part, question id and round. For example, a part 1 question "12" with two answers
     * gives fields "part1[12][0]" and "part1[12][1]", with files "12_round_0.mp3" and
     * "12_round_1.mp3".
     */
    void shareTest() {
        rootActivity.showLoading();
        logApi12 = new LogApiModel(LogActionName.CALL_API + LogActionName.submit);
        logApi12.addData(LogActionName.URL, "https://app.example/api/v1/ielts-test/submit");
        logApi12.addData("test_id", testModel.getServerId() + "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                for (int i = 0; i < listSentence.size(); i++) {
                    TestConversationModel Testconversation = listSentence.get(i);
                    String part = "";
                    // Only conversations with at least one answer add parts. The part prefix
                    // depends on the question type.
                    if (Testconversation.getListAnswer() != null && Testconversation.getListAnswer().size() > 0) {
                        if (Testconversation.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
                            part = "introduce[" + Testconversation.getQuestionId() + "]";
                        }
                        if (Testconversation.getQuestionType() == UrlHelper.QUESTION_PART1) {
                            part = "part1[" + Testconversation.getQuestionId() + "]";
                        }
                        if (Testconversation.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            part = "part2[" + Testconversation.getQuestionId() + "]";
                        }
                        if (Testconversation.getQuestionType() == UrlHelper.QUESTION_PART3) {
                            part = "part3[" + Testconversation.getQuestionId() + "]";
                        }


                        for (int j = 0; j < Testconversation.getListAnswer().size(); j++) {
                            String field = part + "[" + j + "]";

                            // getNewFilePath maps the stored answer URL to a file path, and that
                            // file is what gets uploaded.
                            String path = Utils.getNewFilePath(Testconversation.getListAnswer().get(j).getAnswerUrl(), rootActivity);
                            File file = new File(path);

                            builder.addFormDataPart(field, Testconversation.getQuestionId() + "_round_" + j + ".mp3"
                                    , RequestBody.create(MEDIA_TYPE_MP3, file)).build();
                        }

                    }

                }
                // The test id goes in as a plain form field after all the audio parts.
                builder.addFormDataPart("test_id", testModel.getServerId() + "");
                MultipartBody requestBody = builder.build();
                // The wrapper only reports progress to the log.
                RequestBody finalBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(long progress) {
                        Log.e("__progress", "_____" + progress);
                    }
                });
                ConnectUtils.connectApiWithHeader(finalBody, "https://app.example/api/v1/ielts-test/submit", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Runs on OkHttp's thread, so hiding the loading view is posted to the UI
                        // thread. The failure is written to the API log.
                        Log.e("fail", "___fail ");
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                            }
                        });
                        e.printStackTrace();
                        logApi12.setStatus(LogActionName.FAIL);
                        logApi12.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        rootActivity.hideLoading();
                        // The body can be read only once, so the text is kept for both the toast
                        // and the log.
                        String dataString = response.body().string();
                        logApi12.addData(LogActionName.RESPONSE, dataString);
                        Log.e("fail", "___Succes " + dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(rootActivity, dataString, Toast.LENGTH_LONG).show();
                                logApi12.setMessage(dataString);
                                LogUtils.writeToFileLog(logApi12.convertToJson(), rootActivity);
                            }
                        });


                    }
                }, ShareUtils.getAuthorization(rootActivity));


            }
        }).start();


    }

    /**
     * Advances to the next conversation and plays it. Past the last one, it resets to a fresh,
     * paused first question with the start button shown, ready for another playthrough.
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
     * Replays the current question after an answer round. true selects the repeated video. An
     * index past the end does nothing.
     */
    void playQuestionAgain(Boolean repeated) {
        if (settingData.getCurentConversation() < listSentence.size()) {
            if (!repeated)
                playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
            else
                playVideo(listSentence.get(settingData.getCurentConversation()).getRepeatedVideo());
        }
    }

    /**
     * Stores the path in settingData so onResume and surfaceCreated can replay it, then swaps in a
     * new player for the saved local copy. The old player is stopped and released first. A prepare
     * failure is caught and start is still called. Listeners are attached again because each call
     * creates a new player.
     */
    void playVideo(String path) {
        try {
            settingData.setCurrentVideoPath(path);
            Log.e("path ", "file path " + path);
            String newPath = TestConversationModel.getPlaySavedVideoUrl(path, rootActivity);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(newPath));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;
            setMediaPlayEvent(mediaPlayer);
            LogApiModel logPlayer = new LogApiModel(LogActionName.local_test_detail_video_start);
            logPlayer.addData("file_path", path);
            // The index can equal the list size after advancing past the end, so question details
            // are logged only when it is in range.
            if (settingData.getCurentConversation() < listSentence.size()) {
                TestConversationModel conversation = listSentence.get(settingData.getCurentConversation());
                logPlayer.addData("question_id", conversation.getQuestionId());
                logPlayer.addData("file_url", conversation.getVideoUrl());
                logPlayer.addData("repeat_file_url", conversation.getRepeatedVideo());
            }

            LogUtils.writeToFileLog(logPlayer.convertToJson(), rootActivity);
            Log.e("index", "_____path " + newPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a player for the first conversation the same way playVideo does, but pauses right
     * after start so the first frame shows without playback. It leaves isPlayingVideo false, so
     * onResume will not start it, and it does not update the stored video path.
     */
    void prepareFirstQuestion() {
        try {

            settingData.setCurentConversation(0);
            String firstQuestion = listSentence.get(settingData.getCurentConversation()).getVideoUrl();

            Log.e("path ", "file path " + firstQuestion);
            firstQuestion.substring(firstQuestion.lastIndexOf('/') + 1);
            String newPath = TestConversationModel.getPlaySavedVideoUrl(firstQuestion, rootActivity);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(newPath));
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
            Log.e("index", "_____path " + newPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the error listener. Because onError returns false, MediaPlayer then calls the
     * completion listener, and this flag makes that one call skip the advance logic.
     */
    Boolean isMediaError = false;
    Boolean isPlayingAudio = false, isPlayingVideo = false;

    /**
     * Completion of each question video drives the test forward. The type of the current
     * conversation picks the next step.
     */
    void setMediaPlayEvent(MediaPlayer player) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.e("index", "_____Err   what " + i + "__ extra " + i1);
                isMediaError = true;
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlayingVideo = false;
                if (isMediaError) {
                    isMediaError = false;
                    return;
                }
                if (settingData.getCurentConversation() < listSentence.size()) {
                    TestConversationModel conversation = listSentence.get(settingData.getCurentConversation());
                    switch (conversation.getType()) {
                        // Intro clips have no answer, so playback moves straight to the next
                        // conversation.
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                            settingData.increaseCurrConversation();
                            if (settingData.getCurentConversation() < listSentence.size()) {
                                playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                            }
                            break;
                        case UrlHelper.SENTENCE_QUESTION:
                            // For part 2 the cue card replaces the answer list, and playback moves
                            // to the next clip. That clip's completion, of type
                            // SENTENCE_END_OF_TAKE_NOTE, plays the recorded answer.
                            if (conversation.getQuestionType() == UrlHelper.QUESTION_PART2) {
                                lvAnswer.setVisibility(View.GONE);
                                lnCueCard.setVisibility(View.VISIBLE);
                                tvCueCard.setText(conversation.getCueCard());
                                tvContent.setText(conversation.getQuestionText());
                                playNextQuestion();
                            } else {
                                playAnswer(listSentence.get(settingData.getCurentConversation()));
                            }

                            break;
                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                            playAnswer(listSentence.get(settingData.getCurentConversation()));
                            break;
                        // Last clip: the start button returns so the test can be played again.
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
     * Plays the answer round selected by countForPlayAnswer. The number of recorded answers sets
     * the sequence. With one answer, it plays and the test moves on. With three: answer 0, then
     * the question video again; answer 1, then the repeated video; answer 2, then the counter
     * resets and the next question plays. Only one branch runs per call, because the counter
     * changes only inside completion callbacks.
     */
    void playAnswer(TestConversationModel testConversation) {
        String audioPath = Utils.getNewFilePath(testConversation.getListAnswer().get(settingData.getCountForPlayAnswer()).getAnswerUrl(), rootActivity);
        lnUserAvatar.setVisibility(View.VISIBLE);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_audio_start).convertToJson(),rootActivity);
        switch (testConversation.getListAnswer().size()) {
            case 1:
                playAudio(audioPath, new InteractMedia() {
                    @Override
                    public void onComplete() {
                        // After the part 2 answer, the cue card gives way to the answer list
                        // again.
                        if (testConversation.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
                            lnCueCard.setVisibility(View.GONE);
                            lvAnswer.setVisibility(View.VISIBLE);
                        }
                        playNextQuestion();
                    }

                });
                break;
            // Two answers: the question replays once between them, and the counter resets to 0
            // after the second.
            case 2:
                if (settingData.getCountForPlayAnswer() == 0) {
                    playAudio(audioPath, new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }

                    });
                }
                if (settingData.getCountForPlayAnswer() == 1) {
                    playAudio(audioPath, new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.setCountForPlayAnswer(0);
                            playNextQuestion();
                        }

                    });
                }
                break;
            case 3:
                if (settingData.getCountForPlayAnswer() == 0) {
                    playAudio(audioPath, new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }

                    });
                }
                if (settingData.getCountForPlayAnswer() == 1) {
                    playAudio(audioPath, new InteractMedia() {
                        @Override
                        public void onComplete() {
                            settingData.increaseCountForPlayAnswer();
                            playQuestionAgain(true);
                        }

                    });
                }
                if (settingData.getCountForPlayAnswer() == 2) {
                    playAudio(audioPath, new InteractMedia() {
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
     * Replaces any earlier audio player and prepares the new one synchronously. If setup throws,
     * the exception is only printed, no completion callback runs and the test does not advance.
     */
    void playAudio(String audioPath, InteractMedia changeQuestioncallBack) {
        try {
            Log.e("audioPath", "audio " + audioPath);
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
                audioPlayer.release();
            }
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(rootActivity, Uri.parse(audioPath));
            audioPlayer.prepare();
            audioPlayer.start();
            isPlayingAudio = true;
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The player is released and the field cleared, so resumeMedia and onResume
                    // fall back to the video player.
                    mediaPlayer.release();
                    audioPlayer = null;
                    lnUserAvatar.setVisibility(View.GONE);
                    isPlayingAudio = false;
                    changeQuestioncallBack.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the recording and points the current answer at the buffer file, along with its
     * formatted duration and its length in seconds. The answer is flagged updated. The
     * re-serialised test is kept only in testModel; the database is written later by updateTest.
     * This runs from the finish button or when the time limit is reached.
     */
    void onFinishAnswer() {
        stopRecording();
        currentAnwser.setAnswerUrl(currentRecordFile);
        currentAnwser.setDuration(duration);
        currentAnwser.setTimeDuration(timeDuration);
        currentAnwser.setUpdated(true);
        isUpdated = true;
        answerAdapter.notifyDataSetChanged();
        testModel.setContent(TestModel.getJsonStringFromList(listSentence, testModel.getServerId()) );
        // For part 2, restores the video area and list that reAnswer and playback replaced with
        // the cue card.
        TestConversationModel model = getQuestionFromId(listSentence, currentAnwser);
        if (model.getQuestionType() == UrlHelper.QUESTION_PART2) {
            rlDisplay.setVisibility(View.VISIBLE);
            lvAnswer.setVisibility(View.VISIBLE);
            lnCueCard.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Which parts the test covers. onCreateView sets it from the test type, and it is passed to
     * the order dialog.
     */
    int testOption = UrlHelper.OPTION_FULL;
    /**
     * Recording limit in seconds, since the duration thread counts one step per second.
     */
    int limitTime = 0;

    /**
     * Parses topics for the parts in testOption. PART1 gives introduce and part1 topics, PART2
     * gives part2, PART3 gives part3, PART2AND3 gives part2 and part3, and FULL gives all of them.
     * A missing key throws a JSONException, which is caught, leaving only the topics added before
     * it.
     */
    void initDataFromJsonNew(JSONObject jsonResult) {

        try {
            JSONObject dataObj = jsonResult.getJSONObject("data");
            String linkHead = dataObj.getString("domain_name");

            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL) {

                JSONObject introduceObj = dataObj.getJSONObject("introduce");
                TopicModel introduceTopic = new TopicModel();
                introduceTopic.getDataFromJson(introduceObj, linkHead, rootActivity);
                listTopic.add(introduceTopic);
                JSONArray part1Array = dataObj.getJSONArray("part1");

                for (int i = 0; i < part1Array.length(); i++) {
                    JSONObject part1Obj = part1Array.getJSONObject(i);
                    TopicModel topic = new TopicModel();
                    topic.getDataFromJson(part1Obj, linkHead, rootActivity);
                    listTopic.add(topic);
                }
            }
            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part2Obj = dataObj.getJSONObject("part2");
                TopicModel topic = new TopicModel();
                topic.getDataFromJson(part2Obj, linkHead, rootActivity);
                // The part 2 topic's intro video is built from the domain and a stored path rather
                // than read from its JSON.
                topic.setIntroduceLink(linkHead + ShareUtils.getIntroducePart2(rootActivity));
                topic.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(topic);

            }

            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part3Obj = dataObj.getJSONObject("part3");
                TopicModel topic = new TopicModel();
                topic.getDataPart3FromJson(part3Obj, linkHead, testOption, rootActivity);
                topic.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(topic);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expands each topic into conversations in play order: the intro, one per question, then an
     * end-of-take-note clip for part 2 or an end-of-test clip for part 3. Each linked file is
     * queued for download. Repeat videos are queued only when non-empty.
     */
    void initListOfTestConversation() {
        for (int i = 0; i < listTopic.size(); i++) {

            listSentence.add(listTopic.get(i).getTestConversation(i));
            listAllFile.add(new FileModel(listTopic.get(i).getIntroduceLink()));
            for (int j = 0; j < listTopic.get(i).getListQuestion().size(); j++) {
                QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                listAllFile.add(new FileModel(question.getVideoUrl()));
                if (question.getRepeatVideoUrl() != null && !question.getRepeatVideoUrl().equalsIgnoreCase("")) {
                    listAllFile.add(new FileModel(question.getRepeatVideoUrl()));
                }
                listSentence.add(question.getTestConversation(i, j));
            }
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                QuestionModel question = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(question.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
                listAllFile.add(new FileModel(listTopic.get(i).getEndOfTakeNote()));
            }

            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART3) {
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));
                listAllFile.add(new FileModel(listTopic.get(i).getEndOfTest()));
            }


        }
    }

    /**
     * The two kinds of save confirmation in showConfirmToSaveTest: the save button and a back press.
     */
    final int TYPE_UPDATE = 4, TYPE_BACK_UPDATE = 5;


    /**
     * Moves each updated answer from the buffer into the test's folder. The source is deleted and
     * the answer repointed only when the copy exists with the same length. An answer whose copy
     * fails stays updated and in the buffer. The test is then serialised and written to the
     * database, and isUpdated is cleared.
     */
    void updateTest() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel model = listSentence.get(i);
            for (int j = 0; j < model.getListAnswer().size(); j++) {
                AnswerModel currentAnswer = model.getListAnswer().get(j);
                String path = Utils.getNewFilePath(currentAnswer.getAnswerUrl(), rootActivity);
                if (currentAnswer.getUpdated()) {
                    File fromFile = new File(path);
                    if (fromFile.exists()) {
                        // For example, with server id 42, ".../buffer/audio/a.3gp" becomes
                        // ".../test_answers/test_42/a.3gp".
                        String toPath = path.replaceAll("buffer/audio", "test_answers/test_" + testModel.getServerId());

                        String saveAudioForder = TestConversationModel.getSaveAudioForder(rootActivity);
                        saveAudioForder = saveAudioForder + "test_" + testModel.getServerId();
                        File forderTest = new File(saveAudioForder);
                        if (!forderTest.exists())
                            forderTest.mkdirs();
                        File toFile = new File(toPath);
                        // Any file already at the target is removed before the copy, so the length
                        // check compares against the new copy only.
                        if (toFile.exists()) {
                            toFile.delete();
                        }
                        coppyFile(path, toPath);

                        if (toFile.exists() && toFile.length() == fromFile.length()) {
                            fromFile.delete();

                            currentAnswer.setAnswerUrl(toPath);
                            currentAnswer.setUpdated(false);
                        }

                    }

                }

            }
        }

        testModel.setContent(TestModel.getJsonStringFromList(listSentence, testModel.getServerId()) );

        rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(testModel);
        isUpdated = false;
    }

    /**
     * Sends only conversations that have at least one updated answer, along with the total answer
     * time in seconds across the whole test. On success, it moves files the same way as updateTest
     * but uses the stored answer URL directly as the path. It writes the database only if the
     * database file exists.
     */
    void updateTestToServer() {

        List<TestConversationModel> listSentenceUpdate = new ArrayList<>();

        int duration = 0;

        // get total duration
        for (int i = 0; i < listSentence.size(); i++) {
            for (int j = 0; j < listSentence.get(i).getListAnswer().size(); j++) {
                duration += listSentence.get(i).getListAnswer().get(j).getTimeDuration();
            }
        }

        Log.e("duration", duration + "");

        // get list need update
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel model = listSentence.get(i);
            for (int j = 0; j < model.getListAnswer().size(); j++) {
                if (model.getListAnswer().get(j).getUpdated()) {
                    // break keeps a conversation from being added twice when several of its
                    // answers were updated.
                    listSentenceUpdate.add(listSentence.get(i));
                    break;
                }
            }
        }

        InteractTestDataPre testInteract = new InteractTestDataPre() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSubmitSucess() {

                // processing update

                for (int i = 0; i < listSentenceUpdate.size(); i++) {
                    TestConversationModel model = listSentenceUpdate.get(i);
                    for (int j = 0; j < model.getListAnswer().size(); j++) {
                        AnswerModel currentAnswer = model.getListAnswer().get(j);
                        if (currentAnswer.getUpdated()) {
                            File fromFile = new File(currentAnswer.getAnswerUrl());
                            if (fromFile.exists()) {
                                String toPath = currentAnswer.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testModel.getServerId());

                                String saveAudioForder = TestConversationModel.getSaveAudioForder(rootActivity);
                                saveAudioForder = saveAudioForder + "test_" + testModel.getServerId();
                                File forderTest = new File(saveAudioForder);
                                if (!forderTest.exists())
                                    forderTest.mkdirs();


                                File toFile = new File(toPath);
                                if (toFile.exists()) {
                                    toFile.delete();
                                }
                                coppyFile(currentAnswer.getAnswerUrl(), toPath);
                                Log.e("hao", "copy truoc " + currentAnswer.getAnswerUrl());
                                Log.e("hao", "copy sau " + toPath);

                                if (toFile.exists() && toFile.length() == fromFile.length()) {
                                    fromFile.delete();

                                    currentAnswer.setAnswerUrl(toPath);
                                    currentAnswer.setUpdated(false);
                                }

                            }

                        }

                    }

                }

                testModel.setContent(TestModel.getJsonStringFromList(listSentence, testModel.getServerId()) );
                String fullDbName = Utils.getPathOfDB(UrlHelper.DB_NAME_V2, rootActivity);
                File dbFile = new File(fullDbName);
                if (dbFile.exists())
                    rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(testModel);

                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestSuccess));
                isUpdated = false;
            }

            @Override
            public void onSubmitFail() {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.updateTestFail));

            }
        };

        TestDataPre.updateTestToSever((int) testModel.getId(), listSentenceUpdate, rootActivity, testInteract, duration);
    }

    /**
     * Copies the file in 1 KB chunks. try-with-resources closes both streams. Errors are only
     * printed, so callers confirm the copy by comparing file lengths.
     */
    void coppyFile(String fromFilePath, String toFilePath) {
        try {
            File fromFile = new File(fromFilePath);
            try (FileInputStream in = new FileInputStream(fromFile);
                 OutputStream out = new FileOutputStream(toFilePath)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK saves; in the back case it also leaves after a full-screen ad. Cancel in the back case
     * discards re-recordings by clearing the buffer folder, then leaves. Cancel on the save button
     * does nothing.
     */
    void showConfirmToSaveTest(int type) {
        String mss = "";
        switch (type) {
            case TYPE_BACK_UPDATE:
                mss = rootActivity.getString(R.string.confirmSaveChangeForBack);
                break;
            case TYPE_UPDATE:
                mss = rootActivity.getString(R.string.confirmSaveChange);
                break;
        }
        ConfirmSaveDialog.NewInstanst(mss, new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                switch (type) {
                    case TYPE_UPDATE:
                        updateTest();
                        break;
                    case TYPE_BACK_UPDATE:
                        updateTest();
                        rootActivity.showFullAds();
                        rootActivity.popBackStrack();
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
     * Elapsed recording time formatted for display; timeDuration holds the same time in whole
     * seconds.
     */
    String duration;
    MyThread updateDurationThread;
    int timeDuration = 0;
    /**
     * Seconds left in the note-taking countdown, decremented by startTakeNoteTime.
     */
    int takeNoteTime = 60;
    Boolean isPauseUpdateThread = false;

    /**
     * The one-element array lets the runnable check the stop flag of a thread that is created
     * after it. Each pass shows the time, sleeps a second and counts up. For example, with
     * limitTime 3 it shows 0, 1, 2 and then calls onFinishAnswer on the handler. The loop rereads
     * limitTime on every pass, so the limit startRecording sets right after start applies. A
     * stopped thread skips the finish.
     */
    void startUpdateDUrationThread() {
        isPauseUpdateThread = false;
        limitTime = UrlHelper.PART1_LIMIT_TIME;
        final MyThread[] thisThread = new MyThread[1];
        updateDurationThread = new MyThread(new Runnable() {
            @Override
            public void run() {

                timeDuration = 0;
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
                if (!thisThread[0].getStop()) {
                    if (timeDuration == limitTime)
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
     * Shows the remaining seconds once per second until zero. It then plays the next conversation,
     * if one exists, on the UI thread.
     */
    void startTakeNoteTime() {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_start_take_note).convertToJson(),rootActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (takeNoteTime > 0) {
                    // Copied into a final local so the posted runnable shows this second's value,
                    // not a later one.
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
                        if (settingData.getCurentConversation() + 1 < listSentence.size()) {
                            settingData.increaseCurrConversation();
                            playVideo(listSentence.get(settingData.getCurentConversation()).getVideoUrl());
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.local_test_detail_end_take_note).convertToJson(),rootActivity);
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * Wraps the active MediaRecorder. The recorder is null when nothing is recording, which
     * stopRecording checks.
     */
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();

    Boolean isRecording = false;

    String currentRecordFile;

    LogApiModel logFinishRecord;

    /**
     * Starts the timer, then picks the limit by question type. The output path is the answer's
     * saved path with the test folder swapped for the buffer folder, so the old answer stays
     * untouched until it is saved. For example, ".../test_answers/test_42/a.3gp" records to
     * ".../buffer/audio/a.3gp". If prepare fails, the recorder is released and the timer stopped.
     */
    private void startRecording(TestConversationModel conversation, AnswerModel answerModel) {
        startUpdateDUrationThread();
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

        LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_emulator_show_record_answer).convertToJson(),rootActivity);

        logFinishRecord = new LogApiModel(LogActionName.reanswer_ui_click_finish);

        currentRecordFile = Utils.getNewFilePath(answerModel.getAnswerUrl(), rootActivity);
        currentRecordFile = currentRecordFile.replace("test_answers/test_" + testModel.getServerId(), "buffer/audio");
        MediaRecorder rec = new MediaRecorder();
        rec.reset();
        mRecorder.setMediaRecorder(rec);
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
     * Can be called when idle: the timer is flagged to stop, and the recorder is touched only if
     * it exists. MediaRecorder.stop throws a RuntimeException when no audio was captured, so that
     * case is caught before reset and release.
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
                audioPlayer = null;
            }
            rootActivity.setOnBackPress(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first conversation whose question id matches, ignoring case, or null when none
     * does.
     */
    TestConversationModel getQuestionFromId(List<TestConversationModel> listSentence, AnswerModel answerDetail) {
        TestConversationModel model = null;
        for (int i = 0; i < listSentence.size(); i++) {
            if (listSentence.get(i).getQuestionId().equalsIgnoreCase(answerDetail.getQuestionId())) {
                return listSentence.get(i);
            }
        }
        return model;
    }

    /**
     * Fetches the share link once and caches it. The response must have status "success" with the
     * link in "data"; otherwise a failure toast is shown.
     */
    public void shareLink() {
        if (linkShare.equalsIgnoreCase("")) {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("test_id", testModel.getServerId() + "");
            ConnectUtils.connectApiWithHeader(formBody.build(), "https://app.example/api/v1/ielts-test/share-social-web", new Callback() {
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
                    String dataString = response.body().string();
                    Log.e("fail", "___share sucess " + dataString);
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootActivity.hideLoading();
                                JSONObject jsonResult = new JSONObject(dataString);
                                String stats = jsonResult.getString("status");
                                if (stats.equalsIgnoreCase("success")) {
                                    linkShare = jsonResult.getString("data");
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
     * Sends the link as plain text through the system app chooser.
     */
    public void showShareOtherApp(String linkShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkShare);
        // Any result comes back to the host activity under request code REQUEST_SHARING.
        rootActivity.startActivityForResult(Intent.createChooser(sendIntent, "Apps"), UrlHelper.REQUEST_SHARING);

    }

    /**
     * True only while the test is neither shared nor ordered. Both dialogs receive it.
     */
    boolean getNeedSubmit() {
        return !isSharedTest && !isSendOrder;
    }

    /**
     * After a successful order, re-answering and re-ordering are blocked. Status 1 is written to
     * the database, and newInstant reads it as ordered the next time the test is opened.
     */
    InteractOrderDialog orderCallBack = new InteractOrderDialog() {
        @Override
        public void onOrderSucess() {
            isSendOrder = true;
            Utils.showShortToast(rootActivity, rootActivity.getString(R.string.orderSucess));
            if (testModel != null) {
                testModel.setStatus(1);
                rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(testModel);
            }

        }
    };

    /**
     * Content type for each audio part in shareTest's upload.
     */
    MediaType MEDIA_TYPE_MP3 = MediaType.parse("audio/mp3");
}

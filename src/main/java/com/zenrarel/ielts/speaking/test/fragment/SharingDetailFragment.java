/*
 * Shows one shared speaking-test recording: it fetches the sharing and its test script, downloads
 * the needed videos and answer audio, then replays the test as a question video followed by the
 * sharer's recorded answers. loadShareData builds listTopic, then listSentence (the ordered
 * playback script) and listAllFile (the download queue), and hands the queue to downloadData.
 * Playback is event-driven: each MediaPlayer completion calls setMediaPlayEvent's listener, which
 * picks the next step through playAnswer, playQuestionAgain, playNextQuestion or
 * resetAfterFinished. The static setting object holds the current script index and answer counter
 * that all these steps read and advance. Like, rate, comment and expert-correction actions call
 * the server and update the header counts locally.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.zenrarel.ielts.speaking.test.dialog.DailyMissionDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogListMainComment;
import com.zenrarel.ielts.speaking.test.dialog.DialogResponse;
import com.zenrarel.ielts.speaking.test.dialog.FullMessageAndEditDialog;
import com.zenrarel.ielts.speaking.test.dialog.FullMessageDialog;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractEditComment;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.QuestionModel;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.model.TestSettingModel;
import com.zenrarel.ielts.speaking.test.model.TopicModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.DownloadFileThread;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFlat2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a HomeActivity host, because onAttach casts the context to it and almost every step calls
 * its loading, banner, dialog and back-press helpers.
 */
public class SharingDetailFragment extends Fragment {
    HomeActivity rootActivity;
    SharingModel sharing;
    /**
     * Server id of the sharing, set by newInstant and used in the load request, log events and the
     * comment dialog opened from btnComment.
     */
    int sharingId;
    ImageView imgBack;
    LinearLayout lnLoading;
    LinearLayout lnNodata;
    TextView tvNodata;
    ImageView imgRePlay, imgReStart;
    ImageView imgStartOrReview, imgLike, imgComment, imgRate;
    ImageView imgPause;
    LinearLayout lnReplayAndReStart;
    ImageView imgCountry;
    CircleImageView imgSharingAvatar;
    TextView tvUserName;
    TextView tvTime;
    TextView tvNumOfLike;
    TextView tvNumOfRate;
    TextView tvNumOfComment;
    TextView tvMessage;

    ImageView imgMenu;
    LinearLayout lnCueCard, lnProgress;
    LinearLayout lnRecording;
    CircleImageView imgAvatar;
    TextView tvCountDown;
    TextView tvContent;
    TextView tvCueCard;

    TextView tvProgress;
    TextView tvDuration;
    RelativeLayout rlDisplay;
    SurfaceHolder sfHolder;
    ButtonFlat btnTryAgain;
    LinearLayout lnError;
    TextView tvReadMore;
    SurfaceView sfvDisplay;
    TextView tvCenterPoin;
    String duration;
    LinearLayout lnRunInBackground;
    LinearLayout lnUserAvatar;
    LinearLayout lnBackGround;
    ButtonFlat btnRunInBackGround;
    TextView tvScore;
    LinearLayout lnRate;
    EditText edtRating;
    ButtonFlat btnCancel;
    ButtonFlat btnSubmit;
    ButtonFlat2 btncomment, btnLike, btnRate;
    LinearLayout lnAction;

    //response
    JSONObject responseJson;
    /**
     * Opens the expert-correction response; loadShareData hides it when the loaded sharing carries
     * no "order_detail.response" object.
     */
    TextView tvCorrection;


    TestModel currentTest;

    /**
     * Static, so every instance shares one conversation index, answer counter and current video
     * path; onCreateView resets the first two to 0 before a new load.
     */
    static TestSettingModel setting = new TestSettingModel();

    AnswerModel currentAnwser;
    TestAnswerAdapter_new answerAdapter;

    /**
     * Whether the current user likes this sharing; set from "has_like" on load and flipped by
     * likeTest after each successful request.
     */
    Boolean isLiked = false;
    Boolean isRate = false;
    /**
     * The current user's own rating, 0.0 until loaded or submitted; updateRate uses it to replace
     * an earlier vote in the average instead of adding a new one.
     */
    Double grade = 0.0;
    boolean isRepeat = false;

    boolean isFinishTest = false;

    boolean isPlayingTest = false;

    /**
     * Player for question videos; it is replaced on each playVideo or prepareFirstQuestion call
     * and draws into sfHolder.
     */
    MediaPlayer mediaPlayer;
    /**
     * Player for answer audio; it is non-null only while an answer is playing or paused, because
     * its completion listener releases it and sets it to null.
     */
    MediaPlayer audioPlayer;
    /**
     * The two playing flags are set on start and cleared on pause or completion, but onPause
     * leaves them alone, so onResume can tell which player to restart.
     */
    boolean isPlayingAudio;
    boolean isPlayingVideo;

    /**
     * True while the rating panel is open; the back-press handler closes the panel instead of
     * leaving the screen while it is set.
     */
    boolean isShowingRating = false;
    LoadingDataDialog loadingData;
    boolean isReAnswer = false;

    int countOfRepeat = 0;
    String currentRecordFile;
    /**
     * Test option from the loaded test; it decides which parts initDataFromJsonNew reads and which
     * experience action code resetAfterFinished sends.
     */
    int testOption = UrlHelper.OPTION_FULL;
    int limitTime = 0;
    MyThread updateDurationThread;
    Boolean isPauseUpdateThread = false;

    /**
     * Topics in play order, filled once by initDataFromJsonNew and expanded into listSentence by
     * initListOfTestConversation.
     */
    List<TopicModel> listTopic = new ArrayList<>();
    /**
     * Download queue handed to DownloadFileThread; it holds topic introduce links first, then
     * whichever video and answer files initListFile finds missing.
     */
    List<FileModel> listAllFile = new ArrayList<>();
    List<AnswerModel> listAnswer = new ArrayList<>();
    /**
     * Ordered playback script; the setting's conversation index points into it and every playback
     * step bounds-checks that index against its size.
     */
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();

    /**
     * Created by downloadData; btnTryAgain asks it to reload and onDetach stops it.
     */
    DownloadFileThread downloadThread;
    /**
     * Set by onResume when a video should resume but no surface exists yet, so surfaceCreated
     * replays setting's current video path once the surface arrives.
     */
    Boolean isResumingPlayer = false;
    /**
     * Set when playback reaches a file that is not on disk yet; the download-finish handler then
     * re-prepares the current question instead of only the first one.
     */
    boolean isWaitForLoading = false;
    /**
     * Set when the user starts playback before all downloads finish; it stops the finish handler
     * from jumping back to the first question and hides download errors that happen while not
     * waiting.
     */
    boolean isRunInBackground = false;
    /**
     * Once the test was played, a comment or correction was opened, or both, leaving through back
     * press shows a full-screen ad.
     */
    boolean isShowFullAds = false;

    UserModel currentUser = new UserModel();
    /**
     * Main-thread handler used to hide the pause button after a delay.
     */
    Handler h = new Handler();

    /**
     * These request logs are kept in fields so the asynchronous callbacks can add status and
     * response to the same entry before writing it.
     */
    LogApiModel logApi17;
    LogApiModel logApi73;
    /**
     * Log entry for the file currently downloading; it is written only when the next file index is
     * reported.
     */
    LogApiModel logDownloadFileComplete;

    Boolean isRecordAgain = false;
    int currentPart = -1;

    /**
     * isHaveFailDownload records a failed download until playback next reaches a missing file,
     * which then shows the error panel and clears it.
     */
    Boolean isHaveFailDownload = false, isReloadDataSucess = false;
    /**
     * Highest file index seen in progress reports, used to detect when the download moves on to
     * the next file.
     */
    int oldfile = 0;
    /**
     * Ensures the "start now" option and its log event appear at most once per load.
     */
    Boolean isSentLogRunInBackGround = false;

    int timeDuration = 0;
    /**
     * Seconds counted down by startTakeNoteTime; the thread decrements this field itself, so after
     * a full run it holds 0.
     */
    int takeNoteTime = 60;
    //record video
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();
    LogApiModel logApi28;
    LogApiModel logApi31;
    Boolean isRecording = false;

    /**
     * Factory for the screen; the id is stored in a plain field and read later by onCreateView,
     * the load request and the log events.
     */
    public static SharingDetailFragment newInstant(int sharingId) {
        SharingDetailFragment fragment = new SharingDetailFragment();
        fragment.sharingId = sharingId;

        return fragment;
    }

    /**
     * Keeps the host as HomeActivity; a host of any other type makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    /**
     * Pauses both players when the fragment leaves the foreground but keeps the playing flags,
     * which onResume reads to pick what to restart; failures from a player in a bad state are only
     * printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.e("media ", "__onpause");
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Audio takes priority: a paused answer continues from where it stopped. A video is replayed
     * through playVideo from setting's stored path, which builds a new player; if the surface is
     * not ready yet the replay is deferred to surfaceCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("media ", "__onResume");
            if (audioPlayer != null && isPlayingAudio) {
                audioPlayer.start();
            } else if (mediaPlayer != null && isPlayingVideo) {
                if (sfHolder != null) {
                    playVideo(setting.getCurrentVideoPath());
                } else {
                    isResumingPlayer = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: the shared counters are reset before loading, and initView must bind the
     * views before loadShareData and initEvent use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing_detail, container, false);
        HomeActivity.sendFirebaseLog("SHOW_SHARE_DETAIL", "" + sharingId);
        rootActivity.lockSwipeMenu();
        rootActivity.showBanner();
        currentUser.getDataFromShare(rootActivity);
        setting.setCurentConversation(0);
        setting.setCountForPlayAnswer(0);
        rootActivity.keepScreenOn();
        initView(view);
        loadShareData();
        initEvent();

        //logAction
        LogApiModel logAction = new LogApiModel(LogActionName.show_sharing_detail);
        JSONObject data = new JSONObject();
        try {
            data.put("sharing_id", "" + sharingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logAction.setData(data);
        LogUtils.writeToFileLog(logAction.convertToJson(), rootActivity);
        return view;
    }

    void initView(View view) {
        rlDisplay = (RelativeLayout) view.findViewById(R.id.rlDisplay);
        // Sizes the video area from the screen width times UrlHelper.VIDIO_RATIO, so the display
        // keeps a fixed aspect ratio on any device width.
        rlDisplay.getLayoutParams().height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);
        lnRunInBackground = (LinearLayout) view.findViewById(R.id.lnRunInBackground);
        lnBackGround = (LinearLayout) view.findViewById(R.id.lnBackGround);


        lnLoading = (LinearLayout) view.findViewById(R.id.lnLoadingData);
        lnNodata = (LinearLayout) view.findViewById(R.id.lnNodata);
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        lnError = (LinearLayout) view.findViewById(R.id.lnError);
        btnTryAgain = (ButtonFlat) view.findViewById(R.id.btnTryAgain);
        btnRunInBackGround = (ButtonFlat) view.findViewById(R.id.btnRuninBackground);

        imgBack = (ImageView) view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.sharingDetail));
        imgRePlay = (ImageView) view.findViewById(R.id.imgRePlay);
        imgReStart = (ImageView) view.findViewById(R.id.imgRestartTest);
        imgPause = (ImageView) view.findViewById(R.id.imgPause);
        imgSharingAvatar = (CircleImageView) view.findViewById(R.id.imgSharingAvatar);
        imgCountry = (ImageView) view.findViewById(R.id.imgCountry);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        lnReplayAndReStart = (LinearLayout) view.findViewById(R.id.lnReplayAndRestart);
        tvCorrection = (TextView) view.findViewById(R.id.tvCorrection);
        tvNumOfComment = (TextView) view.findViewById(R.id.tvNumOfComment);
        tvNumOfLike = (TextView) view.findViewById(R.id.tvNumOfLike);
        tvNumOfRate = (TextView) view.findViewById(R.id.tvNumOfRate);

        tvCueCard = (TextView) view.findViewById(R.id.tvCueCard);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        sfvDisplay = (SurfaceView) view.findViewById(R.id.sfvDisplay);
        tvDuration = (TextView) view.findViewById(R.id.tvDucration);
        tvCenterPoin = (TextView) view.findViewById(R.id.tvCenterPoint);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvScore = (TextView) view.findViewById(R.id.tvScore);
        lnProgress = (LinearLayout) view.findViewById(R.id.lnProgress);
        lnUserAvatar = (LinearLayout) view.findViewById(R.id.lnUserAvatar);

        lnCueCard = (LinearLayout) view.findViewById(R.id.lnCueCard);
        tvCountDown = (TextView) view.findViewById(R.id.tvCountDown);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        imgStartOrReview = (ImageView) view.findViewById(R.id.imgStartOrReview);
        imgAvatar = (CircleImageView) view.findViewById(R.id.imgAvatar);
        lnAction = (LinearLayout) view.findViewById(R.id.lnAction);
        lnRate = (LinearLayout) view.findViewById(R.id.lnRating);

        btncomment = (ButtonFlat2) view.findViewById(R.id.btnComment);
        btnLike = (ButtonFlat2) view.findViewById(R.id.btnLike);
        btnRate = (ButtonFlat2) view.findViewById(R.id.btnRate);
        btncomment.setStyle(0);
        btnLike.setStyle(0);
        btnRate.setStyle(0);

        btnSubmit = (ButtonFlat) view.findViewById(R.id.btnSubmit);
        btnCancel = (ButtonFlat) view.findViewById(R.id.btnCancel);
        edtRating = (EditText) view.findViewById(R.id.edtRate);

        tvReadMore = (TextView) view.findViewById(R.id.tvReadmore);
        imgLike = (ImageView) view.findViewById(R.id.imgLike);
        imgComment = (ImageView) view.findViewById(R.id.imgComment);
        imgRate = (ImageView) view.findViewById(R.id.imgRate);
    }

    /**
     * Fills the header from the loaded sharing; it needs sharing to be set, so loadShareData calls
     * it only after parsing the response.
     */
    void fillSharingData() {
        tvUserName.setText(sharing.getUserNane());
        tvTime.setText(sharing.getTime());
        tvNumOfLike.setText(sharing.getNumOfLike() + " " + rootActivity.getString(R.string.likeEndString));
        // The average is shown truncated to one decimal. For example, a grade of 6.57 gives
        // dataInt 6 and secondNumber (int) 65.7 - 60 = 5, so the text starts with "6.5". With no
        // ratings a fixed "not rated" string is shown instead.
        if (sharing.getNumOfRate() > 0) {
            double data = sharing.getGrade();
            int dataInt = (int) (data);
            int secondNumber = (int) (data * 10) - dataInt * 10;
            tvNumOfRate.setText(dataInt + "." + secondNumber + " of " + sharing.getNumOfRate() + " " + rootActivity.getString(R.string.rateString) + " ");
        } else {
            tvNumOfRate.setText(rootActivity.getString(R.string.notRate));
        }
        tvNumOfComment.setText(sharing.getNumOfComment() + " " + rootActivity.getString(R.string.commentString));
        Glide.with(rootActivity).load(sharing.getCountryUrl(rootActivity)).into(imgCountry);
        Glide.with(rootActivity).load(sharing.getUserAvatar()).into(imgSharingAvatar);
        Glide.with(rootActivity).load(sharing.getUserAvatar()).into(imgAvatar);
        tvMessage.setText(sharing.getMessage());
        // Compares the text the layout actually holds with the full message; any difference means
        // the view shortened it, so a read-more link is needed.
        boolean needReadMore = !tvMessage.getLayout().getText().toString().equalsIgnoreCase(sharing.getMessage());

        // The owner always gets the link, worded "View and edit" or "Edit"; other users see it
        // only when the message is cut, with whatever text the layout gives it.
        if (currentUser.getUserId().equalsIgnoreCase(sharing.getUserId())) {
            tvReadMore.setVisibility(View.VISIBLE);
            if (needReadMore) {
                tvReadMore.setText("View and edit");
            } else {
                tvReadMore.setText("Edit");
            }
        } else {
            if (needReadMore) {
                tvReadMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search for the first conversation whose question id matches the answer's, compared
     * ignoring case; returns null when nothing matches.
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
     * Wires the keyboard action, the back-press handler, one shared click listener for every
     * control and the surface callbacks that attach the video player.
     */
    void initEvent() {
        TextView.OnEditorActionListener editTextChangeListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits the rating just like btnSubmit, but only
                // when the device is online.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utils.isOnline(rootActivity)) {
                        rateSharing();
                    }
                }
                return false;
            }
        };
        edtRating.setOnEditorActionListener(editTextChangeListener);

        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                // The first back press only closes the rating panel and resets the field to "0.0";
                // a later one leaves the screen.
                if (isShowingRating) {
                    lnRate.setVisibility(View.GONE);
                    edtRating.setText("0.0");
                    isShowingRating = false;
                    lnAction.setVisibility(View.VISIBLE);
                } else {
                    // Clears the buffer folder before leaving, since the played files are read
                    // from there.
                    Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
                    rootActivity.popBackStrack();

                    if (isShowFullAds) {
                        rootActivity.showFullAds();
                    }
                }
                // Returns false from both branches, so the host's handling of the press does not
                // depend on which branch ran.
                return false;
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgSharingAvatar:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_avatar_sharing).convertToJson(), rootActivity);
                            OtherInfoDialog aboutMeFragment = OtherInfoDialog.newInstance(sharing.getUserId());
                            aboutMeFragment.setCancelable(true);
                            aboutMeFragment.show(getChildFragmentManager(), "null");
                        }
                        break;
                    case R.id.imgLeftAction:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_back).convertToJson(), rootActivity);
                        rootActivity.onBackPressed();
                        break;

                    case R.id.sfvDisplay:
                        showPauseButton();
                        break;

                    case R.id.lnUserAvatar:
                        showPauseButton();
                        break;
                    // The start button only starts a player that prepareFirstQuestion or
                    // surfaceCreated left prepared and paused; with no player yet nothing plays,
                    // though the flags are still set.
                    case R.id.imgStartOrReview:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_play_video).convertToJson(), rootActivity);
                        isShowFullAds = true;
                        HomeActivity.sendFirebaseLog("SHARE_DETAIL_PLAY_TEST", "" + sharingId);
                        isPlayingTest = true;
                        imgStartOrReview.setVisibility(View.GONE);

                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        break;
                    case R.id.btnTryAgain:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_download_re_try_click).convertToJson(), rootActivity);
                        // Retry does nothing until downloadData has created the thread.
                        if (downloadThread != null) {
                            lnError.setVisibility(View.GONE);
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_re_download_file).convertToJson(), rootActivity);
                            downloadThread.reloadFile();
                        }
                        break;
                    // "Start now" lets the user play while downloads continue; it prepares the
                    // first video of the current conversation so playback can begin before every
                    // file is on disk.
                    case R.id.btnRuninBackground:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_start_now).convertToJson(), rootActivity);
                        isRunInBackground = true;
                        lnProgress.setVisibility(View.GONE);

                        String videoPath = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                        prepareFirstQuestion(videoPath, 0);
                        imgStartOrReview.setVisibility(View.VISIBLE);
                        break;

                    case R.id.tvReadmore:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_readmore).convertToJson(), rootActivity);
                        InteractEditComment editCommentListener = new InteractEditComment() {
                            @Override
                            public void onEditComment(String newComment) {
                                tvMessage.setText(newComment);
                            }
                        };

                        // Only the exact text "Read more", ignoring case, opens the read-only
                        // dialog; "Edit" and "View and edit" open the editor, whose callback puts
                        // the new text into tvMessage.
                        if (tvReadMore.getText().toString().equalsIgnoreCase("Read more")) {
                            FullMessageDialog dialog = FullMessageDialog.NewInstanst(sharing);
                            dialog.show(getChildFragmentManager(), "");
                        } else {
                            FullMessageAndEditDialog dialog = FullMessageAndEditDialog.newInstant(sharing, editCommentListener);
                            dialog.show(getChildFragmentManager(), "");
                        }

                        break;
                    case R.id.imgLike:
                        if (Utils.isOnline(rootActivity)) {
                            likeTest();
                        }
                        break;
                    case R.id.imgRate:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_icon_rate).convertToJson(), rootActivity);
                            // Playback is paused before the rating panel covers the screen, so the
                            // test does not run on behind it.
                            if (isPlayingTest) {
                                pauseMedia();
                            }
                            HomeActivity.sendFirebaseLog("SHARE_DETAIL_RATE_TEST", "" + sharingId);
                            isShowingRating = true;
                            rootActivity.hideBanner();
                            lnAction.setVisibility(View.GONE);
                            lnRate.setVisibility(View.VISIBLE);
                            // Prefills the field with the user's previous rating, or 0.0 when they
                            // have not rated.
                            edtRating.setText("" + grade);

                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_rate_sharing).convertToJson(), rootActivity);
                        }
                        break;
                    case R.id.imgComment:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_icon_comment).convertToJson(), rootActivity);
                            if (isPlayingTest) {
                                pauseMedia();
                            }
                            isShowFullAds = true;
                            DialogListMainComment infoDialog = DialogListMainComment.newInstant(sharing.getShareId());
                            infoDialog.show(rootActivity.getSupportFragmentManager(), "");
                        }
                        break;
                    case R.id.imgPause:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_pause_video).convertToJson(), rootActivity);
                        pauseMedia();

                        break;
                    case R.id.imgRePlay:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_resume_video).convertToJson(), rootActivity);

                        lnReplayAndReStart.setVisibility(View.GONE);
                        resumeMedia();

                        isPlayingTest = true;
                        break;
                    // Restart drops any answer audio, resets the conversation index and answer
                    // counter to 0, then plays the first script entry at once.
                    case R.id.imgRestartTest:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_restart_video).convertToJson(), rootActivity);
                        isPlayingTest = true;
                        lnUserAvatar.setVisibility(View.GONE);

                        if (audioPlayer != null) {
                            audioPlayer.release();
                            audioPlayer = null;
                            isPlayingAudio = false;
                        }
                        setting.setCountForPlayAnswer(0);
                        setting.setCurentConversation(0);
                        playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.GONE);
                        break;
                    case R.id.tvCorrection:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_correction_from_expert).convertToJson(), rootActivity);
                            onCorrectionClick();
                        }

                        break;
                    // A tap on the rating overlay outside the buttons closes it like Cancel, also
                    // hiding the keyboard.
                    case R.id.lnRating:
                        lnAction.setVisibility(View.VISIBLE);
                        lnRate.setVisibility(View.GONE);
                        rootActivity.showBanner();
                        Utils.hideSoftKeyBoard(rootActivity, edtRating);
                        isShowingRating = false;
                        break;
                    case R.id.btnCancel:
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.rate_sharing_cancel).convertToJson(), rootActivity);
                        lnAction.setVisibility(View.VISIBLE);
                        lnRate.setVisibility(View.GONE);
                        rootActivity.showBanner();
                        isShowingRating = false;
                        break;
                    // The submitted score is logged as typed, trimmed; rateSharing then sends the
                    // untrimmed field text.
                    case R.id.btnSubmit:
                        if (Utils.isOnline(rootActivity)) {
                            LogApiModel logRate = new LogApiModel(LogActionName.rate_sharing_click_submit);
                            JSONObject data = new JSONObject();
                            try {
                                data.put("rate_score", edtRating.getText().toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            logRate.setData(data);
                            LogUtils.writeToFileLog(logRate.convertToJson(), rootActivity);
                            rateSharing();
                        }
                        break;
                    case R.id.btnLike:
                        if (Utils.isOnline(rootActivity)) {
                            likeTest();
                        }
                        break;
                    case R.id.btnComment:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_icon_comment).convertToJson(), rootActivity);
                            if (isPlayingTest) {
                                pauseMedia();
                            }
                            DialogListMainComment infoDialog = DialogListMainComment.newInstant(sharingId);
                            infoDialog.show(rootActivity.getSupportFragmentManager(), "");
                        }
                        break;
                    case R.id.btnRate:
                        if (Utils.isOnline(rootActivity)) {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_icon_rate).convertToJson(), rootActivity);
                            if (isPlayingTest) {
                                pauseMedia();
                            }
                            HomeActivity.sendFirebaseLog("SHARE_DETAIL_RATE_TEST", "" + sharingId);
                            isShowingRating = true;
                            rootActivity.hideBanner();
                            lnAction.setVisibility(View.GONE);
                            lnRate.setVisibility(View.VISIBLE);
                            edtRating.setText("" + grade);

                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_rate_sharing).convertToJson(), rootActivity);
                        }
                        break;
                }
            }
        };

        tvMessage.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        sfvDisplay.setOnClickListener(listener);
        lnUserAvatar.setOnClickListener(listener);
        imgStartOrReview.setOnClickListener(listener);
        imgPause.setOnClickListener(listener);
        imgReStart.setOnClickListener(listener);
        imgRePlay.setOnClickListener(listener);
        btncomment.setOnClickListener(listener);
        btnRate.setOnClickListener(listener);
        btnLike.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        btnSubmit.setOnClickListener(listener);
        btnTryAgain.setOnClickListener(listener);
        btnRunInBackGround.setOnClickListener(listener);
        tvCorrection.setOnClickListener(listener);
        tvReadMore.setOnClickListener(listener);
        lnRate.setOnClickListener(listener);
        imgLike.setOnClickListener(listener);
        imgComment.setOnClickListener(listener);
        imgRate.setOnClickListener(listener);
        imgSharingAvatar.setOnClickListener(listener);

        // Keeps sfHolder in step with the surface's life cycle, since players can only draw once a
        // holder exists.
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {


            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                sfHolder = holder;
                // On a normal surface creation the existing player is attached and started then
                // paused at once, which leaves it paused with the display attached.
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
                    // A resume deferred by onResume is carried out here by replaying the stored
                    // video path, and the flag is cleared so it runs only once.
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
                // Players created after this point get a null display until a new surface is
                // created.
                sfHolder = null;
            }
        });

    }

    /**
     * Correction display always goes through the server call first; the dialog opens only after a
     * success response.
     */
    void onCorrectionClick() {
        getCorection();
    }

    /**
     * Shows the stored correction response; does nothing when the sharing had none.
     */
    void showCorrection() {
        if (responseJson != null) {
            if (isPlayingTest) {
                pauseMedia();
            }
            isShowFullAds = true;
            DialogResponse responseDialog = DialogResponse.newInstant(responseJson);
            responseDialog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * Requests the correction for this sharing with the stored authorization; on success it
     * deducts the view cost from the locally stored points and opens the dialog.
     */
    void getCorection() {
        logApi73 = new LogApiModel(LogActionName.CALL_API + LogActionName.show_response_order);
        logApi73.addData(LogActionName.URL, APIHelper.getCorrection(sharing.getShareId()));

        rootActivity.showLoading();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                        logApi73.setStatus(LogActionName.FAIL);
                        logApi73.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi73.convertToJson(), rootActivity);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the callback thread; only the parsing and view updates run
                // on the UI thread.
                final String dataString = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi73.addData(LogActionName.RESPONSE, dataString);
                            Log.e("Succes", "___" + dataString);
                            JSONObject jsonRespone = new JSONObject(dataString);
                            if (jsonRespone.getString("status").equalsIgnoreCase("success")) {
                                logApi73.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi73.convertToJson(), rootActivity);
                                UserModel user = new UserModel();
                                user.getDataFromShare(rootActivity);
                                // The local balance is lowered by
                                // ShareUtils.getViewCorrectionGold, saved back, and pushed to the
                                // menu, so the shown points match the charge without a reload.
                                user.setTotalPoint(user.getTotalPoint() - ShareUtils.getViewCorrectionGold(rootActivity));
                                user.saveDataToShare(rootActivity);
                                rootActivity.updateMenu(user);
                                showCorrection();
                                rootActivity.hideBanner();
                            } else {
                                logApi73.setStatus(LogActionName.ERROR);
                                logApi73.setMessage(jsonRespone.getString("messages"));
                                LogUtils.writeToFileLog(logApi73.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(jsonRespone.getString("messages"));
                            }
                            // The loading indicator is hidden on success, on a server error status
                            // and in the catch below, so no parse outcome leaves it on screen.
                            rootActivity.hideLoading();

                        } catch (Exception e) {
                            e.printStackTrace();
                            logApi73.setStatus(LogActionName.EXCEPTION);
                            logApi73.setMessage("fail 2 " + e.getMessage());
                            logApi73.addException(e);
                            rootActivity.hideLoading();
                            LogUtils.writeToFileLog(logApi73.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        };

        ConnectUtils.connectGetApiWithHeader(APIHelper.getCorrection(sharing.getShareId()), callback, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Shows the pause button for 1000 ms after a tap on the video or avatar, and only while the
     * test is playing.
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
     * Pauses whichever players exist, clears their flags and swaps the pause button for the replay
     * and restart row.
     */
    private void pauseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlayingVideo = false;
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
            isPlayingAudio = false;
        }

        isPlayingTest = false;
        imgPause.setVisibility(View.GONE);
        lnReplayAndReStart.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes audio when an answer is in progress, since audioPlayer is only non-null then;
     * otherwise resumes the video.
     */
    void resumeMedia() {
        if (audioPlayer != null) {
            audioPlayer.start();
            isPlayingAudio = true;
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlayingVideo = true;
        }
    }


    /**
     * Advances the script by one entry; past the end it resets the screen to its finished state.
     */
    void playNextQuestion() {
        setting.increaseCurrConversation();

        if (setting.getCurentConversation() < listSentence.size()) {
            playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
        } else {
            resetAfterFinished();
        }
    }

    /**
     * Returns to the first script entry, prepared and paused, then handles daily-mission and
     * experience reporting for a completed viewing.
     */
    void resetAfterFinished() {
        isPlayingTest = false;
        String videoPath = Utils.getFirstVideoUrl(listSentence.get(0), rootActivity);
        prepareFirstQuestion(videoPath, 0);
        lnUserAvatar.setVisibility(View.GONE);
        imgStartOrReview.setVisibility(View.VISIBLE);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_finished_video).convertToJson(), rootActivity);

        // Stored per user id; the value 0 means no finished viewing has been recorded for the day,
        // and saving 1 makes the mission branch run once.
        int dailyViewShare = ShareUtils.getDailyViewShare(rootActivity, currentUser.getUserId());

        if (dailyViewShare == 0) {
            ShareUtils.saveDailyViewShare(rootActivity, 1, currentUser.getUserId());
            if (currentUser.checkShowdailyMission()) {
                Utils.showShortToast(rootActivity, rootActivity.getString(R.string.complete_mission));
                DailyMissionDialog missionDialog = DailyMissionDialog.newInstance(rootActivity.getListDailyMission(), true, null);
                missionDialog.setCancelable(true);
                missionDialog.show(rootActivity.getSupportFragmentManager(), "null");
            }

            // Both reporting requests run on new threads and only show the server's "message"
            // field in a toast; an unparsable reply is only printed.
            if (Utils.isCallExp(rootActivity, currentUser)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FormBody formBody = new FormBody.Builder()
                                .add("email", currentUser.getEmail())
                                .add("token", ShareUtils.getAccesToken(rootActivity))
                                .add("type", "2")
                                .add("user", "YOUR_API_USER")
                                .add("pass", "YOUR_API_PASSWORD")
                                .build();
                        ConnectUtils.connectApi(formBody, "https://mission-service.example/api/v1/mission", new Callback() {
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
                                            JSONObject js = new JSONObject(dataString);
                                            Utils.showShortToast(rootActivity, js.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        }

        // experience action code for each test option
        int action = 0;
        // Maps test options 1 to 5 to action codes 21 to 25; any other option leaves 0, which
        // skips the request below.
        switch (testOption) {
            case 1:
                action = 21;
                break;
            case 2:
                action = 22;
                break;
            case 3:
                action = 23;
                break;
            case 4:
                action = 24;
                break;
            case 5:
                action = 25;
                break;
        }

        if (Utils.isCallExp(rootActivity, currentUser) && action != 0) {
            final int finalAction = action;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FormBody formBody = new FormBody.Builder()
                            .add("email", currentUser.getEmail())
                            .add("token", ShareUtils.getAccesToken(rootActivity))
                            .add("action", finalAction + "")
                            .add("testID", sharingId + "")
                            .add("user", "YOUR_API_USER")
                            .add("pass", "YOUR_API_PASSWORD")
                            .build();
                    ConnectUtils.connectApi(formBody, "https://mission-service.example/api/v1/exp", new Callback() {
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
                                        JSONObject js = new JSONObject(dataString);
                                        Utils.showShortToast(rootActivity, js.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Replays the current entry's main video, or its repeated video when isRepeat is true; its
     * completion comes back through setMediaPlayEvent to the next answer.
     */
    void playQuestionAgain(Boolean isRepeat) {
        if (setting.getCurentConversation() < listSentence.size()) {
            if (!isRepeat) {
                playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
            } else {
                playVideo(listSentence.get(setting.getCurentConversation()).getRepeatedVideo());
            }
        }
    }


    /**
     * Plays a script video from local storage; the path is stored in setting first so onResume and
     * surfaceCreated can replay it later.
     */
    void playVideo(String path) {
        try {
            setting.setCurrentVideoPath(path);
            String playLink = Utils.getVideoPlayLink(path, rootActivity);
            Log.e("index", "_____path " + playLink);
            // The previous player is stopped, reset, released and dropped before a new one is
            // built, so only one video player exists at a time.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            File file = new File(playLink);
            // A file not yet downloaded stops playback here: the progress panel comes up and
            // isWaitForLoading makes the download-finish handler re-prepare the current question.
            if (!file.exists()) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_show_load_data_again).convertToJson(), rootActivity);
                lnProgress.setVisibility(View.VISIBLE);
                lnRunInBackground.setVisibility(View.GONE);
                isWaitForLoading = true;
                // A failure recorded earlier is shown now, when the missing file is actually
                // needed, and then cleared.
                if (isHaveFailDownload) {
                    lnError.setVisibility(View.VISIBLE);
                    isHaveFailDownload = false;
                }
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(playLink));

            // A failed prepare is only printed; start is still called on the player afterwards.
            try {
                mediaPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // sfHolder may be null when the surface is not created yet; surfaceCreated attaches
            // the current player once it exists.
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;
            setMediaPlayEvent(mediaPlayer);

            LogApiModel logApi = new LogApiModel(LogActionName.sharing_detail_video_start);
            logApi.addData("file_path", path);
            // Question details are logged only while the index is inside the script; after the end
            // only the path is logged.
            if (setting.getCurentConversation() < listSentence.size()) {
                TestConversationModel question = listSentence.get(setting.getCurentConversation());
                logApi.addData("question_id", question.getQuestionId());
                logApi.addData("file_url", question.getVideoUrl());
                logApi.addData("repeat_file_url", question.getRepeatedVideo());
            }
            LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the text after the last slash as the file name under the data folder; for
     * "a/b/clip.mp4" that is "clip.mp4", and a URL with no slash is used whole.
     */
    String getLocalPathFromUrl(String url) {
        int index = url.lastIndexOf('/');
        String fileName = url.substring(index + 1);
        return Environment.getExternalStorageDirectory().toString() + UrlHelper.dataFolder + fileName;
    }

    /**
     * Builds a player that is ready but paused, so the start button can begin playback at once; an
     * index of -1 keeps the current conversation index.
     */
    void prepareFirstQuestion(String videoPath, int index) {
        try {
            if (index > -1) {
                setting.setCurentConversation(index);
            }
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(rootActivity, Uri.parse(videoPath));
            try {
                mediaPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            // Starting then pausing immediately leaves the player paused at the start with its
            // display attached.
            mediaPlayer.start();
            mediaPlayer.pause();
            isPlayingVideo = false;
            setMediaPlayEvent(mediaPlayer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Installs the error and completion handlers that drive the script forward; every player that
     * plays a question video gets them.
     */
    void setMediaPlayEvent(final MediaPlayer mediaPlayer) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("index", "_____Err   what " + what + "__ extra " + extra);
                LogApiModel logApi = new LogApiModel(LogActionName.sharing_detail_video_error);
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel question = listSentence.get(setting.getCurentConversation());
                    logApi.addData("video_url", question.getVideoUrl());
                    logApi.addData("repeated_video_url", question.getRepeatedVideo());
                }
                logApi.addData("index", setting.getCurentConversation() + "");
                logApi.addData("error_code", "what_" + what + "_extra_" + extra);
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

                // Returning false leaves the error unhandled, and MediaPlayer then calls the
                // completion listener, so playback still advances after an error.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlayingVideo = false;
                // Past the end of the script there is no entry to act on, so completion only
                // clears the playing flag.
                if (setting.getCurentConversation() >= listSentence.size()) {
                    return;
                }
                final TestConversationModel question = listSentence.get(setting.getCurentConversation());
                LogApiModel logApi = new LogApiModel(LogActionName.sharing_detail_video_complete);
                logApi.addData("video_url", question.getVideoUrl());
                logApi.addData("repeated_video_url", question.getRepeatedVideo());
                logApi.addData("index", setting.getCurentConversation() + "");
                LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                switch (question.getType()) {
                    // Introduce videos have no answers, so playback goes straight on to the next
                    // entry.
                    case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                        setting.increaseCurrConversation();
                        if (setting.getCurentConversation() < listSentence.size()) {
                            playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
                        }
                        break;
                    case UrlHelper.SENTENCE_QUESTION:
                        // A part 2 question shows its cue card and moves to the next entry, the
                        // end-of-take-note video, without playing an answer yet.
                        if (question.getQuestionType() == UrlHelper.QUESTION_PART2) {
                            lnCueCard.setVisibility(View.VISIBLE);
                            tvContent.setText(question.getQuestionText());
                            tvCueCard.setText(question.getCueCard());
                            playNextQuestion();
                        } else {
                            playAnswer(listSentence.get(setting.getCurentConversation()));
                        }
                        break;
                    // The part 2 answer is attached to the end-of-take-note entry and plays after
                    // that video.
                    case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                        playAnswer(listSentence.get(setting.getCurentConversation()));

                        break;
                    case UrlHelper.SENTENCE_END_OF_TEST:
                        resetAfterFinished();
                        break;
                }
            }
        });
    }

    /**
     * Plays the answer selected by setting's answer counter, and its completion chooses the next
     * video. With 3 answers: answer 0 then the question again, answer 1 then the repeated video,
     * answer 2 then the next question. With 2 answers the repeat step is left out.
     */
    void playAnswer(final TestConversationModel question) {

        // The counter is past the last answer, which includes entries with no answers, so the
        // script moves on.
        if (setting.getCountForPlayAnswer() >= question.getListAnswer().size()) {
            playNextQuestion();
            return;
        }
        AnswerModel answer = question.getListAnswer().get(setting.getCountForPlayAnswer());
        lnUserAvatar.setVisibility(View.VISIBLE);
        // A missing answer file stops here with the same waiting and error handling as a missing
        // video in playVideo.
        File file = new File(Utils.getVideoPlayLink(answer.getAnswerUrl(), rootActivity));
        if (!file.exists()) {
            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_show_load_data_again).convertToJson(), rootActivity);
            lnProgress.setVisibility(View.VISIBLE);
            lnRunInBackground.setVisibility(View.GONE);
            isWaitForLoading = true;
            if (isHaveFailDownload) {
                lnError.setVisibility(View.VISIBLE);
                isHaveFailDownload = false;
            }
            return;
        }

        LogApiModel logApi = new LogApiModel(LogActionName.sharing_detail_audio_start);
        logApi.addData("answer_url", answer.getAnswerUrl());
        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
        // Only one branch matches per call, because the counter changes only inside the completion
        // callbacks; answer counts other than 1, 2 and 3 play nothing here.
        switch (question.getListAnswer().size()) {
            case 3:
                if (setting.getCountForPlayAnswer() == 0) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }
                    });
                }

                // Trace for 3 answers: counter 1 plays the second answer, then counter 2 and the
                // repeated video; its completion re-enters here with counter 2.
                if (setting.getCountForPlayAnswer() == 1) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.increaseCountForPlayAnswer();
                            playQuestionAgain(true);
                        }
                    });
                }

                if (setting.getCountForPlayAnswer() == 2) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.setCountForPlayAnswer(0);
                            playNextQuestion();
                        }
                    });
                }
                break;
            case 2:
                if (setting.getCountForPlayAnswer() == 0) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }
                    });
                }

                if (setting.getCountForPlayAnswer() == 1) {
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.setCountForPlayAnswer(0);
                            playNextQuestion();
                        }
                    });
                }
                break;
            // A single answer leaves the counter at 0, so the next question starts with a fresh
            // counter.
            case 1:
                playAudio(answer.getAnswerUrl(), new InteractMedia() {
                    @Override
                    public void onComplete() {
                        // After the part 2 answer the cue card is hidden again before the next
                        // entry plays.
                        if (question.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
                            lnCueCard.setVisibility(View.GONE);
                        }

                        playNextQuestion();
                    }
                });

                break;
        }

    }

    /**
     * Plays one answer file from local storage and calls the listener when it ends; prepare and
     * start run on the calling thread, and any failure is only printed.
     */
    void playAudio(String audiopath, final InteractMedia interactListener) {
        try {
            Log.e("audioPath", "audio " + audiopath);
            // An existing player is stopped and reset for reuse; otherwise a new one is made.
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
            } else {
                audioPlayer = new MediaPlayer();
            }

            audioPlayer.setDataSource(rootActivity, Uri.parse(Utils.getVideoPlayLink(audiopath, rootActivity)));
            audioPlayer.prepare();
            audioPlayer.start();
            isPlayingAudio = true;
            // The completion handler releases the player and sets the field to null, so
            // resumeMedia and the restart button treat answer playback as over.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioPlayer.stop();
                    audioPlayer.reset();
                    audioPlayer.release();
                    audioPlayer = null;
                    isPlayingAudio = false;
                    lnUserAvatar.setVisibility(View.GONE);
                    interactListener.onComplete();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the test as finished and shows the start button again.
     */
    void onFinishTest() {
        imgStartOrReview.setVisibility(View.VISIBLE);
        isFinishTest = true;
    }

    /**
     * Replaces the loading panel with the no-data panel carrying the generic error text.
     */
    void showError() {
        lnLoading.setVisibility(View.GONE);
        lnNodata.setVisibility(View.VISIBLE);
        tvNodata.setText(rootActivity.getString(R.string.errorMessage));
    }

    /**
     * Loads the sharing and its test script, then builds the script and download queue in order;
     * the request is started from a new thread and the result is handled on the UI thread.
     */
    void loadShareData() {
        lnBackGround.setVisibility(View.VISIBLE);
        lnLoading.setVisibility(View.VISIBLE);
        logApi17 = new LogApiModel(LogActionName.CALL_API + LogActionName.get_the_test_share_detail);
        logApi17.addData(LogActionName.URL, "https://speaking-app.example/api/v1/ielts-test/share/" + sharingId);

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
                                showError();
                                logApi17.setStatus(LogActionName.FAIL);
                                logApi17.setMessage("fail " + e.getMessage());
                                LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on the callback thread; parsing and view changes follow
                        // on the UI thread.
                        final String dataString = response.body().string();
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logApi17.addData(LogActionName.RESPONSE, dataString);
                                    lnLoading.setVisibility(View.GONE);
                                    lnBackGround.setVisibility(View.GONE);
                                    Log.e("fail", "___Succes " + dataString);
                                    JSONObject json = new JSONObject(dataString);
                                    // A non-success status is only logged; parsing continues, and
                                    // a missing "data" key throws into the catch, which shows the
                                    // error panel.
                                    if (json.getString("status").equalsIgnoreCase("success")) {
                                        logApi17.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                    } else {
                                        logApi17.setStatus(LogActionName.ERROR);
                                        logApi17.setMessage(json.getString("messages"));
                                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                    }
                                    JSONObject data = json.getJSONObject("data");
                                    JSONObject testDetail = data.getJSONObject("test_detail");
                                    JSONObject dataTest = testDetail.getJSONObject("test");

                                    // testOption must be set before initDataFromJsonNew, which
                                    // chooses the parts to read from it.
                                    testOption = dataTest.getInt("test_option");
                                    sharing = new SharingModel();
                                    sharing.getDataFromJson(data, rootActivity);

                                    // The correction response is optional; a missing key is caught
                                    // here so the rest of the load still runs.
                                    try {
                                        JSONObject orderDetail = data.getJSONObject("order_detail");
                                        responseJson = orderDetail.getJSONObject("response");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if (responseJson == null) {
                                        tvCorrection.setVisibility(View.GONE);
                                    }
                                    // org.json returns "null" from getString for a JSON null, so
                                    // this check skips users who have not rated.
                                    if (!data.getString("has_rating").equalsIgnoreCase("null")) {
                                        JSONObject rate = data.getJSONObject("has_rating");
                                        if (rate.has("rating")) {
                                            isRate = true;
                                            grade = rate.getDouble("rating");
                                            sharing.setUserRated(grade);
                                            btnRate.setStyle(1);
                                            btnRate.setText(rootActivity.getString(R.string.rate) + " (" + grade + ")");
                                        }
                                    }

                                    // Only a like object whose status is 1 counts as liked.
                                    if (!data.getString("has_like").equalsIgnoreCase("null")) {
                                        JSONObject like = data.getJSONObject("has_like");
                                        if (like.has("status") && like.getInt("status") == 1) {
                                            isLiked = true;
                                            btnLike.setStyle(1);
                                        }
                                    }

                                    // Fixed order: topics, then script, then download queue, then
                                    // header, then downloads, as each step reads the lists the one
                                    // before it filled.
                                    initDataFromJsonNew(dataTest);
                                    initListOfTestConversation();
                                    initListFile();
                                    fillSharingData();
                                    downloadData();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.e("fail", "___exception ");
                                    logApi17.setStatus(LogActionName.EXCEPTION);
                                    logApi17.setMessage("fail 2" + ex.getMessage());
                                    logApi17.addException(ex);
                                    showError();
                                    LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                                }
                            }
                        });
                    }
                };

                ConnectUtils.connectGetApiWithHeader("https://speaking-app.example/api/v1/ielts-test/share/" + sharingId, callback, ShareUtils.getAuthorization(rootActivity));
            }
        }).start();

    }

    /**
     * Starts downloading every queued file; the progress, finish and failure callbacks update the
     * loading panel and restart playback when files arrive.
     */
    void downloadData() {

        HomeActivity.sendFirebaseLog("SHARE_DETAIL_DOWNLOAD_DATA", "");
        downloadThread = new DownloadFileThread(listAllFile, new InteractLoadingDataNew() {
            @Override
            public void onFinishLoadData() {
                HomeActivity.sendFirebaseLog("SHARE_DETAIL_DATA_COMPLETE", "");
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_finish_load_data).convertToJson(), rootActivity);

                        lnProgress.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.GONE);
                        lnError.setVisibility(View.GONE);
                        lnUserAvatar.setVisibility(View.GONE);
                        // Without "start now", the first question is prepared paused and the start
                        // button shown once everything is downloaded.
                        if (!isRunInBackground) {
                            String videoPath = Utils.getFirstVideoUrl(listSentence.get(0), rootActivity);
                            prepareFirstQuestion(videoPath, 0);
                            imgStartOrReview.setVisibility(View.VISIBLE);
                        }

                        // If playback stopped on a missing file, the current entry is prepared
                        // again without changing the index and the replay row shown, so the user
                        // continues from there.
                        if (isWaitForLoading) {
                            String videoPath = Utils.getFirstVideoUrl(listSentence.get(setting.getCurentConversation()), rootActivity);
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_prepare_question_again).convertToJson(), rootActivity);

                            isReloadDataSucess = true;
                            prepareFirstQuestion(videoPath, -1);
                            lnReplayAndReStart.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onUpdateProgress(final String progress, final int complete, final int curentFile) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tvProgress.setText("Loading data (" + progress + ")");

                            // Once the reported file index reaches 8, the "start now" option is
                            // shown, unless playback is already waiting for a file.
                            if (curentFile >= 8 && !isWaitForLoading && !isSentLogRunInBackGround) {

                                isSentLogRunInBackGround = true;
                                LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_show_start_now).convertToJson(), rootActivity);
                                lnRunInBackground.setVisibility(View.VISIBLE);
                            }

                            // When the index moves forward, the previous file's pending log is
                            // written and a new one opened, so each file's entry is written when
                            // the next file starts.
                            if (curentFile > oldfile) {
                                if (oldfile > 0 && logDownloadFileComplete != null) {
                                    LogUtils.writeToFileLog(logDownloadFileComplete.convertToJson(), rootActivity);
                                }
                                logDownloadFileComplete = new LogApiModel(LogActionName.sharing_detail_download_file);
                                logDownloadFileComplete.addData("file_index", curentFile + "");
                                // The index is treated as one-based here: index 3 logs the path of
                                // listAllFile.get(2).
                                if (curentFile - 1 < listAllFile.size()) {
                                    logDownloadFileComplete.addData("file_path", listAllFile.get(curentFile - 1).getPath());
                                }

                                oldfile = curentFile;
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onDownloadFail(final FileModel file, final int index) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LogApiModel logApi = new LogApiModel(LogActionName.sharing_detail_download_file_fail);
                        logApi.addData("file_index", index + "");
                        if (file != null) {
                            logApi.addData("file_path", file.getPath());
                        }
                        LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);
                        // The partly written buffer file is deleted so a retry starts again from
                        // nothing.
                        if (file != null) {
                            File temFile = new File(TestConversationModel.getPlayBufferVideoUrl(file.getPath(), rootActivity));
                            if (temFile.exists()) {
                                temFile.delete();
                            }
                        }
                        // show the error unless loading continues unattended in the background
                        if (!isRunInBackground || isWaitForLoading) {
                            lnError.setVisibility(View.VISIBLE);
                        }

                        // Recorded so that playVideo or playAnswer shows the error when playback
                        // next reaches a missing file.
                        isHaveFailDownload = true;
                    }
                });

            }
        }, rootActivity);

        downloadThread.dowloadFile();
    }

    /**
     * Fills listTopic in play order: introduce and part1 topics, then part2, then part3, each
     * only for the test options that include it. A missing key stops filling at that point, and
     * the exception is only printed.
     */
    void initDataFromJsonNew(JSONObject data) {
        try {
            String fileDomain = "https://speaking-app.example/file?filename=";
            // The stored file domain replaces the built-in default whenever it is not empty.
            if (!(ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase(""))) {
                fileDomain = ShareUtils.getFileDomain(rootActivity);
            }

            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject introduce = data.getJSONObject("introduce");
                TopicModel topic = new TopicModel();
                topic.getDataFromJson(introduce, fileDomain, rootActivity);
                listTopic.add(topic);

                JSONArray jsonArray = data.getJSONArray("part1");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    TopicModel part1 = new TopicModel();
                    part1.getDataFromJson(json, fileDomain, rootActivity);
                    listTopic.add(part1);
                }
            }

            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part2 = data.getJSONObject("part2");
                TopicModel part2Topic = new TopicModel();
                part2Topic.getDataFromJson(part2, fileDomain, rootActivity);
                // Part 2 gets its introduce link from the stored part 2 introduce file name joined
                // to the file domain.
                part2Topic.setIntroduceLink(fileDomain + ShareUtils.getIntroducePart2(rootActivity));
                part2Topic.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(part2Topic);
            }


            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject part3 = data.getJSONObject("part3");
                TopicModel part3Topic = new TopicModel();
                part3Topic.getDataPart3FromJson(part3, fileDomain, testOption, rootActivity);
                part3Topic.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(part3Topic);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Expands topics into the playback script: each topic's own entry, then one entry per
     * question, plus an end-of-take-note entry after part 2 and an end-of-test entry after part 3.
     * Each topic's introduce link is queued for download here.
     */
    void initListOfTestConversation() {
        for (int i = 0; i < listTopic.size(); i++) {
            listSentence.add(listTopic.get(i).getTestConversation(i));

            listAllFile.add(new FileModel(listTopic.get(i).getIntroduceLink()));


            for (int j = 0; j < listTopic.get(i).getListQuestion().size(); j++) {
                QuestionModel question = listTopic.get(i).getListQuestion().get(j);
                listSentence.add(question.getTestConversation(i, j));

            }
            //has end of take note time
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                // The take-note entry is built from the first part 2 question, so a part 2 topic
                // needs at least one question.
                QuestionModel question = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(question.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
            }

            // The end-of-test entry makes the last completion in the script call
            // resetAfterFinished.
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART3) {
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));

            }

        }
    }

    /**
     * Queues each entry's files for download and marks the ones already saved so they are not
     * fetched again.
     */
    void initListFile() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversation = listSentence.get(i);

            // A main video already saved is flagged on the entry instead of queued.
            if (!Utils.checkSavedFileExist(conversation.getVideoUrl(), rootActivity)) {
                listAllFile.add(new FileModel(conversation.getVideoUrl()));
            } else {
                conversation.setFirstFileExist(true);
            }

            // A saved repeated video is flagged; otherwise it is queued only for entries with 3
            // answers, the only case where playAnswer plays it.
            if (conversation.getRepeatedVideo() != null && !conversation.getRepeatedVideo().equalsIgnoreCase("")
                    && Utils.checkSavedFileExist(conversation.getRepeatedVideo(), rootActivity)) {
                conversation.setSecondFileExist(true);
            } else if (conversation.getListAnswer().size() == 3) {
                listAllFile.add(new FileModel(conversation.getRepeatedVideo()));
            }

            // Answer audio is queued for every answer, typed as audio, with no saved-file check.
            if (conversation.getListAnswer().size() > 0) {
                for (int j = 0; j < conversation.getListAnswer().size(); j++) {
                    AnswerModel answer = conversation.getListAnswer().get(j);
                    listAllFile.add(new FileModel(answer.getAnswerUrl(), UrlHelper.FILE_AUDIO));
                }
            }
        }
    }

    /**
     * Counts takeNoteTime down once per second on a background thread, posting each value to the
     * countdown text, then advances the script and plays the next video on the UI thread.
     */
    void startTakeNoteTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (takeNoteTime > 0) {
                    // The value is copied before the decrement, so the text shows 60 first and 1
                    // last.
                    final int shownTime = takeNoteTime;
                    //count down
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvCountDown.setText(shownTime + " s");
                        }
                    });
                    takeNoteTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {

                    }
                }

                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bounds check runs before the increment, so the get after it can
                        // reach the index equal to the script size.
                        if (setting.getCurentConversation() < listSentence.size()) {
                            setting.increaseCurrConversation();
                            playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
                        }
                    }
                });


            }
        }).start();
    }

    /**
     * Sends a like request for this sharing; the server reply only says success, so the local
     * state is flipped on success.
     */
    void likeTest() {
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.sharing_detail_click_like).convertToJson(), rootActivity);
        rootActivity.showLoading();
        FormBody.Builder formData = new FormBody.Builder();
        formData.add("share_id", "" + sharing.getShareId());
        FormBody formBody = formData.build();

        logApi31 = new LogApiModel(LogActionName.CALL_API + LogActionName.Like_the_test_share);
        logApi31.addData(LogActionName.URL, "https://speaking-app.example/api/v1/ielts-test/like-share");
        logApi31.addData("share_id", "" + sharing.getShareId());

        ConnectUtils.connectApiWithHeader(formBody, "https://speaking-app.example/api/v1/ielts-test/like-share", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                        logApi31.setStatus(LogActionName.FAIL);
                        logApi31.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi31.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi31.addData(LogActionName.RESPONSE, dataString);
                        rootActivity.hideLoading();
                        Log.e("Sucess", "___Sucess " + dataString);
                        try {
                            JSONObject json = new JSONObject(dataString);
                            if (json.getString("status").equalsIgnoreCase("success")) {
                                logApi31.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi31.convertToJson(), rootActivity);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_LIKE_TEST_SUCCESS", "" + sharingId);
                                // A success while liked counts as an unlike: the count drops by
                                // one and the button style goes back to 0; otherwise the count
                                // rises by one and the liked style is used.
                                if (isLiked) {
                                    btnLike.setStyle(0);
                                    imgLike.setImageResource(R.drawable.ic_black_like);
                                    sharing.setNumOfLike(sharing.getNumOfLike() - 1);
                                    tvNumOfLike.setText(sharing.getNumOfLike() + " " + rootActivity.getString(R.string.likeEndString));
                                    isLiked = false;
                                } else {
                                    isLiked = true;
                                    btnLike.setStyle(1);
                                    imgLike.setImageResource(R.drawable.ic_purple_like);
                                    sharing.setNumOfLike(sharing.getNumOfLike() + 1);
                                    tvNumOfLike.setText(sharing.getNumOfLike() + " " + rootActivity.getString(R.string.likeEndString));
                                }
                            } else {
                                logApi31.setStatus(LogActionName.ERROR);
                                logApi31.setMessage(json.getString("messages"));
                                LogUtils.writeToFileLog(logApi31.convertToJson(), rootActivity);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_LIKE_TEST_FAIL", "" + sharingId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logApi31.setStatus(LogActionName.EXCEPTION);
                            logApi31.setMessage("fail 2 " + e.getMessage());
                            logApi31.addException(e);
                            LogUtils.writeToFileLog(logApi31.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Sends the field's text as the rating; the value is parsed only after the server accepts it,
     * and a parse failure lands in the catch, which logs it.
     */
    void rateSharing() {
        rootActivity.showLoading();
        FormBody.Builder formData = new FormBody.Builder();
        formData.add("rating", edtRating.getText().toString());
        formData.add("share_id", "" + sharing.getShareId());
        FormBody formBody = formData.build();

        logApi28 = new LogApiModel(LogActionName.CALL_API + LogActionName.Rating);
        logApi28.addData(LogActionName.URL, "https://speaking-app.example/api/v1/ielts-test/rating");
        logApi28.addData("rating", edtRating.getText().toString());
        logApi28.addData("share_id", "" + sharing.getShareId());

        ConnectUtils.connectApiWithHeader(formBody, "https://speaking-app.example/api/v1/ielts-test/rating", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                        logApi28.setStatus(LogActionName.FAIL);
                        logApi28.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi28.convertToJson(), rootActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String dataString = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logApi28.addData(LogActionName.RESPONSE, dataString);
                            rootActivity.hideLoading();
                            Log.e("Sucess", "___Sucess " + dataString);
                            JSONObject json = new JSONObject(dataString);
                            if (json.getString("status").equalsIgnoreCase("success")) {
                                logApi28.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi28.convertToJson(), rootActivity);
                                isShowingRating = false;
                                // Parsed from the field again rather than from the request, so it
                                // is the value still shown at reply time.
                                Double result = Double.parseDouble(edtRating.getText().toString());

                                lnAction.setVisibility(View.VISIBLE);
                                lnRate.setVisibility(View.GONE);
                                updateRate(result);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_RATE_TEST_COMPLETE", "" + sharingId);
                            } else {
                                logApi28.setStatus(LogActionName.ERROR);
                                logApi28.setMessage(json.getString("messages"));
                                LogUtils.writeToFileLog(logApi28.convertToJson(), rootActivity);
                                rootActivity.showErrorDialog(json.getString("messages"));
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_RATE_TEST_FAIL", "" + sharingId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logApi28.setStatus(LogActionName.EXCEPTION);
                            logApi28.setMessage("fail 2 " + e.getMessage());
                            logApi28.addException(e);
                            LogUtils.writeToFileLog(logApi28.convertToJson(), rootActivity);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(rootActivity));
    }

    /**
     * Updates the average locally without a reload: the old total is rebuilt as average times
     * count, then changed by the user's vote.
     */
    void updateRate(Double result) {
        // Example: average 6.0 over 2 ratings gives a total of 12.0.
        Double totalRate = sharing.getGrade() * sharing.getNumOfRate();
        if (!isRate) {
            isRate = true;
            totalRate += result;
            sharing.setNumOfRate(sharing.getNumOfRate() + 1);
        } else {
            // A repeat vote swaps the old vote for the new one; with a previous vote of 5.0 and a
            // new 8.0, 12.0 becomes 15.0, and 15.0 / 2 gives 7.5.
            totalRate += result - grade;
        }

        // round the average to the nearest half point
        Double newGrade = (totalRate) / sharing.getNumOfRate();
        int newGradeInt = newGrade.intValue();
        // A first vote of 7.5 on the same example gives 19.5 / 3 = 6.5; a fraction of 0.5 is over
        // 0.25 but not over 0.75, so it stays 6.5. An average of 6.8 would become 7.0, and 6.2
        // would become 6.0.
        if (newGrade - newGradeInt > 0.75) {
            newGrade = newGradeInt + 1.0;
        } else if (newGrade - newGradeInt > 0.25) {
            newGrade = newGradeInt + 0.5;
        } else {
            newGrade = newGradeInt + .0;
        }
        sharing.setGrade(newGrade);
        grade = result;
        btnRate.setStyle(1);
        btnRate.setText(rootActivity.getString(R.string.rate) + " (" + grade + ")");
        tvNumOfRate.setText(sharing.getGrade() + " of " + sharing.getNumOfRate() + " " + rootActivity.getString(R.string.rateString) + " ");
    }

    /**
     * Releases both players, stops the downloads and undoes the host settings made in onCreateView
     * and initEvent.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("onDestroy", "Detach");
        try {

            if (mediaPlayer != null) {
                mediaPlayer.release();

            }
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            if (downloadThread != null) {
                downloadThread.stopDowload();
            }

            // Removes this fragment's back-press handler from the host.
            rootActivity.setOnBackPress(null);
            rootActivity.offKeepScreenOn();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Shows one shared speaking test and lets the user replay it, comment on it and rate it.
 * loadShareData fetches the share detail on a background thread. initDataFromJsonNew turns the
 * JSON into topics, and initListOfTestConversation flattens them into listSentence, the ordered
 * steps of the replay, and listAllFile, the files handed to LoadingDataDialog. When that dialog
 * reports the files are loaded, step 0 is prepared paused and the start button appears. Playback
 * then advances by callbacks: each video's completion listener checks the current step's type and
 * plays answer clips through playAudio, moves on, or ends the test, all reading one position kept
 * in the static setting object.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.TestAnswerAdapter_new;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.custom.MyMeadiaRecorder;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DialogListMainComment;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingData;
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
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFlat2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives two MediaPlayers: mediaPlayer shows question videos on sfvDisplay and audioPlayer plays
 * answer clips, and the methods below chain them through completion callbacks. initEvent registers
 * the fragment as the host activity's back-press handler, and onDetach removes it again.
 */
public class SharingDetailFragmentBackUp extends Fragment {
    /**
     * Set in onAttach by casting the context, so the fragment can only be attached to a
     * HomeActivity; any other host throws ClassCastException there.
     */
    HomeActivity rootActivity;

    ImageView imgBack;
    TextView tvTime, tvUserName, tvDuration, tvCenterPoin, tvMessage, tvScore, tvCountDown, tvContent;
    LinearLayout lnReplayAndReStart;
    LinearLayout lnUserAvatar, lnCueCard, lnAction, lnRate;

    SurfaceView sfvDisplay;
    SurfaceHolder sfHolder;
    /**
     * playVideo and prepareFirstQuestion release mediaPlayer and build a new one for each video,
     * while playAudio builds audioPlayer once and resets it for every clip; onDetach releases
     * both.
     */
    MediaPlayer mediaPlayer, answerPlayer, audioPlayer;

    /**
     * Assigned only by newInstant, not through fragment arguments, so it is null when the system
     * recreates the fragment.
     */
    SharingModel sharing;
    TestModel currentTest;
    List<TopicModel> listTopic = new ArrayList<>();
    AnswerModel currentAnwser;
    String currentRecordFile;
    TestAnswerAdapter_new answerAdapter;
    Boolean isPauseUpdateThread = false;
    MyThread updateDurationThread;
    /**
     * Starts as the full-test option and is overwritten with the server's test_option before
     * initDataFromJsonNew reads it to decide which parts to parse.
     */
    int testOption = UrlHelper.OPTION_FULL;

    public SharingDetailFragmentBackUp() {
    }

    public static SharingDetailFragmentBackUp newInstant(SharingModel sharing) {
        SharingDetailFragmentBackUp fm = new SharingDetailFragmentBackUp();
        fm.sharing = sharing;
        return fm;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity) context;
    }

    LinearLayout lnRecording;
    EditText edtRating;
    ButtonFlat2 btnLike, btncomment, btnRate;
    ButtonFlat btnSubmit, btnCancel;
    ImageView imgAvatar, imgPause, imgStartOrReview, imgReStart, imgRePlay, imgMenu, imgCountry, imgSharingAvatar;
    long localTestId;

    int testId;
    List<FileModel> listAllFile = new ArrayList<>();
    List<AnswerModel> listAnswer = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();
    /**
     * Static, so every fragment of this class shares one instance and it outlives each fragment.
     * It holds the current step index, the answer counter and the current video path, which is why
     * start and restart set the index back to 0 themselves.
     */
    static TestSettingModel setting = new TestSettingModel();
    /**
     * isPlayingAudio and isPlayingVideo record which player onResume should restart; isPlayingTest
     * decides whether taps show the pause button; isFinishTest lets the back press leave without a
     * confirmation.
     */
    boolean isRepeat = false, isFinishTest = false, isPlayingTest = false, isPlayingAudio = false, isPlayingVideo = false, isReAnswer = false;
    int countOfRepeat = 0, limitTime = 0;
    LogApiModel logApi17;

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.e("media ", "__onpause");
            // Only pauses the players; the playing flags keep their values so onResume can tell
            // which player was running.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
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
            // Audio is checked first, so when both flags are set only the answer clip resumes.
            // Video does not continue from its old position: playVideo replays the stored path
            // from the start on a new player.
            if (audioPlayer != null && isPlayingAudio) {
                audioPlayer.start();
            } else if (mediaPlayer != null && isPlayingVideo) {
                // Without a surface yet, playback restarts once the surface is created
                if (sfHolder != null)
                    playVideo(setting.getCurrentVideoPath());
                else
                    isResumingPlayer = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that the system re-creates, after a rotation for example, has no sharing. It
        // shows nothing, since HomeActivity starts again from the home screen.
        if (sharing == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_sharing_detail, container, false);
        // The data request runs on its own thread, so the view is bound and returned below while
        // the request is still in flight.
        loadShareData();
        initView(view);
        initEvent();
        return view;
    }

    LoadingDataDialog loadingData;

    void initView(View view) {
        imgBack = view.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);

        imgRePlay = view.findViewById(R.id.imgRePlay);
        imgReStart = view.findViewById(R.id.imgRestartTest);
        imgPause = view.findViewById(R.id.imgPause);
        imgSharingAvatar = view.findViewById(R.id.imgSharingAvatar);
        imgCountry = view.findViewById(R.id.imgCountry);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvTime = view.findViewById(R.id.tvTime);
        lnReplayAndReStart = view.findViewById(R.id.lnReplayAndRestart);
        sfvDisplay = view.findViewById(R.id.sfvDisplay);
        tvDuration = view.findViewById(R.id.tvDucration);
        tvCenterPoin = view.findViewById(R.id.tvCenterPoint);
        tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(sharing.getMessage());
        tvScore = view.findViewById(R.id.tvScore);
        lnUserAvatar = view.findViewById(R.id.lnUserAvatar);

        lnCueCard = view.findViewById(R.id.lnCueCard);
        tvCountDown = view.findViewById(R.id.tvCountDown);
        tvContent = view.findViewById(R.id.tvContent);
        imgStartOrReview = view.findViewById(R.id.imgStartOrReview);
        imgAvatar = view.findViewById(R.id.imgAvatar);


        lnAction = view.findViewById(R.id.lnAction);
        lnRate = view.findViewById(R.id.lnRating);
        btncomment = view.findViewById(R.id.btnComment);
        btnLike = view.findViewById(R.id.btnLike);
        btnRate = view.findViewById(R.id.btnRate);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnCancel = view.findViewById(R.id.btnCancel);
        edtRating = view.findViewById(R.id.edtRate);


        tvUserName.setText(sharing.getUserNane());
        tvTime.setText(sharing.getTime());
        // Glide loads the sharer's country image into imgCountry, tied to the activity's
        // lifecycle.
        Glide.with(rootActivity).load(sharing.getCountryUrl(rootActivity)).into(imgCountry);
    }

    /**
     * Returns the first entry whose question id matches the answer's id, ignoring case, or null
     * when none matches; every entry must have a non-null question id, since equalsIgnoreCase is
     * called on it.
     */
    TestConversationModel getQuestionFromId(List<TestConversationModel> listRepeat, AnswerModel answerModel) {
        for (int i = 0; i < listRepeat.size(); i++) {
            if (listRepeat.get(i).getQuestionId().equalsIgnoreCase(answerModel.getQuestionId()))
                return listRepeat.get(i);
        }
        return null;
    }

    void initEvent() {

        // While answers exist and the test is not finished, back asks for confirmation through
        // ConfirmDialog and pops only on OK; otherwise it pops at once. The handler returns false
        // in both branches.
        rootActivity.setOnBackPress(new OnBackPressInterface() {
            @Override
            public boolean onBackPress() {
                if (listAnswer.size() > 0 && !isFinishTest) {
                    InteractConfirmDialog call = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            rootActivity.popBackStrack();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    };
                    ConfirmDialog conf = ConfirmDialog.NewInstanst(rootActivity.getString(R.string.testNotFinished), call);
                    conf.show(rootActivity.getSupportFragmentManager(), "");
                } else
                    rootActivity.popBackStrack();
                return false;
            }
        });
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgLeftAction:
                        rootActivity.popBackStrack();
                        break;
                    // Pausing clears the playing flags through pauseMedia(true), so a later
                    // onResume restarts neither player until Replay is pressed.
                    case R.id.imgPause:
                        pauseMedia(true);
                        isPlayingTest = false;
                        imgPause.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.VISIBLE);
                        break;

                    // Replay hides the pause menu and restarts whichever player resumeMedia picks,
                    // audio first.
                    case R.id.imgRePlay:

                        lnReplayAndReStart.setVisibility(View.GONE);
                        resumeMedia(true);
                        isPlayingTest = true;
                        break;

                    // Taps on the video or on the answer avatar only reveal the pause button, and
                    // only while the test is playing.
                    case R.id.sfvDisplay:
                        showPauseButton();
                        break;
                    case R.id.lnUserAvatar:
                        showPauseButton();
                        break;
                    // Starts from step 0; listSentence must be non-empty here, since get(0) is not
                    // guarded.
                    case R.id.imgStartOrReview:
                        isPlayingTest = true;
                        setting.setCurentConversation(0);
                        playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        break;
                    // Restart also zeroes the answer counter, so a question with several answers
                    // starts again from its first clip, not from where the paused sequence
                    // stopped.
                    case R.id.imgRestartTest:
                        isPlayingTest = true;
                        lnUserAvatar.setVisibility(View.GONE);
                        setting.setCurentConversation(0);
                        setting.setCountForPlayAnswer(0);
                        playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
                        imgStartOrReview.setVisibility(View.GONE);
                        lnReplayAndReStart.setVisibility(View.GONE);
                        break;
                    // Comment and rate act only when Utils.isOnline reports a connection; offline
                    // taps do nothing.
                    case R.id.btnComment:
                        if (Utils.isOnline(rootActivity))
                            DialogListMainComment.newInstant(sharing).show(rootActivity.getSupportFragmentManager(), "");
                        break;
                    case R.id.btnRate:
                        // Rating swaps the action row for the rating form; Cancel swaps it back.
                        if (Utils.isOnline(rootActivity)) {

                            lnAction.setVisibility(View.GONE);
                            lnRate.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.btnSubmit:
                        if (Utils.isOnline(rootActivity))
                            rateSharing();
                        break;
                    case R.id.btnCancel:
                        lnAction.setVisibility(View.VISIBLE);
                        lnRate.setVisibility(View.GONE);
                        break;

                }
            }
        };
        imgBack.setOnClickListener(onClick);
        sfvDisplay.setOnClickListener(onClick);
        lnUserAvatar.setOnClickListener(onClick);
        imgStartOrReview.setOnClickListener(onClick);
        imgPause.setOnClickListener(onClick);
        imgReStart.setOnClickListener(onClick);
        imgRePlay.setOnClickListener(onClick);
        btncomment.setOnClickListener(onClick);
        btnRate.setOnClickListener(onClick);
        btnLike.setOnClickListener(onClick);
        btnCancel.setOnClickListener(onClick);
        btnSubmit.setOnClickListener(onClick);
        // Keeps the current surface in sfHolder, which playVideo and prepareFirstQuestion attach
        // to each new player.
        sfvDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                sfHolder = holder;
                if (!isResumingPlayer) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDisplay(sfHolder);
                            // Attaching the existing player to the new surface, then starting and
                            // pausing it, leaves it paused, and video is marked as not playing.
                            mediaPlayer.start();
                            mediaPlayer.pause();
                            isPlayingVideo = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When onResume found no surface, the stored video path is replayed here from
                    // its start and the pending flag is cleared.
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
                // Cleared so onResume defers playback until a new surface exists.
                sfHolder = null;
            }
        });


    }

    /**
     * Shows the pause button for one second. Each tap posts its own hide, so an earlier tap's hide
     * can remove the button less than a second after the latest tap.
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
     * With isChangeState true the flags are cleared so the lifecycle will not resume the players;
     * with false the flags keep their values.
     */
    void pauseMedia(Boolean isChangeState) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (isChangeState)
                isPlayingVideo = false;
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            if (isChangeState)
                isPlayingAudio = false;
        }
    }

    /**
     * Restarts at most one player: audio when audioPlayer exists, otherwise video. audioPlayer is
     * never set back to null, so after the first answer clip this method restarts audio.
     */
    void resumeMedia(Boolean isChangeState) {
        if (audioPlayer != null) {
            audioPlayer.start();
            if (isChangeState)
                isPlayingAudio = true;
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (isChangeState)
                isPlayingVideo = true;
            return;
        }

    }

    /**
     * Advances the step index and plays that step's video. Past the last step the test loops back:
     * step 0 is prepared paused and the start button is shown. With 7 steps, index 6 becomes 7,
     * which is not below 7, so the reset branch runs.
     */
    void playNextQuestion() {
        setting.increaseCurrConversation();

        if (setting.getCurentConversation() < listSentence.size()) {
            playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
        } else {
            isPlayingTest = false;
            setting.setCurentConversation(0);
            prepareFirstQuestion();
            lnUserAvatar.setVisibility(View.GONE);
            imgStartOrReview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays the current step, either its main video (true) or its repeated-question video
     * (false); an index past the end plays nothing.
     */
    void playQuestionAgain(Boolean isQuestionPart) {
        if (setting.getCurentConversation() < listSentence.size()) {
            if (isQuestionPart)
                playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
            else playVideo(listSentence.get(setting.getCurentConversation()).getRepeatedVideo());
        }
    }

    /**
     * Stores the path in setting first so onResume and surfaceCreated can replay it, then replaces
     * the old player with a new one. A failed prepare is only logged and the method still goes on
     * to start the player.
     */
    void playVideo(String video) {
        try {
            setting.setCurrentVideoPath(video);
            String path = TestConversationModel.getPlayBufferVideoUrl(video, rootActivity);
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

            // sfHolder is null before the surface exists and after it is destroyed; surfaceCreated
            // attaches the player once a surface appears.
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;
            // Every playVideo call creates a fresh player, so the completion and error listeners
            // are attached again each time, after start.
            setMediaPlayEvent(mediaPlayer);
            Log.e("index", "_____path " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the text after the last '/' as the file name under the app's data folder: 'a/b/q1.mp4'
     * gives the root path, dataFolder and 'q1.mp4'. A url without '/' gives lastIndexOf -1, so the
     * whole url is used.
     */
    String getLocalPathFromUrl(String url, Context context) {
        String localName = url.substring(url.lastIndexOf('/') + 1);
        return Utils.getRootPath(context) + UrlHelper.dataFolder + localName;
    }

    /**
     * Created on the thread that constructs the fragment, so posted runnables run on that thread's
     * looper; the pause button, the loading callback and failed audio clips post through it.
     */
    Handler handler = new Handler();
    /**
     * Set by onResume when no surface exists and consumed by surfaceCreated.
     */
    Boolean isResumingPlayer = false;

    /**
     * Loads step 0 like playVideo but pauses straight after start and leaves isPlayingVideo false,
     * so the surface has a ready player while the start button waits. It does not update the
     * stored video path. An empty listSentence throws inside the try and is only logged.
     */
    void prepareFirstQuestion() {
        try {
            setting.setCurentConversation(0);
            String path = TestConversationModel.getPlayBufferVideoUrl(listSentence.get(setting.getCurentConversation()).getVideoUrl(), rootActivity);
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
            mediaPlayer.pause();
            isPlayingVideo = false;
            setMediaPlayEvent(mediaPlayer);
            Log.e("index", "_____path " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The error listener returns false, and MediaPlayer then calls the completion listener, so a
     * failing video moves the sequence on like a finished one.
     */
    void setMediaPlayEvent(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("index", "_____Err   what " + what + "__ extra " + extra);
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlayingVideo = false;
                // Reads the step that just finished; the index has not moved yet, since only the
                // branches below advance it.
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel conservation = listSentence.get(setting.getCurentConversation());
                    // The next step depends on the type of the conversation that just finished
                    switch (conservation.getType()) {
                        case UrlHelper.SENTENCE_QUESTION:

                            // A part 2 question plays no answer at this point: its text goes onto
                            // the cue card and the next step plays at once.
                            if (conservation.getQuestionType() == UrlHelper.QUESTION_PART2) {
                                lnCueCard.setVisibility(View.VISIBLE);
                                tvContent.setText(conservation.getQuestionText());
                                playNextQuestion();
                            } else {

                                // Other questions play their answer clips; playAnswer advances the
                                // index itself when the last clip ends.
                                playAnswer(listSentence.get(setting.getCurentConversation()));
                            }

                            break;
                        // The end of the note-taking step plays the part 2 answer; when it has a
                        // single clip, that clip's completion hides the cue card.
                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                            playAnswer(listSentence.get(setting.getCurentConversation()));
                            break;
                        // Introductions have no answers and chain straight to the next video;
                        // after the last step nothing more plays.
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                            setting.increaseCurrConversation();
                            if (setting.getCurentConversation() < listSentence.size())
                                playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());
                            break;
                        // End of test marks the test finished; step types not listed in this
                        // switch do nothing, and the chain stops.
                        case UrlHelper.SENTENCE_END_OF_TEST:
                            onFinishTest();
                            break;
                    }
                }
            }
        });
    }

    /**
     * The number of answer clips picks the sequence. One clip is followed by the next step. Two
     * clips have the repeated question between them. Three clips run as answer, repeated question,
     * answer, main question again, answer. The replayed videos return through the completion
     * listener, which calls playAnswer again with the counter moved on.
     */
    void playAnswer(TestConversationModel conservation) {
        // countForPlayAnswer must be below the number of answers; an empty answer list throws
        // here, outside any try.
        AnswerModel answer = conservation.getListAnswer().get(setting.getCountForPlayAnswer());
        lnUserAvatar.setVisibility(View.VISIBLE);
        // Other sizes show the avatar but play nothing, so the sequence stops there.
        switch (conservation.getListAnswer().size()) {
            case 1:
                playAudio(answer.getAnswerUrl(), new InteractMedia() {
                    @Override
                    public void onComplete() {
                        if (conservation.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE)
                            lnCueCard.setVisibility(View.GONE);
                        playNextQuestion();
                    }
                });

                break;
            case 2:
                // The counter only changes inside completion callbacks, which run later, so only
                // one of these checks matches and one clip starts per call. For two answers: count
                // 0 plays the first clip, sets 1 and replays the repeated question; that video's
                // completion calls playAnswer, count 1 plays the second clip, resets to 0 and
                // moves on.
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
            case 3:
                if (setting.getCountForPlayAnswer() == 0)
                    playAudio(answer.getAnswerUrl(), new InteractMedia() {
                        @Override
                        public void onComplete() {
                            setting.increaseCountForPlayAnswer();
                            playQuestionAgain(false);
                        }
                    });
                // For three answers the middle clip is followed by the main question video, not
                // the repeated one, before the last clip.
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
        }
    }

    /**
     * A single audio player is reused: stopped and reset for each new clip instead of being
     * recreated. If any step throws, the player is reset and the callback is posted so the
     * sequence moves on.
     */
    void playAudio(String url, InteractMedia callback) {
        try {
            Log.e("audioPath", "audio " + url);

            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
            } else
                audioPlayer = new MediaPlayer();

            // setDataSource is only allowed on an idle player, which is why the reused player is
            // stopped and reset first.
            audioPlayer.setDataSource(rootActivity, Uri.parse(TestConversationModel.getPlayBufferVideoUrl(url, rootActivity)));
            audioPlayer.prepare();
            audioPlayer.start();
            isPlayingAudio = true;
            // The listener is set after start; it hides the avatar and hands control to the
            // caller's next step.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlayingAudio = false;
                    lnUserAvatar.setVisibility(View.GONE);
                    callback.onComplete();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Reset puts the player back to idle so the next clip can set its data source.
            if (audioPlayer != null)
                audioPlayer.reset();
            isPlayingAudio = false;
            lnUserAvatar.setVisibility(View.GONE);
            // Posting instead of calling directly lets the current playAnswer call return before
            // the next step starts, and keeps the chain moving when a clip cannot play.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }


    }

    /**
     * Shows the start button again so the test can be replayed, and marks it finished so back
     * leaves without a prompt.
     */
    void onFinishTest() {
        imgStartOrReview.setVisibility(View.VISIBLE);
        isFinishTest = true;
    }

    /**
     * The response is parsed on the network callback thread: data.test_detail.test supplies
     * test_option and the parts, then the file list goes to LoadingDataDialog. Any exception is
     * written to the log file, and the loading dialog is then not shown.
     */
    void loadShareData() {
        // Both onResponse and onFailure hide the loading indicator; onFailure also shows an error.
        rootActivity.showLoading();
        // One log entry records the url, the outcome and the message, and is written to the log
        // file on failure, on success and on a parse exception.
        logApi17 = new LogApiModel(LogActionName.CALL_API + LogActionName.get_the_test_share_detail);
        logApi17.addData(LogActionName.URL, "https://api.example/api/v1/ielts-test/share/" + sharing.getShareId());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Callback onCall = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___fail ");
                        logApi17.setStatus(LogActionName.FAIL);
                        logApi17.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.hideLoading();
                                rootActivity.showErrorDialog();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            rootActivity.hideLoading();
                            String dataString = response.body().string();
                            logApi17.setMessage(dataString);
                            LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                            Log.e("fail", "___Succes " + dataString);
                            JSONObject data = new JSONObject(dataString);
                            JSONObject test_detail = data.getJSONObject("data").getJSONObject("test_detail");
                            JSONObject test = test_detail.getJSONObject("test");
                            // Must be set before initDataFromJsonNew, which branches on it.
                            testOption = test.getInt("test_option");
                            initDataFromJsonNew(test);
                            initListOfTestConversation();
                            // Kept in a field so loadDataCallback can dismiss it once the files
                            // are loaded.
                            loadingData = LoadingDataDialog.newInstant(listAllFile, loadDataCallback);
                            loadingData.show(rootActivity.getSupportFragmentManager(), "");

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("fail", "___exception ");
                            logApi17.setStatus(LogActionName.EXCEPTION);
                            logApi17.setMessage("fail 2 " + e.getMessage());
                            logApi17.addException(e);
                            LogUtils.writeToFileLog(logApi17.convertToJson(), rootActivity);
                        }

                    }
                };
                // Sent with the authorization header from ShareUtils, with onCall as the callback
                // for the result.
                ConnectUtils.connectGetApiWithHeader("https://api.example/api/v1/ielts-test/share/" + sharing.getShareId(), onCall, ShareUtils.getAuthorization(rootActivity));
            }
        });
        thread.start();
    }

    /**
     * listTopic collects every part in test order: intro, part 1 topics,
     * part 2, then part 3. A parse error keeps whatever was added before it.
     */
    void initDataFromJsonNew(JSONObject data) {
        try {

            // domain_name is the prefix for every media path parsed below and for the part 2
            // introduction link.
            String path = data.getString("domain_name");
            // Parts read per option: intro and part 1 for PART1 or FULL; part 2 for PART2,
            // PART2AND3 or FULL; part 3 for PART3, PART2AND3 or FULL. With PART2AND3, listTopic
            // ends as [part 2, part 3].
            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject introPart1 = data.getJSONObject("introduce");
                TopicModel topic = new TopicModel();
                topic.getDataFromJson(introPart1, path, rootActivity);
                listTopic.add(topic);

                JSONArray part1Array = data.getJSONArray("part1");
                for (int i = 0; i < part1Array.length(); i++) {
                    JSONObject obj = part1Array.getJSONObject(i);
                    TopicModel part1Topic1 = new TopicModel();
                    part1Topic1.getDataFromJson(obj, path, rootActivity);
                    listTopic.add(part1Topic1);
                }
            }

            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {
                JSONObject obj = data.getJSONObject("part2");
                TopicModel topic = new TopicModel();
                topic.getDataFromJson(obj, path, rootActivity);
                // The introduction link parsed for part 2 is replaced by the domain plus the path
                // from ShareUtils.
                String intro = path + ShareUtils.getIntroducePart2(rootActivity);
                topic.setIntroduceLink(intro);
                topic.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(topic);

            }
            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {

                JSONObject obj = data.getJSONObject("part3");
                TopicModel topic = new TopicModel();
                // Part 3 uses its own parser, which also receives testOption.
                topic.getDataPart3FromJson(obj, path, testOption, rootActivity);
                topic.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(topic);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the topics in order and, for each topic, adds the topic's own step, then one step per
     * question, then an end-of-take-note step for part 2 and an end-of-test step for part 3;
     * alongside, every video and answer clip goes into listAllFile. Option PART2AND3 with one part
     * 2 question and two part 3 questions gives seven steps: part 2 topic, its question, end of
     * take note, part 3 topic, two questions, end of test.
     */
    void initListOfTestConversation() {
        for (int i = 0; i < listTopic.size(); i++) {
            listSentence.add(listTopic.get(i).getTestConversation(i));
            listAllFile.add(new FileModel(listTopic.get(i).getIntroduceLink()));
            for (int questIndex = 0; questIndex < listTopic.get(i).getListQuestion().size(); questIndex++) {
                QuestionModel question = listTopic.get(i).getListQuestion().get(questIndex);
                listAllFile.add(new FileModel(question.getVideoUrl()));
                // A repeat video is queued only when it is non-null and not empty.
                if (question.getRepeatVideoUrl() != null && !question.getRepeatVideoUrl().equalsIgnoreCase(""))
                    listAllFile.add(new FileModel(question.getRepeatVideoUrl()));
                if (question.getListAnswer().size() > 0) {
                    for (int answerCount = 0; answerCount < question.getListAnswer().size(); answerCount++) {
                        AnswerModel answer = question.getListAnswer().get(answerCount);
                        // Answer clips are marked as audio files; the other entries use
                        // FileModel's one-argument constructor.
                        listAllFile.add(new FileModel(answer.getAnswerUrl(), UrlHelper.FILE_AUDIO));
                    }
                }

                listSentence.add(question.getTestConversation(i, questIndex));
            }

            // The end-of-take-note step is built from the first question, so a part 2 topic needs
            // at least one question.
            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART2) {
                QuestionModel question = listTopic.get(i).getListQuestion().get(0);
                listSentence.add(question.getEndOfTakeNoteConversation(i, listTopic.get(i).getEndOfTakeNote()));
                listAllFile.add(new FileModel(listTopic.get(i).getEndOfTakeNote()));

            }

            if (listTopic.get(i).getType() == UrlHelper.TOPIC_PART3) {
                listSentence.add(listTopic.get(i).getEndOfTestConversation(i));
                listAllFile.add(new FileModel((listTopic.get(i).getEndOfTest())));
            }
        }
    }


    /**
     * Queues a step's main video only when it is not saved locally and flags saved ones as
     * present; a repeated video is only checked and flagged, never queued.
     */
    void initListFile() {
        for (int i = 0; i < listSentence.size(); i++) {
            TestConversationModel conversation = listSentence.get(i);
            if (!Utils.checkSavedFileExist(conversation.getVideoUrl(), rootActivity)) {
                listAllFile.add(new FileModel(conversation.getVideoUrl()));
            } else conversation.setFirstFileExist(true);

            if (conversation.getRepeatedVideo() != null && !conversation.getRepeatedVideo().equalsIgnoreCase(""))
                if (Utils.checkSavedFileExist(conversation.getRepeatedVideo(), rootActivity)) {
                    conversation.setSecondFileExist(true);
                }
        }
    }

    /**
     * After LoadingDataDialog finishes, waits 500 ms, then dismisses it, prepares step 0 paused
     * and shows the start button. Cancelling does nothing here.
     */
    InteractLoadingData loadDataCallback = new InteractLoadingData() {
        @Override
        public void onFinishLoadData() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingData.dismiss();
                    prepareFirstQuestion();
                    imgStartOrReview.setVisibility(View.VISIBLE);

                }
            }, 500);


        }

        @Override
        public void onCancelLoadData() {

        }
    };


    Boolean isRecordAgain = false, isRecording = false;
    int currentPart = -1, timeDuration = 0;
    String duration;

    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();
    /**
     * Seconds left in the note-taking countdown; nothing sets it back, so a second countdown on
     * the same instance starts at 0.
     */
    int takeNoteTime = 60;

    /**
     * Counts down on a background thread with one UI update per second, then advances the step
     * index and plays that step's video. Starting from 60, the label goes from '60 s' down to '1
     * s' before the advance.
     */
    void startTakeNoteTime() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (takeNoteTime > 0) {
                    // Copied into a final local because takeNoteTime is decremented before the
                    // posted update runs.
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
                        if (setting.getCurentConversation() < listSentence.size()) {

                            setting.increaseCurrConversation();
                            playVideo(listSentence.get(setting.getCurentConversation()).getVideoUrl());

                        }
                    }
                });

            }
        });
        thread.start();
    }


    /**
     * Posts the typed rating and the share id with the authorization header. On success the form
     * is cleared, the action row returns and the score from data.rating is shown; if that field is
     * missing, the score label is shown with its old text. On failure the error dialog appears and
     * the rating form stays open.
     */
    void rateSharing() {
        rootActivity.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("rating", edtRating.getText().toString());
        builder.add("share_id", sharing.getShareId() + "");
        ConnectUtils.connectApiWithHeader(builder.build(), "https://api.example/api/v1/ielts-test/rating", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.hideLoading();
                        rootActivity.showErrorDialog();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread; only the UI changes move to the main
                // thread.
                final String dataString = response.body().string();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rootActivity.hideLoading();
                        Log.e("Sucess", "___Sucess " + dataString);
                        edtRating.setText("");
                        lnAction.setVisibility(View.VISIBLE);
                        lnRate.setVisibility(View.GONE);
                        tvScore.setVisibility(View.VISIBLE);
                        try {
                            JSONObject data = new JSONObject(dataString).getJSONObject("data");
                            tvScore.setText(data.getString("rating"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        }, ShareUtils.getAuthorization(rootActivity));
    }


    /**
     * Releases both players and removes the back-press handler, so the activity stops calling into
     * this fragment once it is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("onDestroy", "Detach");
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
            if (audioPlayer != null)
                audioPlayer.release();

            rootActivity.setOnBackPress(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Drives the simulated speaking test: it plays one conversation video at a time, records the
 * learner's spoken answers and plays audio back, reporting each step to the view. playVideo and
 * prepareFirstQuestion each build a fresh MediaPlayer and attach the completion handler from
 * setMediaPlayEvent. That handler reads the entry at the setting's current conversation index to
 * choose the next step: record, take notes, play the next video or end the test. The surface
 * callback, the lifecycle methods and the playing/resuming flags share sfHolder, so video can be
 * re-shown once a surface exists. initData must run first, because nearly every method uses
 * setting, viewModel, context or listSentence.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zenrarel.ielts.speaking.test.custom.MyMeadiaRecorder;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestSettingModel;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.view.TestSimulatorView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SimulatorMediaPre {
    Context context;
    SimulatorDataPre dataPresent;
    TestSimulatorView viewModel;
    /**
     * Indexed by setting.getCurentConversation(). An index at or past its size makes the
     * completion handler do nothing.
     */
    List<TestConversationModel> listSentence;
    /**
     * The video player for the current conversation entry. Each playVideo or prepareFirstQuestion
     * call releases it and replaces it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Created on demand by playAudio and released and nulled when playback completes. resumeMedia
     * and onResume use its non-null state to favour audio over video.
     */
    MediaPlayer audioPlayer;
    TestSettingModel setting;
    /**
     * Holds the active MediaRecorder. Its recorder is null whenever no recording is live: after a
     * stop, after a discard, or after a failed prepare.
     */
    MyMeadiaRecorder mRecorder = new MyMeadiaRecorder();

    Boolean isRecording = false;

    boolean isPlayingAudio = false;
    boolean isPlayingVideo = false;
    /**
     * Set by onResume when playback must restart but no surface exists yet; surfaceCreated then
     * performs the replay.
     */
    boolean isResumingPlayer = false;

    SurfaceHolder sfHolder;

    /**
     * isReview switches the completion handler from recording to playing stored answers.
     * isRecordAgain marks a recording discarded by onPause, so that onResume starts it again.
     */
    boolean isFinishTest = false, isReview = false,isRecordAgain = false;
    /**
     * Output path of the latest recording. releaseRecording deletes this file.
     */
    String currentRecordFile;

    public void initData(TestSettingModel set, SimulatorDataPre dataPresent, TestSimulatorView view, Context mContext) {
        this.setting = set;
        this.dataPresent = dataPresent;
        this.viewModel = view;
        context = mContext;
        listSentence = dataPresent.getListSentence();
    }

    public void setListData(List<TestConversationModel> data) {
        listSentence = data;
    }

    public void setSetting(TestSettingModel setting) {
        this.setting = setting;
    }

    public SurfaceHolder getSurfaceHolder() {
        return this.sfHolder;
    }

    /**
     * Each call returns a new callback. When a surface appears it either shows the current video's
     * first frame or, if isResumingPlayer is set, replays that video.
     */
    public SurfaceHolder.Callback getSurfaceCallBack() {
        return new SurfaceHolder.Callback() {

            public void surfaceCreated(SurfaceHolder sfh) {
                sfHolder = sfh;
                if (!isResumingPlayer) {
                    if (mediaPlayer != null) {
                        // Show the first frame of the prepared video on the new surface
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
                    // playVideo recreates the player, so the resumed video starts again from its
                    // beginning rather than from the paused position.
                    playVideo(setting.getCurrentVideoPath());
                    isPlayingVideo = true;
                    isResumingPlayer = false;
                }


            }


            public void surfaceChanged(SurfaceHolder sfh, int arg1, int arg2, int arg3) {
                sfHolder = sfh;
            }


            public void surfaceDestroyed(SurfaceHolder sfh) {
                // With no surface, onResume sets isResumingPlayer instead of playing, so playback
                // waits for the next surfaceCreated.
                sfHolder = null;

            }
        };
    }

    /**
     * Loads a video and leaves it paused on its first frame. Unlike playVideo, it does not check
     * that the file exists before loading.
     */
    public void prepareFirstQuestion(String path) {
        try {
            // Stored so that onResume and surfaceCreated can reload the same video later.
            setting.setCurrentVideoPath(path);
            Log.e("path ", "play path " + path);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }


            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(context, Uri.parse(path));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            // Starting and then pausing at once renders the first frame onto the surface without
            // playing the video.
            mediaPlayer.start();
            mediaPlayer.pause();
            isPlayingVideo = false;
            setMediaPlayEvent(mediaPlayer);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }




    /**
     * Replaces the current player and starts playing the video at path immediately.
     */
    public void playVideo(String path) {
        try {
            setting.setCurrentVideoPath(path);
            Log.e("path ", "file path " + path);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // For a missing file the view is told to load the remaining data, and mediaPlayer
            // stays null. start, resumeMedia and onResume then skip video until a later call loads
            // a file that exists.
            if (!new File(path).exists()) {
                viewModel.onloadingRestData();
                return;
            }

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(context, Uri.parse(path));
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(sfHolder);
            mediaPlayer.start();
            isPlayingVideo = true;
            // Every new player needs its own listeners, because the old player that held them has
            // been released.
            setMediaPlayEvent(mediaPlayer);

            Log.e("index", "_____path " + path);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The error listener returns false, which makes MediaPlayer call the completion listener too,
     * so an error also advances the conversation flow.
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
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Only an introduction entry moves the conversation index forward here. The other
                // branches leave the index unchanged and hand control to the view or the recorder.
                isPlayingVideo = false;
                if (setting.getCurentConversation() < listSentence.size()) {
                    TestConversationModel sentence = listSentence.get(setting.getCurentConversation());
                    switch (sentence.getType()) {
                        // After note-taking, the avatar display is hidden and a recording starts
                        // with the avatar flag set. In review mode the stored answer is played
                        // instead.
                        case UrlHelper.SENTENCE_END_OF_TAKE_NOTE:
                            if (!isReview) {
                                viewModel.onHideDisplay();
                                startRecording(listSentence.get(setting.getCurentConversation()), true, null);
                            } else {
                                viewModel.playAnswer(listSentence.get(setting.getCurentConversation()));
                            }


                            break;
                        case UrlHelper.SENTENCE_QUESTION:
                            // Part 2 questions lead to note-taking first; every other question
                            // type goes straight to recording.
                            if (sentence.getQuestionType() != UrlHelper.QUESTION_PART2) {
                                if (!isReview) {
                                    startRecording(sentence, false, null);
                                } else {
                                    viewModel.playAnswer(listSentence.get(setting.getCurentConversation()));
                                }
                            } else {
                                if (!isReview) {
                                    viewModel.onStartTakeNote(sentence);
                                } else {
                                    viewModel.onShowTakeNoteForReview(sentence);
                                }

                            }

                            break;
                        case UrlHelper.SENTENCE_NORMAL_INTRODUCE:
                            // Example: if the index is 3 and entry 3 is an introduction, the index
                            // becomes 4 and entry 4's video plays, provided 4 is less than the
                            // list size.
                            setting.increaseCurrConversation();
                            if (setting.getCurentConversation() < listSentence.size()) {
                                TestConversationModel nextSentence = listSentence.get(setting.getCurentConversation());
                                // A repeat video is fetched only while the test is unfinished and
                                // the entry's repeated-video value is non-empty.
                                if (!isFinishTest && nextSentence.getRepeatedVideo() != null && !nextSentence.getRepeatedVideo().equalsIgnoreCase("") ) {
                                    dataPresent.downloadRepeatVideo(nextSentence, context);
                                }
                                playVideo(Utils.getFirstVideoUrl(nextSentence, context));

                            }
                            break;
                        case UrlHelper.SENTENCE_END_OF_TEST:
                            viewModel.onFinishTest();

                            break;

                    }
                }
            }
        });

    }

    /**
     * Tells the view to enter recording mode, chooses the output file, and then configures the
     * recorder. The calls run in the order MediaRecorder requires: source, format, encoder, output
     * file, prepare, start.
     */
    public void startRecording(TestConversationModel model, Boolean isNeedToShowAvatar, AnswerModel answerModel) {
        int timeLimit = 0;
        if (model.getQuestionType() == UrlHelper.QUESTION_PART2) {
            timeLimit = UrlHelper.PART2_LIMIT_TIME;
        }
        if (model.getQuestionType() == UrlHelper.QUESTION_PART1 || model.getQuestionType() == UrlHelper.QUESTION_INTRODUCE) {
            timeLimit = UrlHelper.PART1_LIMIT_TIME;
        }
        if (model.getQuestionType() == UrlHelper.QUESTION_PART3) {
            timeLimit = UrlHelper.PART3_LIMIT_TIME;
        }
        viewModel.onUpdateRecodingViewThread();

        viewModel.onRecordAnswer(model, isNeedToShowAvatar);

        // The recording gets a new buffer file unless the answer URL already points into this
        // test's answer folder. In that case the same file name is reused under buffer/audio. For
        // example, a URL ".../test_answers/test_7/q1.mp3" with test id 7 maps to
        // ".../buffer/audio/q1.mp3", and re-recording writes to that file.
        if (answerModel == null || !answerModel.getAnswerUrl().contains("test_answers/test_" + dataPresent.getTestId())) {
            Date d = new Date();
            String filename = model.getQuestionId() + d.getTime() + ".mp3";
            String path = TestConversationModel.getAudioBufferForder(context);
            File f = new File(path);
            // The buffer folder is created when it is missing, so setOutputFile gets a directory
            // that exists.
            if (!f.exists()) {
                f.mkdirs();
            }
            currentRecordFile = path + filename;
        } else {
            currentRecordFile = answerModel.getAnswerUrl().replace("test_answers/test_" + dataPresent.getTestId(), "buffer/audio");
        }
        MediaRecorder recorder = new MediaRecorder();
        recorder.reset();
        mRecorder.setMediaRecorder(recorder);
        mRecorder.getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mRecorder.getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.getMediaRecorder().setOutputFile(currentRecordFile);
        try {
            mRecorder.getMediaRecorder().prepare();
        } catch (Exception e) {
            // On a failed prepare the recorder is released and cleared and the method returns. The
            // view has already been switched to recording mode and isRecording stays unchanged.
            e.printStackTrace();
            mRecorder.getMediaRecorder().release();
            mRecorder.setMediaRecorder(null);
            return;
        }
        // isRecording is set only once prepare has succeeded, just before capture starts.
        isRecording = true;
        mRecorder.setPause(false);
        mRecorder.getMediaRecorder().start();
    }

    /**
     * Ends a recording and keeps its file. MediaRecorder.stop throws a RuntimeException when
     * nothing usable was captured; it is caught here so that reset and release still run.
     */
    public void stopRecording() {
        try {

            viewModel.onStopRecord();
            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;
                try {
                    mRecorder.getMediaRecorder().stop();
                } catch (RuntimeException stopEx) {
                    stopEx.printStackTrace();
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
     * Discards a recording: the recorder is released without calling stop, and the output file is
     * deleted. onPause and onDetach use this.
     */
    public void releaseRecording() {
        try {

            viewModel.onStopRecord();
            if (mRecorder.getMediaRecorder() != null) {
                isRecording = false;
                mRecorder.getMediaRecorder().reset();
                mRecorder.getMediaRecorder().release();
                mRecorder.setMediaRecorder(null);
            }

            File f = new File(currentRecordFile);
            if (f.exists()) {
                f.delete();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the existing audio player after stop and reset, or creates one. prepare runs
     * synchronously on the calling thread. On completion the player is released and nulled, the
     * avatar is hidden and callBack is notified.
     */
    public void playAudio(String path, InteractMedia callBack) {
        try {
            Log.e("audioPath", "audio " + path);
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.reset();
            } else {
                audioPlayer = new MediaPlayer();

            }
            audioPlayer.setDataSource(context, Uri.parse(path));
            audioPlayer.prepare(); // might take long! (for buffering, etc)
            audioPlayer.start();
            isPlayingAudio = true;
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    viewModel.onHideUserAvatar();
                    audioPlayer.release();
                    audioPlayer = null;
                    isPlayingAudio = false;
                    callBack.onComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlayingVideo = true;
        }


    }

    /**
     * Pauses both players and clears both playing flags, so a later onResume resumes neither of
     * them.
     */
    public void pauseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlayingVideo = false;
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
            isPlayingAudio = false;
        }

    }

    /**
     * Audio takes priority: the video resumes only when no audio player exists.
     */
    public void resumeMedia() {
        if (audioPlayer != null) {
            audioPlayer.start();
            isPlayingAudio = true;
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlayingVideo = true;
        }
    }

    /**
     * Pauses video but leaves isPlayingVideo set, so onResume knows the video should come back. A
     * live recording is discarded and flagged so that onResume can restart it.
     */
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();

        }
        if (mRecorder != null && mRecorder.getMediaRecorder() != null) {
            isRecordAgain = true;
            releaseRecording();
        }

    }

    /**
     * Restores state in priority order. First it restarts a discarded recording for the current
     * entry. Otherwise it resumes audio that was playing. Otherwise it replays the current video,
     * or defers that replay until a surface exists.
     */
    public void onResume() {
        if (isRecordAgain) {
            isRecordAgain = false;
            startRecording( listSentence.get(setting.getCurentConversation()),false,null);
        } else if (audioPlayer != null && isPlayingAudio) {
            audioPlayer.start();
        } else {
            if (mediaPlayer != null && isPlayingVideo) {
                if (sfHolder != null) {
                    playVideo(setting.getCurrentVideoPath());
                } else {

                    isResumingPlayer = true;
                }


            }
        }
    }

    /**
     * Frees the recorder, discarding any live recording, and releases both players.
     */
    public void onDetach() {
        if (isRecording) {
            releaseRecording();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
            isPlayingAudio = false;
        }
    }

    public boolean isFinishTest() {
        return isFinishTest;
    }

    public void setFinishTest(boolean finishTest) {
        isFinishTest = finishTest;
    }

    public boolean isReview() {
        return isReview;
    }

    /**
     * In review mode the completion handler plays stored answers and shows review notes instead of
     * recording.
     */
    public void setReview(boolean review) {
        isReview = review;
    }

    public String getCurrentRecordFile() {
        return currentRecordFile;
    }

    public void setCurrentRecordFile(String currentRecordFile) {
        this.currentRecordFile = currentRecordFile;
    }
}

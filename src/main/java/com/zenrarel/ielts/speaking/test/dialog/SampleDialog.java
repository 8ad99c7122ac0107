/*
 * Shows a problem's sample text and, when it has a sample audio URL, a small player in a frameless
 * dialog. The player is prepared asynchronously, so a play tap before preparation ends is only
 * recorded and then honoured in onPrepared. While audio plays, a background MyThread posts a
 * progress update through the handler about once a second. The seek bar works in whole seconds.
 * Back, close and dismiss all release the player. Showing the dialog, taps and dismissal are
 * written to the file log via LogUtils with the host activity as context.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.ProblemModel;
import com.zenrarel.ielts.speaking.test.util.Utils;

public class SampleDialog extends DialogFragment {

    // values
    ProblemModel problem;

    // create object
    HomeActivity rootActivity;
    /**
     * The progress updater started by the latest play, or null before the first one; each new play
     * tells the previous one to stop and replaces it.
     */
    MyThread updateThread;
    /**
     * Null when the problem has no sample audio, and again after back, close or dismiss release
     * it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog; the updater uses it to make view changes there.
     */
    Handler handler = new Handler();
    /**
     * Set only in onPrepared; start, pause and seekTo are gated on it because the player cannot
     * play before preparation completes.
     */
    Boolean isLoaded = false;
    /**
     * Records a play tap made while still preparing, so onPrepared can start playback; a pause tap
     * clears it.
     */
    Boolean isPendingPlay = false;
    /**
     * Drives the play/pause toggle: true from a play tap until a pause tap or completion, even
     * while playback is still pending.
     */
    Boolean isPlay = false;

    // define view
    TextView tvSampleText, tvDuration;
    LinearLayout lnSampleAudio;
    SeekBar sbProgress;
    ImageView imgClose, imgPlay, imgBack;

    /**
     * Stores the problem directly on the instance; initView reads it, so the dialog must be
     * created here before it is shown.
     */
    public static SampleDialog NewInstanst(ProblemModel problemModelcurrent) {
        SampleDialog sampleDialog = new SampleDialog();
        sampleDialog.problem = problemModelcurrent;
        return sampleDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity or this cast throws; it is also the context for every
        // log write.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens only
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_sample, container, false);
        initView(v);
        initEvent();
        // log
        LogApiModel logApiModel = new LogApiModel(LogActionName.show_dialog_sample);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
        return v;
    }

    void initView(View view) {
        tvSampleText = (TextView) view.findViewById(R.id.tvSampleText);
        tvDuration = (TextView) view.findViewById(R.id.tvDuration);
        lnSampleAudio = (LinearLayout) view.findViewById(R.id.lnAudioSample);
        imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        sbProgress = (SeekBar) view.findViewById(R.id.sbProgress);
        // set value for view
        if (problem.getSampleText().trim().equalsIgnoreCase("")) {
            tvSampleText.setVisibility(View.GONE);
        } else {
            tvSampleText.setVisibility(View.VISIBLE);
            tvSampleText.setText(problem.getSampleText());
        }
        // A null or blank URL hides the whole audio section and leaves mediaPlayer null, which
        // initEvent checks before attaching player listeners.
        if (problem.getSampleAudioUrl() == null || problem.getSampleAudioUrl().trim().equalsIgnoreCase("")) {
            lnSampleAudio.setVisibility(View.GONE);
        } else {
            mediaPlayer = new MediaPlayer();
            Log.e("sampleDialog", "Path " + problem.getSampleAudioUrl());
            try {
                mediaPlayer.setDataSource(problem.getSampleAudioUrl());
                // Preparation runs asynchronously; onPrepared is attached in initEvent right after
                // this and fires later on the main looper. If setDataSource throws, the audio
                // section is hidden.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                lnSampleAudio.setVisibility(View.GONE);
            }
        }
    }

    void initEvent() {
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in whole seconds, so it is scaled to milliseconds: releasing the
                // thumb at 42 seeks to 42000 ms. A seek is applied only while audio is actually
                // playing.
                if (isLoaded && mediaPlayer.isPlaying()) {
                    Log.e("SampleDialog", "Seek to " + (seekBar.getProgress() * 1000));
                    mediaPlayer.seekTo((seekBar.getProgress() * 1000));
                }
            }
        });
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isLoaded = true;
                    // set value for seek bar
                    int max = mp.getDuration();
                    tvDuration.setText(Utils.convertSecToTime((max / 1000)));
                    Log.e("SampleDialog", "max " + (max / 1000));
                    sbProgress.setMax((max / 1000));
                    sbProgress.setProgress(0);
                    // Honours a play tap made while preparing; the pause icon and isPlay were
                    // already set at tap time.
                    if (isPendingPlay) {
                        mp.start();
                        updateThread();
                        isPendingPlay = false;
                    }

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets the toggle and the bar; the updater thread keeps looping but changes
                    // nothing while the player is not playing.
                    isPlay = false;
                    imgPlay.setImageResource(R.drawable.play);
                    sbProgress.setProgress(0);
                }
            });
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgBack:
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            // Releasing and clearing the player stops the progress ticks from
                            // updating views, since each tick skips a null player.
                            mediaPlayer = null;
                        }
                        dismiss();
                        break;
                    case R.id.imgClose:
                        // log
                        LogApiModel logApiModel = new LogApiModel(LogActionName.dialog_sample_click_close);
                        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        dismiss();
                        break;
                    case R.id.imgPlay:
                        // A play tap starts at once if prepared and otherwise defers to
                        // onPrepared; the icon switches to pause in both cases.
                        if (!isPlay) {
                            // log
                            LogApiModel logApiModelPlay = new LogApiModel(LogActionName.dialog_sample_click_play_audio);
                            LogUtils.writeToFileLog(logApiModelPlay.convertToJson(), rootActivity);
                            if (isLoaded) {
                                mediaPlayer.start();
                                updateThread();
                            } else {
                                isPendingPlay = true;
                            }
                            imgPlay.setImageResource(R.drawable.pause);
                            isPlay = true;
                        } else {
                            // log
                            LogApiModel logApiModelPause = new LogApiModel(LogActionName.dialog_sample_click_pause_audio);
                            LogUtils.writeToFileLog(logApiModelPause.convertToJson(), rootActivity);
                            isPlay = false;
                            // Clearing the pending flag stops a later onPrepared from starting
                            // audio the user has already paused.
                            isPendingPlay = false;
                            if (isLoaded) {
                                mediaPlayer.pause();
                            }
                            imgPlay.setImageResource(R.drawable.play);
                        }
                        break;
                }
            }
        };
        imgBack.setOnClickListener(onClickListener);
        imgClose.setOnClickListener(onClickListener);
        imgPlay.setOnClickListener(onClickListener);
    }

    void updateThread() {
        // Stops any earlier updater so that play after pause leaves only one thread ticking.
        if (updateThread != null) {
            updateThread.setStop(true);
        }
        // One-element holder that lets the loop read its own thread's stop flag, since the
        // Runnable exists before its MyThread does; it is filled just before start. Checking its
        // own thread rather than the field keeps an old loop stoppable after the field is
        // replaced.
        final MyThread[] current = new MyThread[1];
        updateThread = new MyThread(new Runnable() {
            @Override
            public void run() {
                while (!current[0].getStop()) {
                    // View changes are posted rather than made on this thread; each tick rechecks
                    // the player because it may be released between posting and running.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    int progress = mediaPlayer.getCurrentPosition() / 1000;
                                    sbProgress.setProgress(progress);
                                    tvDuration.setText(Utils.convertSecToTime(progress));
                                    Log.e("sample dialog", "____progress " + progress);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // One tick per second, matching the seek bar's one-second units.
                    SystemClock.sleep(1000);
                }
            }
        });
        current[0] = updateThread;
        updateThread.start();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also runs after back and close, since both call dismiss; they clear mediaPlayer first,
        // so this null check keeps it from being released twice.
        if (updateThread != null) {
            updateThread.setStop(true);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // log
        LogApiModel logApiModel = new LogApiModel(LogActionName.dimiss_sample_dialog);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), rootActivity);
    }
}

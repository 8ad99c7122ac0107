/*
 * Drives a simulated speaking test on one screen. dataPre downloads the test while progress is
 * shown, mediaPresent plays each question video and records the reply, and this fragment turns
 * each recording into an entry in listAnswer, which backs the answer list. The presenters call
 * back through the TestSimulatorView methods, and the fragment moves the test forward by changing
 * the current conversation index in the static setting and asking mediaPresent to play the next
 * video. After the last question the same screen switches to review mode, where the user can
 * replay questions and answers, re-record an answer, save the test to the local database, update
 * it or share it. Recordings stay in a buffer folder until a save or update copies them under a
 * per-test folder, and detaching clears the buffer.
 */
package com.zenrarel.ielts.speaking.test.ui;

import android.content.Context;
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
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.dialog.ChoseServicePackNoTargetDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmSaveDialog;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.dialog.ShareDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractMedia;
import com.zenrarel.ielts.speaking.test.interact.InteractShareDialog;
import com.zenrarel.ielts.speaking.test.interact.OnDismissCallback;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.model.TestSettingModel;
import com.zenrarel.ielts.speaking.test.presenter.SimulatorDataPre;
import com.zenrarel.ielts.speaking.test.presenter.SimulatorListAnswerPre;
import com.zenrarel.ielts.speaking.test.presenter.SimulatorMediaPre;
import com.zenrarel.ielts.speaking.test.presenter.TestSimulatorPresenter;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.zenrarel.ielts.speaking.test.view.TestSimulatorView;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements TestSimulatorView so that the presenters can call back into it, and keeps the test's
 * progress in fields shared by the click handlers, the callbacks and the worker threads.
 */
public class SimulatorFragmentUI extends Fragment implements TestSimulatorView {
	/**
	 * Supplies the back-press handler that initEvent installs on the activity.
	 */
	TestSimulatorPresenter presenter = new TestSimulatorPresenter();
	/**
	 * Supplies the callback that the answer adapter uses to report actions on rows.
	 */
	SimulatorListAnswerPre listAnswerPresent = new SimulatorListAnswerPre();
	/**
	 * Plays videos and audio, records answers, and holds the finish-test and review flags that
	 * decide what the start button does.
	 */
	SimulatorMediaPre mediaPresent = new SimulatorMediaPre();
	/**
	 * Loads the test's sentences, reports download progress through this view, and downloads
	 * repeat videos on demand.
	 */
	SimulatorDataPre dataPre = new SimulatorDataPre();
	
	LinearLayout lnCueCard;
	TextView tvCueCard, tvContent;
	ImageView imgStartOrReview;
	CircleImageView imgAvatar;
	RelativeLayout rlRecording;
	TextView tvAnswerEmpty;
	TextView tvProgress, tvPercent, tvCountDown;
	LinearLayout lnAction, lnLoadingData, lnRunInBackground;
	ProgressBarIndeterminateDeterminate prProgress;
	/**
	 * isRepeat is set when Repeat is pressed and cleared once a normal answer is stored.
	 * isPlayingTest decides whether a tap on the video may show the pause button.
	 */
	boolean isRepeat = false, isPlayingTest = false;
	/**
	 * isReAnswer switches onFinishAnswer from appending a new answer to overwriting currentAnwser.
	 * isSavedTest and isUpdated together decide what Save does: the first press inserts the test,
	 * and later presses update it only while a re-recorded answer is pending.
	 */
	boolean isReAnswer = false, isSavedTest = false,isUpdated=false;
	/**
	 * Blocks a second share and is copied into the record written by saveTheTest.
	 */
	boolean isSharedTest = false;
	/**
	 * Counts Repeat presses for the current question and is reset to 0 after each normal answer.
	 * At 2, onRecordAnswer hides the Repeat button.
	 */
	int countOfRepeat = 0;
	PinnedSectionListView lvAnswer;
	ImageView imgBack, imgMenu, imgSubmit, imgRePlay, imgSave, imgShare, imgPause, imgStopRecord, imgReStart;
	LinearLayout lnUserAvatar, lnReplayAndReStart;
	RelativeLayout rlDisplay;
	SurfaceView sfvDisplay;
	Button btnRepeat, btnFinish;
	ButtonFlat btnRunInBackGround;
	TextView tvDuration, tvCenterPoin;
	String duration;
	TestAnswerAdapter_new answerAdapter;
	HomeActivity rootActivity;
	/**
	 * Static, so every instance of this fragment shares it and it outlives any one screen. It
	 * holds the current conversation index and the counter that playAnswer uses to step through a
	 * sentence's answers.
	 */
	static TestSettingModel setting = new TestSettingModel();
	/**
	 * testOption picks the test to load and the title used on save. limitTime is set to the Part 1
	 * limit each time a recording starts.
	 */
	int testOption = UrlHelper.OPTION_FULL, limitTime = 0;
	/**
	 * Counts seconds of the current recording. It is stopped through setStop, and a new one is
	 * created for each recording.
	 */
	MyThread updateDurationThread;
	Boolean isPauseUpdateThread = false;
	List<FileModel> listAllFile = new ArrayList<FileModel>();
	List<AnswerModel> listAnswer = new ArrayList<AnswerModel>();
	List<TestConversationModel> listReviewSentence = new ArrayList<TestConversationModel>();
	/**
	 * Built with the no-argument constructor, so Runnables posted from the counting thread run on
	 * the looper of the thread that created the fragment.
	 */
	Handler uiHandler = new Handler();
	TestModel currentTest;
	/**
	 * The answer being re-recorded; reAnswer sets it, and onFinishAnswer and the stop-record click
	 * read it.
	 */
	AnswerModel currentAnwser;
	SurfaceHolder sfHolder;
	/**
	 * Makes the run-in-background panel and its log appear at most once per screen.
	 */
	Boolean isSentLogRunInBackGround = false;
	/**
	 * Seconds elapsed in the current recording. The counting thread writes it, and the UI thread
	 * reads it when the answer is stored.
	 */
	int timeDuration = 0;
	/**
	 * These codes select both the message and the OK and Cancel actions in showConfirmToSaveTest.
	 */
	final int TYPE_JUST_FINISH = 1;
	final int TYPE_CONFIRM_SAVE = 2;
	final int TYPE_BACK_NOT_SAVE = 3;
	final int TYPE_UPDATE = 4;
	final int TYPE_BACK_UPDATE = 5;
	final int TYPE_BACK_NOT_FINISH = 6;
	/**
	 * The test component of the last stored answer. Starting at -1 guarantees that the first
	 * answer gets a section header.
	 */
	int currentPart = -1;
	long localTestId;
	boolean isDetached = false;
	/**
	 * isRunInBackground records that the user started before the download finished, so
	 * onFinishedDownloadData does not prepare the first question again. isWaitForLoading is set
	 * when the presenter asks the user to wait for the rest of the data.
	 */
	boolean isRunInBackground = false;
	boolean isWaitForLoading = false;
	/**
	 * Seconds left in the Part 2 note-taking countdown, decremented by the thread in
	 * startTakeNoteTime.
	 */
	int takeNoteTime = 60;
	LoadingDataDialog loadingData;

	public SimulatorFragmentUI() {
	}

	/**
	 * The option is stored only in the field, so an instance built through the empty constructor
	 * keeps UrlHelper.OPTION_FULL.
	 */
	public static SimulatorFragmentUI newInstant(int testOption) {
		SimulatorFragmentUI sfm = new SimulatorFragmentUI();
		sfm.testOption = testOption;
		return sfm;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a HomeActivity, otherwise this cast throws ClassCastException.
		rootActivity = (HomeActivity) context;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The catch also covers answerAdapter still being null if the fragment pauses before its
		// view is built.
		try {
			answerAdapter.onPause();
			mediaPresent.onPause();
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
			mediaPresent.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDetached = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_test_emulator, container, false);
		HomeActivity.sendFirebaseLog("SHOW_TEST_EMULATOR", "" + testOption);
		// The presenters are wired before loading starts, so that progress and finish callbacks
		// reach this fragment. The loading panel is then shown until onFinishedDownloadData hides
		// it.
		mediaPresent.initData(setting, dataPre, this, rootActivity);
		this.dataPre.setViewModel(this);
		this.dataPre.loadDataApi(rootActivity, testOption, rootActivity);
		initView(view);
		lnLoadingData.setVisibility(View.VISIBLE);
		initEvent();

		return view;
	}

	void initView(View view) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(rootActivity.getString(R.string.testEmulator));
		tvProgress = (TextView) view.findViewById(R.id.tvProgress);
		tvPercent = (TextView) view.findViewById(R.id.tvPercent);
		prProgress = (ProgressBarIndeterminateDeterminate) view.findViewById(R.id.prProgress);
		prProgress.setMax(100);
		prProgress.setProgress(0);
		lnLoadingData = (LinearLayout) view.findViewById(R.id.lnLoadingData);
		lnRunInBackground = (LinearLayout) view.findViewById(R.id.lnRunInBackground);
		imgBack = (ImageView) view.findViewById(R.id.imgLeftAction);
		imgBack.setImageResource(R.drawable.ic_back);
		imgSubmit = (ImageView) view.findViewById(R.id.imgSubmit);
		imgSave = (ImageView) view.findViewById(R.id.imgSave);
		imgShare = (ImageView) view.findViewById(R.id.imgShare);
		imgRePlay = (ImageView) view.findViewById(R.id.imgRePlay);
		imgReStart = (ImageView) view.findViewById(R.id.imgRestartTest);
		imgPause = (ImageView) view.findViewById(R.id.imgPause);
		imgStopRecord = (ImageView) view.findViewById(R.id.imgStopRecord);
		lnReplayAndReStart = (LinearLayout) view.findViewById(R.id.lnReplayAndRestart);
		lnAction = (LinearLayout) view.findViewById(R.id.lnAction);
		lnUserAvatar = (LinearLayout) view.findViewById(R.id.lnUserAvatar);
		rlDisplay = (RelativeLayout) view.findViewById(R.id.rlDisplay);
		sfvDisplay = (SurfaceView) view.findViewById(R.id.sfvDisplay);
		tvDuration = (TextView) view.findViewById(R.id.tvDucration);
		tvCenterPoin = (TextView) view.findViewById(R.id.tvCenterPoint);
		tvAnswerEmpty = (TextView) view.findViewById(R.id.tvAnswerEmpty);
		tvAnswerEmpty.setVisibility(View.VISIBLE);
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
		// The display height follows the screen width times VIDIO_RATIO. For a 1000 px width, the
		// height is 1000 times the ratio, truncated by the int cast.
		rlDisplay.getLayoutParams().height = (int) (Utils.getScreenWidth(rootActivity) * UrlHelper.VIDIO_RATIO);
		// The adapter is given listAnswer, and every change to that list here is followed by
		// notifyDataSetChanged.
		answerAdapter = new TestAnswerAdapter_new(listAnswer, rootActivity, listAnswerPresent.getAdaterCallBack());
		lvAnswer.setAdapter(answerAdapter);

	}

	void initEvent() {
		// Routes the activity's back button to the presenter's handler until onDetach sets it back
		// to null.
		rootActivity.setOnBackPress(presenter.getOnBackPress());
		View.OnClickListener clClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves every clickable view and dispatches on the view id.
				switch (v.getId()) {
				case R.id.imgSubmit:
					ChoseServicePackNoTargetDialog.newInstant(testOption, dataPre.getListSentence(), dataPre.getTestId())
							.show(rootActivity.getSupportFragmentManager(), "");
					break;
				case R.id.imgPause:
					onPauseClick();
					break;
				case R.id.imgStopRecord:
					// For a Part 2 question, the cue card shown by reAnswer is swapped back for
					// the video area and answer list before recording stops. This requires
					// currentAnwser's question to be in the sentence list.
					if (getQuestionFromId(dataPre.getListSentence(), currentAnwser).getQuestionType() == UrlHelper.QUESTION_PART2) {
						rlDisplay.setVisibility(View.VISIBLE);
						lvAnswer.setVisibility(View.VISIBLE);
						lnCueCard.setVisibility(View.GONE);
						imgStartOrReview.setVisibility(View.VISIBLE);
					}
					mediaPresent.stopRecording();
					break;
				// Each press records a repeat entry first. The first repeat replays the first
				// video; the second plays the repeat video if isLoadedRepeatVideo is true, or
				// else the first video. onRecordAnswer hides Repeat once countOfRepeat
				// reaches 2.
				case R.id.btnRepeat:
					tvAnswerEmpty.setVisibility(View.GONE);
					// The count is raised before onRepeatedQuestion runs, so the stored repeat
					// entry carries 1 on the first press and 2 on the second.
					countOfRepeat++;
					isRepeat = true;
					onRepeatedQuestion();
					if (countOfRepeat < 2) {
						String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
								rootActivity);
						mediaPresent.playVideo(url);
					} else {
						String url;
						if (!dataPre.getSentence(setting.getCurentConversation()).isLoadedRepeatVideo()) {
							url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
									rootActivity);
						} else {
							url = Utils.getRepeatVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
									rootActivity);
						}
						mediaPresent.playVideo(url);
					}
					break;
				// Lets the user start while files still download. The screen is reset to
				// conversation 0 and the first video is prepared, and isRunInBackground keeps
				// onFinishedDownloadData from hiding the start button's work a second time.
				case R.id.btnRuninBackground:
					HomeActivity.sendFirebaseLog("TEST_EMULATOR_RUN_BACKGROUND", dataPre.getTestId() + "");
					isRunInBackground = true;
					lnLoadingData.setVisibility(View.GONE);
					setting.setCurentConversation(0);
					String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
							rootActivity);
					mediaPresent.prepareFirstQuestion(url);
					imgStartOrReview.setVisibility(View.VISIBLE);
					break;
				case R.id.btnFinish:
					tvAnswerEmpty.setVisibility(View.GONE);
					onFinishAnswer();
					break;
				case R.id.imgSave:
					// The first press inserts the test. After that, a press only asks to update
					// when a re-recorded answer is pending, and otherwise does nothing.
					if (!isSavedTest) {
						showConfirmToSaveTest(TYPE_CONFIRM_SAVE);
					} else if(isUpdated){
						showConfirmToSaveTest(TYPE_UPDATE);
					}
					break;
				case R.id.imgShare:
					if (!isSharedTest)
						showShareDialog();
					else
						Utils.showShortToast(rootActivity, rootActivity.getString(R.string.unableToShare));
					break;
				// Tapping the video or the avatar shows the pause button for one second, and only
				// while the test is playing.
				case R.id.sfvDisplay:
					showPauseButton();
					break;
				case R.id.lnUserAvatar:
					showPauseButton();
					break;
				case R.id.imgStartOrReview:
					// The same button starts the test before it finishes and starts review
					// afterwards. Review restarts from conversation 0 and stops any answer the
					// adapter is playing.
					if (mediaPresent.isFinishTest()) {
						isPlayingTest = true;
						mediaPresent.setReview(true);
						setting.setCurentConversation(0);
						String urlReview = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
								rootActivity);
						mediaPresent.playVideo(urlReview);
						imgStartOrReview.setVisibility(View.GONE);
						answerAdapter.stopCurrentAnswer();
					} else {
						HomeActivity.sendFirebaseLog("TEST_EMULATOR_START_TEST", dataPre.getTestId() + "");
						mediaPresent.start();
						imgStartOrReview.setVisibility(View.GONE);
					}
					break;
				// Restart behaves like starting review, and also hides the avatar and the replay
				// and restart panel.
				case R.id.imgRestartTest:
					mediaPresent.setReview(true);
					isPlayingTest = true;
					lnUserAvatar.setVisibility(View.GONE);
					setting.setCurentConversation(0);
					String urlRestart = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
							rootActivity);
					mediaPresent.playVideo(urlRestart);
					imgStartOrReview.setVisibility(View.GONE);
					lnReplayAndReStart.setVisibility(View.GONE);
					answerAdapter.stopCurrentAnswer();
					break;
				// Resumes paused media like onReplayClick does, and also stops any answer the
				// adapter is playing.
				case R.id.imgRePlay:
					lnReplayAndReStart.setVisibility(View.GONE);
					mediaPresent.resumeMedia();
					isPlayingTest = true;
					answerAdapter.stopCurrentAnswer();
					break;
				case R.id.imgLeftAction:
					rootActivity.getOnBackPress().onBackPress();
					break;
				default:
					break;
				}
			}
		};
		imgStopRecord.setOnClickListener(clClickListener);
		imgSave.setOnClickListener(clClickListener);
		imgSubmit.setOnClickListener(clClickListener);
		btnFinish.setOnClickListener(clClickListener);
		btnRepeat.setOnClickListener(clClickListener);
		btnRunInBackGround.setOnClickListener(clClickListener);
		sfvDisplay.setOnClickListener(clClickListener);
		lnUserAvatar.setOnClickListener(clClickListener);
		imgStartOrReview.setOnClickListener(clClickListener);
		imgShare.setOnClickListener(clClickListener);
		imgPause.setOnClickListener(clClickListener);
		imgReStart.setOnClickListener(clClickListener);
		imgRePlay.setOnClickListener(clClickListener);
		imgBack.setOnClickListener(clClickListener);

		// Hands the surface lifecycle to mediaPresent, so video can only be drawn once the surface
		// exists.
		sfvDisplay.getHolder().addCallback(mediaPresent.getSurfaceCallBack());

	}

	@Override
	public void onFinishedDownloadData() {
		// Posted to the UI thread so the presenter may report completion from a worker thread.
		// Unless the user already started in the background, the screen resets to conversation 0
		// and prepares the first video.
		rootActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				lnLoadingData.setVisibility(View.GONE);
				if (!isRunInBackground) {
					imgStartOrReview.setVisibility(View.VISIBLE);
					setting.setCurentConversation(0);
					String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
							rootActivity);
					mediaPresent.prepareFirstQuestion(url);
				}
				// After a wait for the remaining data, the video of the current conversation is
				// prepared, which is conversation 0 when the branch above just reset it.
				if (isWaitForLoading) {
					String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()),
							rootActivity);
					mediaPresent.prepareFirstQuestion(url);
				}
			}
		});

	}

	@Override
	public void onUpdateDowloadProgress(String fileProgress, int progress,int curentFile) {
		rootActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvProgress.setText(fileProgress);
				tvPercent.setText(progress + "%");
				prProgress.setProgress(progress);
				// The run-in-background panel appears once five files are reported, unless the
				// user is already waiting. For example, curentFile 5 shows it and sets the flag,
				// so curentFile 6 and later skip it.
				if (curentFile >= 5 && !isWaitForLoading&&!isSentLogRunInBackGround) {
					HomeActivity.sendFirebaseLog("TEST_EMULATOR_SHOW_RUN_BACKGROUND", dataPre.getTestId() + "");
					isSentLogRunInBackGround = true;
					lnRunInBackground.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onloadingRestData() {
		lnLoadingData.setVisibility(View.VISIBLE);
		lnRunInBackground.setVisibility(View.GONE);
		isWaitForLoading = true;
	}

	@Override
	public void onStartTakeNote(TestConversationModel sentence) {
		lvAnswer.setVisibility(View.GONE);
		lnCueCard.setVisibility(View.VISIBLE);
		tvCueCard.setText(sentence.getCueCard());
		tvContent.setText(sentence.getQuestionText());
		startTakeNoteTime();

	}

	@Override
	public void onShowTakeNoteForReview(TestConversationModel sentence) {
		lvAnswer.setVisibility(View.GONE);
		lnCueCard.setVisibility(View.VISIBLE);
		tvCueCard.setText(sentence.getCueCard());
		tvContent.setText(sentence.getQuestionText());
		playNextQuestion();
	}

	@Override
	public void onHideDisplay() {
		rlDisplay.setVisibility(View.GONE);

	}

	@Override
	public void onHideUserAvatar() {
		lnUserAvatar.setVisibility(View.GONE);
	}

	@Override
	public void playAnswer(final TestConversationModel testConversation) {
		final AnswerModel answer = testConversation.getListAnswer().get(setting.getCountForPlayAnswer());
		lnUserAvatar.setVisibility(View.VISIBLE);

		switch (testConversation.getListAnswer().size()) {
		case 1:
			mediaPresent.playAudio(answer.getAnswerUrl(), new InteractMedia() {
				@Override
				public void onComplete() {
					// For the sentence that ends note-taking, the cue card gives way to the answer
					// list after its answer plays.
					if (testConversation.getType() == UrlHelper.SENTENCE_END_OF_TAKE_NOTE) {
						lnCueCard.setVisibility(View.GONE);
						lvAnswer.setVisibility(View.VISIBLE);
					}
					playNextQuestion();
				}
			});
			break;
		case 2:
			if (setting.getCountForPlayAnswer() == 0) {
				mediaPresent.playAudio(answer.getAnswerUrl(), new InteractMedia() {
					@Override
					public void onComplete() {
						setting.setCountForPlayAnswer(1);
						// true selects the first video, so after the first entry the first
						// video plays again.
						playQuestionAgain(true);
					}

				});
			}
			// Each onComplete writes the next index into setting, so the following call for this
			// sentence selects the next stored answer.
			if (setting.getCountForPlayAnswer() == 1) {
				mediaPresent.playAudio(answer.getAnswerUrl(), new InteractMedia() {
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
				mediaPresent.playAudio(answer.getAnswerUrl(), new InteractMedia() {
					@Override
					public void onComplete() {
						setting.setCountForPlayAnswer(1);
						// false selects the repeat video, which is played after the first of three
						// entries.
						playQuestionAgain(false);

					}
				});
			}
			if (setting.getCountForPlayAnswer() == 1) {
				mediaPresent.playAudio(answer.getAnswerUrl(), new InteractMedia() {
					@Override
					public void onComplete() {
						setting.setCountForPlayAnswer(2);
						playQuestionAgain(true);
					}
				});
			}
			if (setting.getCountForPlayAnswer() == 2) {
				mediaPresent.playAudio(answer.getAnswerUrl(), new InteractMedia() {
					@Override
					public void onComplete() {
						// The counter returns to 0 before moving on, so the next sentence starts
						// from its first answer.
						setting.setCountForPlayAnswer(0);
						playNextQuestion();
					}
				});

			}
		default:
			break;
		}
	}

	@Override
	public void onFinishTest() {
		// The share prompt appears only the first time the test ends, while the finish flag is
		// still false. The rest always runs: the screen returns to conversation 0, the first video
		// is prepared, and the finish and review flags are set so that the start button begins
		// review.
		if (!mediaPresent.isFinishTest()) {
			InteractConfirmDialog confirmDialog = new InteractConfirmDialog() {

				@Override
				public void onOkClick() {
					showShareDialog();
				}

				@Override
				public void onCancelClick() {

				}
			};
			ConfirmDialog cd = ConfirmDialog.NewInstanst(rootActivity.getString(R.string.confirmShowSharing),
					confirmDialog);
			cd.setDataText("Share Now", "Later", rootActivity.getString(R.string.congratulated));
			cd.show(rootActivity.getSupportFragmentManager(), "");
		}
		setting.setCurentConversation(0);

		String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()), rootActivity);
		mediaPresent.prepareFirstQuestion(url);
		mediaPresent.setFinishTest(true);
		mediaPresent.setReview(true);
		imgStartOrReview.setVisibility(View.VISIBLE);
		lnAction.setVisibility(View.VISIBLE);
		// The adapter is switched to its finished-test mode, and the finish event is logged with
		// the test id.
		answerAdapter.setFinishedTest(true);
		HomeActivity.sendFirebaseLog("TEST_EMULATOR_FINISH_TEST", dataPre.getTestId() + "");
	}

	@Override
	public void onRecordAnswer(TestConversationModel sentence, Boolean isAdded) {
		rlRecording.setVisibility(View.VISIBLE);
		if (sentence.getQuestionType() == UrlHelper.QUESTION_INTRODUCE || countOfRepeat == 2
				|| sentence.getQuestionType() == UrlHelper.QUESTION_PART2 || isAdded) {
			tvCenterPoin.setVisibility(View.GONE);
			btnRepeat.setVisibility(View.GONE);
		} else {
			tvCenterPoin.setVisibility(View.VISIBLE);
			btnRepeat.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStopRecord() {
		// Stopping only sets a flag, so the counting loop ends after its current one-second sleep.
		rlRecording.setVisibility(View.GONE);
		if (updateDurationThread != null)
			updateDurationThread.setStop(true);

	}

	@Override
	public void onUpdateRecodingViewThread() {
		isPauseUpdateThread = false;
		limitTime = UrlHelper.PART1_LIMIT_TIME;
		updateDurationThread = new MyThread(new Runnable() {

			@Override
			public void run() {
				timeDuration = 0;
				while (timeDuration < limitTime && !updateDurationThread.getStop()) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							duration = Utils.convertSecToTime(timeDuration);
							tvDuration.setText(duration);
						}
					});
					SystemClock.sleep(1000);
					timeDuration++;
				}
				// The answer is saved automatically only when the limit ran out and nothing
				// stopped the thread first, so a manual stop never triggers a second
				// onFinishAnswer.
				if (!updateDurationThread.getStop() && timeDuration == limitTime) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							onFinishAnswer();

						}
					});

				}
			}
		});
		updateDurationThread.start();
	}

	/**
	 * Linear search that matches question ids ignoring case and returns null when nothing matches.
	 * Callers use the result without a null check, so the answer's question must be in the list.
	 */
	TestConversationModel getQuestionFromId(List<TestConversationModel> listQuestion, AnswerModel currentAnswer) {
		for (int i = 0; i < listQuestion.size(); i++) {
			if (listQuestion.get(i).getQuestionId().equalsIgnoreCase(currentAnswer.getQuestionId()))
				return listQuestion.get(i);
		}
		return null;
	}

	void onPauseClick() {
		// Pausing swaps the pause button for the replay and restart panel and stops the playing
		// state, so taps no longer bring the pause button back.
		mediaPresent.pauseMedia();
		isPlayingTest = false;
		imgPause.setVisibility(View.GONE);
		lnReplayAndReStart.setVisibility(View.VISIBLE);
	}

	void onReplayClick() {
		// Reverses onPauseClick: the panel is hidden, playback resumes, and the playing state
		// returns.
		lnReplayAndReStart.setVisibility(View.GONE);
		mediaPresent.resumeMedia();
		isPlayingTest = true;
	}

	void showShareDialog() {
		// A successful share sets isSharedTest. If the test was already saved, it also writes
		// isShared = 1 to the stored record; before a save, the flag is carried into saveTheTest
		// instead.
		InteractShareDialog shareInterAct = new InteractShareDialog() {

			@Override
			public void onShareSuccess() {
				isSharedTest = true;
				if (currentTest != null) {
					currentTest.setIsShared(1);
					rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(currentTest);
				}

			}
		};
		ShareDialog.newInstant(shareInterAct, dataPre.getListSentence(),dataPre.getTestId(),false,null).show(rootActivity.getSupportFragmentManager(), "");
	}

	/**
	 * Enters re-answer mode, so onFinishAnswer overwrites this answer instead of appending. For
	 * Part 2, the cue card is shown and the video area is hidden while recording.
	 */
	void reAnswer(AnswerModel answer) {
		imgStopRecord.setVisibility(View.VISIBLE);
		isReAnswer = true;
		currentAnwser = answer;
		TestConversationModel Question = getQuestionFromId(dataPre.getListSentence(), answer);
		if (Question.getQuestionType() == UrlHelper.QUESTION_PART2) {
			lnCueCard.setVisibility(View.VISIBLE);
			tvCueCard.setText(Question.getCueCard());
			tvContent.setText(Question.getQuestionText());
			imgStartOrReview.setVisibility(View.GONE);
			rlDisplay.setVisibility(View.GONE);
		}
		mediaPresent.startRecording(getQuestionFromId(dataPre.getListSentence(), answer), true, answer);
	}

	/**
	 * Builds the message from the type, then shows ConfirmDialog for quitting an unfinished test,
	 * which resumes media on dismiss, or ConfirmSaveDialog for every other type.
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
		case TYPE_UPDATE:
			message = rootActivity.getString(R.string.confirmSaveChange);
			break;
		case TYPE_BACK_UPDATE:
			message = rootActivity.getString(R.string.confirmSaveChangeForBack);
			break;
		case TYPE_BACK_NOT_FINISH:
			message = rootActivity.getString(R.string.quitButNotFinished);
			break;

		default:
			break;
		}
		InteractConfirmDialog callBack = new InteractConfirmDialog() {

			@Override
			public void onOkClick() {
				switch (type) {
				// A just-finished test takes no action on either button.
				case TYPE_JUST_FINISH:
					break;
				case TYPE_CONFIRM_SAVE:
					saveTheTest();
					break;
				case TYPE_BACK_NOT_SAVE:
					saveTheTest();
					rootActivity.popBackStrack();
					break;
				case TYPE_UPDATE:
					updateTest();
					break;
				case TYPE_BACK_UPDATE:
					updateTest();
					rootActivity.popBackStrack();
					break;
				// Quitting an unfinished test discards the buffered recordings before leaving.
				case TYPE_BACK_NOT_FINISH:
					Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
					rootActivity.popBackStrack();
					break;
				default:
					break;
				}
			}

			@Override
			public void onCancelClick() {
				// Declining to save when going back discards the buffer and leaves. Cancel on a
				// plain save or update does nothing.
				switch (type) {
				case TYPE_JUST_FINISH:
					break;
				case TYPE_BACK_NOT_SAVE:
					Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
					rootActivity.popBackStrack();
					break;
				case TYPE_BACK_UPDATE:
					Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
					rootActivity.popBackStrack();
					break;
				default:
					break;
				}
			}
		};
		if (type == TYPE_BACK_NOT_FINISH) {
			ConfirmDialog.NewInstanst(message, callBack, new OnDismissCallback() {

				@Override
				public void onDismiss() {
					mediaPresent.resumeMedia();
				}
			}).show(rootActivity.getSupportFragmentManager(), "");
		} else
			ConfirmSaveDialog.NewInstanst(message, callBack).show(rootActivity.getSupportFragmentManager(), "");
	}

	/**
	 * For each answer flagged as updated whose file exists, copies it from the buffer/audio path
	 * to the test_answers/test_<id> path, deleting any old target first. For example,
	 * .../buffer/audio/a.mp3 becomes .../test_answers/test_42/a.mp3.
	 */
	void updateTest() {
		for (int i = 0; i < dataPre.getListSentence().size(); i++) {
			TestConversationModel testConversion = dataPre.getListSentence().get(i);
			for (int j = 0; j < testConversion.getListAnswer().size(); j++) {
				AnswerModel answer = testConversion.getListAnswer().get(j);
				if (answer.getUpdated()) {
					File file = new File(answer.getAnswerUrl());
					if (file.exists()) {
						String newPath = answer.getAnswerUrl().replaceAll("buffer/audio",
								"test_answers/test_" + dataPre.getTestId());
						File newFile = new File(newPath);
						if (newFile.exists()) {
							newFile.delete();
						}
						coppyFile(answer.getAnswerUrl(), newPath);
						// The source is deleted and the flag cleared only when the copy exists
						// with the same length, so an answer whose copy fails stays flagged.
						if (newFile.exists() && newFile.length() == file.length()) {
							file.delete();
							answer.setUpdated(false);
						}
					}
				}
			}
			// The sentence list, answers included, is serialized again into currentTest and
			// written through the database helper.
			currentTest.setContent(TestModel.getJsonStringFromList(dataPre.getListSentence(),dataPre.getTestId()));
			rootActivity.getMyDbHelperV2().getTestHelperV2().updateTest(currentTest);
			isUpdated = false;
		}
	}

	/**
	 * Builds a new record for the current test. Types 1 to 5 get a fixed title, and any other type
	 * leaves the title unset.
	 */
	void saveTheTest() {
		currentTest = new TestModel();
		currentTest.setType(testOption);
		if (isSharedTest)
			currentTest.setIsShared(1);
		else
			currentTest.setIsShared(0);
		currentTest.setStatus(0);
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

		default:
			break;
		}
		tranferFileFromBuffer(dataPre.getTestId() + "");
		// Content is serialized after tranferFileFromBuffer rewrites each answer URL, so it
		// records the saved paths.
		currentTest.setContent(TestModel.getJsonStringFromList(dataPre.getListSentence(),dataPre.getTestId()));
		Date nowTime = new Date();
		// The date is stored as day, month and year, with two-digit day and month, separated by
		// hyphens.
		SimpleDateFormat dateTime = new SimpleDateFormat("dd-MM-yyyy");
		dateTime.format(nowTime);
		String date = dateTime.format(nowTime);
		currentTest.setDate(date);
		// The id returned by the insert is kept on currentTest, so later share and update calls
		// write to this same row.
		localTestId = rootActivity.getMyDbHelperV2().getTestHelperV2().insertTest(currentTest);
		currentTest.setId(localTestId);
		Utils.showShortToast(rootActivity, rootActivity.getString(R.string.saveSucess));
		isSavedTest = true;
	}

	void tranferFileFromBuffer(String testId) {
		// Creates the per-test audio folder and the saved-video folder before any copy, so the
		// copies have a destination.
		Utils.checkAndCreateFolder(TestConversationModel.getSaveAudioForder(rootActivity) + "/test_" + testId + "/");
		Utils.checkAndCreateFolder(TestConversationModel.getSaveVideoForder(rootActivity));
		for (int i = 0; i < dataPre.getListSentence().size(); i++) {
			TestConversationModel testConversion = dataPre.getListSentence().get(i);
			// Question videos are copied from the buffer only when they are not already saved.
			if (!testConversion.isFirstFileExist()) {
				String path = TestConversationModel.getPlayBufferVideoUrl(testConversion.getVideoUrl(), rootActivity);
				String newPath = TestConversationModel.getPlaySavedVideoUrl(testConversion.getVideoUrl(), rootActivity);
				coppyFile(path, newPath);
			}
			// Three answers means the question was repeated twice, which is the case in which the
			// repeat video was played.
			if (testConversion.getListAnswer().size() == 3 && !testConversion.isSecondFileExist()) {
				String path = TestConversationModel.getPlayBufferVideoUrl(testConversion.getRepeatedVideo(), rootActivity);
				String newPath = TestConversationModel.getPlaySavedVideoUrl(testConversion.getRepeatedVideo(),
						rootActivity);
				coppyFile(path, newPath);
			}
			for (int j = 0; j < testConversion.getListAnswer().size(); j++) {
				AnswerModel answer = testConversion.getListAnswer().get(j);
				// Each answer's URL is rewritten to its saved path after the copy, which the
				// serialization in saveTheTest relies on.
				String newPath = answer.getAnswerUrl().replaceAll("buffer/audio", "test_answers/test_" + testId);
				coppyFile(answer.getAnswerUrl(), newPath);
				answer.setAnswerUrl(newPath);
			}
		}
		// The buffer is cleared only after every copy, because clearing earlier would lose the
		// recordings.
		Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
	}

	/**
	 * Copies in 1 KB chunks. Any exception is printed and swallowed, so callers must check the
	 * result themselves, as updateTest does by comparing lengths.
	 */
	void coppyFile(String source, String dest) {
		try {
			File file = new File(source);
			try (FileInputStream fis = new FileInputStream(file);
					OutputStream output = (new FileOutputStream(dest))) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = fis.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tap posts its own hide after 1000 ms, so the button disappears one second after the
	 * earliest pending tap.
	 */
	void showPauseButton() {
		if (isPlayingTest) {
			imgPause.setVisibility(View.VISIBLE);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imgPause.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	/**
	 * Advances to the next conversation and plays it. Past the last one, review ends: the review
	 * flag is cleared, the screen returns to conversation 0, and the start button is shown again.
	 * For example, with 10 sentences, index 9 moves to 10 and ends review.
	 */
	void playNextQuestion() {
		setting.increaseCurrConversation();
		if (setting.getCurentConversation() < dataPre.getListSentence().size()) {
			String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()), rootActivity);
			mediaPresent.playVideo(url);
		} else {
			mediaPresent.setReview(false);
			setting.setCurentConversation(0);
			String url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()), rootActivity);
			mediaPresent.prepareFirstQuestion(url);
			lnUserAvatar.setVisibility(View.GONE);
			imgStartOrReview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replays the current sentence's first or repeat video, and does nothing when the index is
	 * past the end of the list.
	 */
	void playQuestionAgain(Boolean isFirstFile) {
		if (setting.getCurentConversation() < dataPre.getListSentence().size()) {
			String url;
			if (isFirstFile) {
				url = Utils.getFirstVideoUrl(dataPre.getSentence(setting.getCurentConversation()), rootActivity);
			} else {
				url = Utils.getRepeatVideoUrl(dataPre.getSentence(setting.getCurentConversation()), rootActivity);
			}
			mediaPresent.playVideo(url);

		}
	}

	void onFinishAnswer() {
		// Re-answer mode replaces the recording file and durations of currentAnwser and marks it
		// updated, which also makes Save offer an update.
		if (isReAnswer) {
			mediaPresent.stopRecording();
			currentAnwser.setAnswerUrl(mediaPresent.getCurrentRecordFile());
			currentAnwser.setDuration(duration);
			currentAnwser.setTimeDuration(timeDuration);
			currentAnwser.setUpdated(true);
			isUpdated = true;
			answerAdapter.notifyDataSetChanged();
			int questionType = getQuestionFromId(dataPre.getListSentence(), currentAnwser).getQuestionType();
			if (questionType == UrlHelper.QUESTION_PART2) {
				rlDisplay.setVisibility(View.VISIBLE);
				lvAnswer.setVisibility(View.VISIBLE);
				lnCueCard.setVisibility(View.GONE);
				imgStartOrReview.setVisibility(View.VISIBLE);
			}
		} else {
			TestConversationModel sentence = dataPre.getSentence(setting.getCurentConversation());
			// A section header row is added whenever the test component changes. For example, the
			// first Part 2 answer after Part 1 answers adds "Practice Part 2".
			if (currentPart != sentence.getTestComponent()) {
				currentPart = sentence.getTestComponent();
				AnswerModel headerPart = new AnswerModel();
				headerPart.setType(UrlHelper.ANSWER_HEADER);
				headerPart.setTitle("Practice Part " + currentPart);
				listAnswer.add(headerPart);
			}
			AnswerModel answer = new AnswerModel();
			// A Part 2 answer keeps its cue card, and the cue card view is swapped back for the
			// video and the answer list.
			if (sentence.getQuestionType() == UrlHelper.QUESTION_PART2) {
				rlDisplay.setVisibility(View.VISIBLE);
				lvAnswer.setVisibility(View.VISIBLE);
				lnCueCard.setVisibility(View.GONE);
				answer.setType(UrlHelper.ANSWER_PART2);
				answer.setCueCard(sentence.getCueCard());
			} else {
				answer.setType(UrlHelper.ANSWER_NOMAL);
			}
			answer.setQuestionId(sentence.getQuestionId());
			answer.setQuestionContent(sentence.getQuestionText());
			// Stores how many times the question was repeated before this answer. The count is
			// then reset for the next question.
			answer.setRepeatTime(countOfRepeat);
			answer.setAnswerUrl(mediaPresent.getCurrentRecordFile());
			answer.setDuration(duration);
			answer.setTimeDuration(timeDuration);
			// The answer goes into both listAnswer and the sentence's own list. The size of the
			// sentence's list later chooses the playback sequence in playAnswer.
			listAnswer.add(answer);
			// add to sentenceModel
			sentence.getListAnswer().add(answer);
			answerAdapter.notifyDataSetChanged();
			isRepeat = false;
			countOfRepeat = 0;
			mediaPresent.stopRecording();
			// Moves on, and prefetches the next sentence's repeat video when it has one so that
			// Repeat can use it. Past the last sentence, the test finishes.
			setting.increaseCurrConversation();
			if (setting.getCurentConversation() < dataPre.getListSentence().size()) {
				TestConversationModel nextSentence = dataPre.getSentence(setting.getCurentConversation());
				if (nextSentence.getRepeatedVideo() != null
						&& !nextSentence.getRepeatedVideo().equalsIgnoreCase("")) {
					dataPre.downloadRepeatVideo(nextSentence, rootActivity);
				}
				String url = Utils.getFirstVideoUrl(nextSentence, rootActivity);
				mediaPresent.playVideo(url);
			} else {
				onFinishTest();
				Log.e("convert json", TestModel.getJsonStringFromList(dataPre.getListSentence(),dataPre.getTestId()));
			}
		}
	}

	/**
	 * Stores a repeat request as its own entry, with the current recording file and repeat number,
	 * then stops recording. A repeated sentence therefore holds up to three entries, the count
	 * that playAnswer expects.
	 */
	void onRepeatedQuestion() {
		TestConversationModel sentence = dataPre.getSentence(setting.getCurentConversation());
		if (currentPart != sentence.getTestComponent()) {
			currentPart = sentence.getTestComponent();
			AnswerModel headerPart = new AnswerModel();
			headerPart.setType(UrlHelper.ANSWER_HEADER);
			headerPart.setTitle("Practice Part " + currentPart);
			listAnswer.add(headerPart);
		}
		AnswerModel answer = new AnswerModel();
		answer.setQuestionId(sentence.getQuestionId());
		answer.setQuestionContent(rootActivity.getString(R.string.repeatQuestion));
		answer.setRepeatTime(countOfRepeat);
		answer.setAnswerUrl(mediaPresent.getCurrentRecordFile());
		answer.setDuration(duration);
		answer.setType(UrlHelper.ANSWER_NOMAL);
		listAnswer.add(answer);
		// add to sentenceModel
		sentence.getListAnswer().add(answer);
		answerAdapter.notifyDataSetChanged();
		mediaPresent.stopRecording();
	}

	/**
	 * A background thread counts takeNoteTime down once per second and posts each value. Starting
	 * at 60, it shows 60 down to 1, then advances to the next conversation and plays its video on
	 * the UI thread.
	 */
	void startTakeNoteTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (takeNoteTime > 0) {
					// The value is copied because takeNoteTime is decremented before the posted
					// Runnable runs.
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
							// The bounds check and the catch keep a missing sentence from crashing
							// the UI thread at the end of the countdown.
							if (setting.getCurentConversation() < dataPre.getListSentence().size()) {
								setting.increaseCurrConversation();
								mediaPresent.playVideo(Utils.getFirstVideoUrl(
										dataPre.getSentence(setting.getCurentConversation()), rootActivity));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}).start();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("onDestroy", "Detach");
		try {
			mediaPresent.onDetach();
			dataPre.onDetach();
			rootActivity.setOnBackPress(null);
			Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Backs a pinned-section list of recorded test answers, where header rows are pinned section
 * titles and answer rows show the question, its duration and buttons to play or re-answer it. Play
 * and re-answer do nothing but show a toast until the test is marked finished. One shared
 * MediaPlayer plays a single answer at a time, and oldPosition records which row it belongs to. A
 * background loop posts progress and elapsed-time updates to a main-thread Handler once per
 * second, and re-answer requests go to the fragment.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFragment;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class TestAnswerAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Row positions are indexes into this list, which is kept as given rather than copied.
	 */
	List<AnswerModel> listAnswer;
	Context mContext;
	LayoutInflater inflater;
	/**
	 * At most one player exists at a time: it is released before a new one is created, and
	 * released and nulled when playback completes.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Gates both playback and re-answering.
	 */
	Boolean isFinishedTest = false;
	/**
	 * Only stored and returned through the accessors; nothing in this class reads them.
	 */
	int firstPosition = 0, lastPosition = 0;
	/**
	 * Position of the row currently playing, or -1 when nothing plays.
	 */
	int oldPosition = -1;
	/**
	 * Created on the thread that builds the adapter; the progress loop posts its view updates
	 * here.
	 */
	Handler h = new Handler();
	/**
	 * The running progress loop, stopped through setStop whenever playback ends or switches rows.
	 */
	MyThread updateThread;
	InteractTestFragment interactTest;

	public Boolean getFinishedTest() {
		return isFinishedTest;
	}

	public void setFinishedTest(Boolean finishedTest) {
		isFinishedTest = finishedTest;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	public void setFirstPosition(int firstPosition) {
		this.firstPosition = firstPosition;
	}

	public TestAnswerAdapter(List<AnswerModel> mListAnswer, Context mContext, InteractTestFragment interactTest) {
		this.listAnswer = mListAnswer;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.interactTest = interactTest;
	}

	@Override
	public int getCount() {
		return listAnswer.size();
	}

	/**
	 * Rows are not exposed here; getView and getItemViewType read listAnswer directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The Holder is built only when a new view is inflated and is then reused through the
		// view's tag.
		if (v == null) {
			v = inflater.inflate(R.layout.item_answer, parent, false);
			Holder holder = new Holder();
			holder.imgPlay2 = (ImageView) v.findViewById(R.id.imgPlay2);
			holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
			holder.tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
			holder.tvCueCard = (TextView) v.findViewById(R.id.tvCueCard);
			holder.tvDuration = (TextView) v.findViewById(R.id.tvDuration);
			holder.tvDuration2 = (TextView) v.findViewById(R.id.tvDuration2);
			holder.tvRepeatTime = (TextView) v.findViewById(R.id.tvRepeatTime);
			holder.lnInfo = (LinearLayout) v.findViewById(R.id.lnInfo);
			holder.btnReanswer = (ButtonFlat) v.findViewById(R.id.btnReAnswer);
			holder.btnReanswer2 = (ButtonFlat) v.findViewById(R.id.btnReAnswer2);
			holder.tvHeader = (TextView) v.findViewById(R.id.tvHeader);
			holder.cvAnswer = (CardView) v.findViewById(R.id.cvAnswer);
			holder.cvAnswerPart2 = (CardView) v.findViewById(R.id.cvAnswerPart2);
			holder.progressView = (ProgressBarDeterminate) v.findViewById(R.id.progressView);
			v.setTag(holder);
		}

		Holder holder = (Holder) v.getTag();
		// Recycled views move between rows, so asynchronous callbacks compare this value with
		// their own position before touching the views.
		holder.currPosition = position;
		final AnswerModel answer = listAnswer.get(position);
		// Header rows show only their title and return early, so no click listeners are bound to
		// them.
		if (answer.getType() == UrlHelper.ANSWER_HEADER) {
			holder.tvHeader.setVisibility(View.VISIBLE);
			holder.cvAnswer.setVisibility(View.GONE);
			holder.cvAnswerPart2.setVisibility(View.GONE);
			holder.tvHeader.setText(answer.getTitle());
			return v;
		}

		holder.cvAnswer.setVisibility(View.VISIBLE);
		holder.tvHeader.setVisibility(View.GONE);
		holder.tvQuestion.setText(answer.getQuestionContent());
		// A playing row shows the pause icon and the player's current position so that rebinding
		// does not lose playback state.
		if (answer.getIsplaying()) {
			holder.imgPlay2.setImageResource(R.drawable.pause);
			holder.imgPlay.setImageResource(R.drawable.pause);
			holder.progressView.setProgress(mediaPlayer.getCurrentPosition());
		} else {
			holder.imgPlay.setImageResource(R.drawable.play);
			holder.imgPlay2.setImageResource(R.drawable.play);
			holder.progressView.setProgress(0);
		}
		// Rows of type value 2 show the plain card without the info block; other unmatched types
		// keep the visibilities set just above.
		switch (answer.getType()) {
			case UrlHelper.ANSWER_NOMAL:
				holder.tvRepeatTime.setText(answer.getRepeatTime() + "");
				holder.tvDuration.setText(answer.getDuration());
				holder.lnInfo.setVisibility(View.VISIBLE);
				holder.cvAnswerPart2.setVisibility(View.GONE);
				holder.cvAnswer.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.cvAnswerPart2.setVisibility(View.GONE);
				holder.cvAnswer.setVisibility(View.VISIBLE);
				holder.lnInfo.setVisibility(View.GONE);
				break;
			case UrlHelper.ANSWER_PART2:
				holder.tvDuration2.setText(answer.getDuration());
				holder.tvCueCard.setText(answer.getQuestionContent());
				holder.cvAnswerPart2.setVisibility(View.VISIBLE);
				holder.cvAnswer.setVisibility(View.GONE);
				break;
		}

		// The listeners are recreated on every bind so that they capture this row's answer and
		// position.
		View.OnClickListener onReAnswerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinishedTest) {
					Utils.showShortToast(mContext, mContext.getString(R.string.testNotFinished));
					return;
				}

				interactTest.onReAnswer(answer);
			}
		};

		holder.btnReanswer.setOnClickListener(onReAnswerListener);
		holder.btnReanswer2.setOnClickListener(onReAnswerListener);

		View.OnClickListener onPlayListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayClick(answer, holder, position);
			}
		};

		holder.imgPlay.setOnClickListener(onPlayListener);
		holder.imgPlay2.setOnClickListener(onPlayListener);

		return v;
	}

	/**
	 * Toggles playback for the row. If nothing plays and row 3 is clicked, row 3 starts and
	 * oldPosition becomes 3; clicking row 3 again takes the else branch and resets it to -1.
	 * Clicking row 5 while row 3 plays resets row 3's icon and starts row 5.
	 */
	void onPlayClick(final AnswerModel answer, Holder holder, final int position) {
		if (!isFinishedTest) {
			Utils.showShortToast(mContext, mContext.getString(R.string.testNotFinished));
			return;
		}

		// Any current player is released first, so the else branch only has to reset the UI.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (oldPosition != position) {
			if (oldPosition != -1) {
				updateThread.setStop(true);
				// The old row's views are changed only if its holder still shows that row;
				// otherwise a recycled view belonging to a different row would be altered.
				if (listAnswer.get(oldPosition).getHolder().currPosition == oldPosition) {
					if (listAnswer.get(oldPosition).getType() == UrlHelper.ANSWER_PART2) {
						listAnswer.get(oldPosition).getHolder().progressView.setProgress(0);
						listAnswer.get(oldPosition).getHolder().imgPlay2.setImageResource(R.drawable.play);
						listAnswer.get(oldPosition).getHolder().tvDuration2.setText(listAnswer.get(oldPosition).getDuration());
					} else {
						listAnswer.get(oldPosition).getHolder().imgPlay.setImageResource(R.drawable.play);
						listAnswer.get(oldPosition).getHolder().tvDuration.setText(listAnswer.get(oldPosition).getDuration());
					}
				}
				listAnswer.get(oldPosition).setIsplaying(false);
			}

			if (answer.getType() == UrlHelper.ANSWER_PART2) {
				holder.imgPlay2.setImageResource(R.drawable.pause);
			} else {
				holder.imgPlay.setImageResource(R.drawable.pause);
			}

			answer.setIsplaying(true);
			mediaPlayer = MediaPlayer.create(mContext, Uri.parse(answer.getAnswerUrl()));
			mediaPlayer.start();
			// The maximum is the duration in milliseconds, which matches the millisecond values
			// from getCurrentPosition used for progress.
			holder.progressView.setMax(mediaPlayer.getDuration());
			holder.progressView.setProgress(0);

			// On natural completion the state is cleared, the player is released and the update
			// loop is stopped.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					oldPosition = -1;
					listAnswer.get(position).setIsplaying(false);
					if (holder.currPosition == position) {
						if (answer.getType() == UrlHelper.ANSWER_PART2) {
							holder.progressView.setProgress(0);
							holder.tvDuration2.setText(answer.getDuration());
							holder.imgPlay2.setImageResource(R.drawable.play);
						} else {
							holder.imgPlay.setImageResource(R.drawable.play);
							holder.tvDuration.setText(answer.getDuration());
						}
					}
					mediaPlayer.release();
					mediaPlayer = null;
					updateThread.setStop(true);
				}
			});
			// This must be set before the loop starts, because the loop only updates views whose
			// holder position equals oldPosition.
			oldPosition = position;
			updateThread(mediaPlayer, answer);
		} else {
			answer.setIsplaying(false);
			if (holder.currPosition == position)
				(answer.getType() == UrlHelper.ANSWER_PART2 ? holder.tvDuration2 : holder.tvDuration).setText(answer.getDuration());
			updateThread.setStop(true);
			oldPosition = -1;
			(answer.getType() == UrlHelper.ANSWER_PART2 ? holder.imgPlay2 : holder.imgPlay).setImageResource(R.drawable.play);
		}
	}

	// Refreshes the playing item's progress and elapsed time once per second
	void updateThread(final MediaPlayer mediaPlayer, final AnswerModel answer) {
		// Stopping the previous loop keeps a single loop posting updates at any time.
		if (updateThread != null)
			updateThread.setStop(true);
		// The Runnable is created before the MyThread exists, so it reaches the thread through
		// this array, which is filled in after construction.
		final MyThread[] loop = new MyThread[1];
		updateThread = new MyThread(new Runnable() {
			public void run() {
				// The stop flag is checked once per pass, so the loop ends within about a second
				// of setStop.
				while (!loop[0].getStop()) {
					// View changes are posted to the Handler instead of being made on the
					// background thread.
					h.post(new Runnable() {
						public void run() {
							try {
								if (mediaPlayer != null && mediaPlayer.isPlaying() &&
										answer.getHolder().currPosition == oldPosition) {
									if (answer.getType() == UrlHelper.ANSWER_PART2) {
										answer.getHolder().progressView.setProgress(mediaPlayer
												.getCurrentPosition());
										// Milliseconds are converted to whole seconds, so 65432 ms
										// becomes 65. Rows other than part 2 update only their
										// time text and not the progress bar.
										answer.getHolder().tvDuration2.setText(Utils.
												convertSecToTime(mediaPlayer.getCurrentPosition() / 1000));
									} else
										answer.getHolder().tvDuration.setText(Utils.
												convertSecToTime(mediaPlayer.getCurrentPosition() / 1000));
								}
							} catch (Exception e) {
								// Exceptions are caught and printed so a failed update does not
								// escape the posted Runnable.
								e.printStackTrace();
							}
						}
					});
					SystemClock.sleep(1000);
				}
			}
		});
		loop[0] = updateThread;
		updateThread.start();
	}

	/**
	 * Type 1 marks header rows and type 0 marks answers, so ListView recycles views only within
	 * the same kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return listAnswer.get(position).getType() == UrlHelper.ANSWER_HEADER ? 1 : 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// PinnedSectionListView pins the header rows at the top while scrolling.
		return viewType == 1;
	}

	/**
	 * Caches the views of one inflated row; currPosition holds the row it was last bound to.
	 */
	public class Holder {
		ImageView imgPlay;
		ImageView imgPlay2;
		TextView tvQuestion;
		TextView tvCueCard;
		TextView tvDuration;
		TextView tvDuration2;
		TextView tvRepeatTime;
		LinearLayout lnInfo;
		ButtonFlat btnReanswer;
		ButtonFlat btnReanswer2;
		CardView cvAnswer;
		CardView cvAnswerPart2;
		TextView tvHeader;
		int currPosition;
		ProgressBarDeterminate progressView;
	}
}

/*
 * Binds a list of recorded answers to rows of a pinned-section list. Header rows show only a
 * title; answer rows show a question or cue card with a play button and a duration label. getView
 * stores each row's Holder on its AnswerModel and wires the play buttons to onPlayClick.
 * onPlayClick keeps one shared MediaPlayer, tracks the playing row in oldPosition and swaps the
 * play and pause icons. A background MyThread posts to the Handler every second to show elapsed
 * time. Because rows are recycled, UI updates check that the holder's currPosition still equals
 * the row being updated.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class OrderAnswerAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
  /**
   * Backing rows, indexed directly by position in getView, getItemViewType and onPlayClick, so
   * oldPosition refers to an index in this list.
   */
  List<AnswerModel> listAnswer;
  Context mContext;
  LayoutInflater inflater;
  /**
   * Single player shared by all rows; it is released and set to null before each new play and when
   * playback completes.
   */
  MediaPlayer mediaPlayer;
  /**
   * Most recent progress thread. It is stopped whenever playback switches rows, is toggled off or
   * completes, and onPlayClick reaches it only when oldPosition is not -1, which is set just
   * before updateThread assigns this field.
   */
  MyThread updateThread;
  int firstPosition = 0;
  int lastPosition = 0;
  /**
   * Position of the row now playing, or -1 when nothing plays; onPlayClick compares it with the
   * clicked position to decide between starting and stopping.
   */
  int oldPosition = -1;
  /**
   * Bound to the Looper of the thread that constructs the adapter; the progress thread posts its
   * label updates through it.
   */
  Handler handler = new Handler();
  InteractTestFragment interactTest;

  public OrderAnswerAdapter(List<AnswerModel> mList, Context mContext,
      InteractTestFragment interactFragment) {
    this.listAnswer = mList;
    this.mContext = mContext;
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    interactTest = interactFragment;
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

  @Override
  public int getCount() {
    return listAnswer.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Reads the buttons through answer.getOrderHolder(), which getView sets just before this call,
   * so the listeners attach to the holder that now shows this row.
   */
  void initEvent(final Holder holder, final AnswerModel answer, final int position) {
    View.OnClickListener onReanswerClick = new View.OnClickListener() {
      @Override public void onClick(View v) {
        LogApiModel logApiModel =
            new LogApiModel(LogActionName.test_order_detail_click_pause);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), mContext);
        interactTest.onReAnswer(answer);
      }
    };

    // Logs the click, toggles local playback through onPlayClick, then passes the same answer to
    // the fragment.
    View.OnClickListener onPlayClick = new View.OnClickListener() {
      @Override public void onClick(View v) {
        LogApiModel logApiModel =
            new LogApiModel(LogActionName.test_order_detail_click_play);
        LogUtils.writeToFileLog(logApiModel.convertToJson(), mContext);
        onPlayClick(answer, holder, position);
        interactTest.onPlayAudio(answer);
      }
    };

    answer.getOrderHolder().imgPlay.setOnClickListener(onPlayClick);
    answer.getOrderHolder().imgPlay2.setOnClickListener(onPlayClick);
  }

  /**
   * Cached child views for one recycled row; currPosition records which list position the row
   * currently displays, and delayed updates compare against it.
   */
  public class Holder {
    ImageView imgPlay, imgPlay2;
    TextView tvDuration, tvQuestion, tvHeader, tvCueCardExplain, tvDuration2, tvCueCard;
    LinearLayout lnInfo, lnNormalAnswer, lnPart2Question;
    ProgressBarDeterminate progressView;
    ButtonFlat btnReanswer, btnReanswer2;
    public int currPosition = -1;
    public TextView tvRepeatTime;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder = null;
    View v = convertView;
    AnswerModel answer = listAnswer.get(position);
    // Only a fresh row is inflated and searched for views; a recycled row reuses the Holder stored
    // as its tag.
    if (v == null) {
      v = inflater.inflate(R.layout.item_order_answer, parent, false);
      holder = new Holder();
      holder.imgPlay2 = (ImageView) v.findViewById(R.id.imgPlay2);
      holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
      holder.tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
      holder.tvCueCard = (TextView) v.findViewById(R.id.tvCueCard);
      holder.tvDuration = (TextView) v.findViewById(R.id.tvDuration);
      holder.tvDuration2 = (TextView) v.findViewById(R.id.tvDuration2);
      holder.lnInfo = (LinearLayout) v.findViewById(R.id.lnInfo);
      holder.tvHeader = (TextView) v.findViewById(R.id.tvHeader);
      holder.lnNormalAnswer = (LinearLayout) v.findViewById(R.id.lnNomalAnser);
      holder.lnPart2Question = (LinearLayout) v.findViewById(R.id.lnPart2Question);
      holder.tvCueCardExplain = (TextView) v.findViewById(R.id.tvCueCardExplain);
      v.setTag(holder);
    }

    holder = (Holder) v.getTag();
    Log.e("Position", "__start position " + position + " hoder " + holder.currPosition);
    // Updating currPosition here lets pending playback callbacks detect that this recycled row now
    // shows a different answer.
    holder.currPosition = position;
    // Links the model to the holder so onPlayClick and the completion and progress callbacks can
    // reach this row's views.
    answer.setOrderHolder(holder);

    // Type 3 rows are section headers
    if (answer.getType() == UrlHelper.ANSWER_HEADER) {
      holder.tvHeader.setVisibility(View.VISIBLE);
      holder.lnNormalAnswer.setVisibility(View.GONE);
      holder.lnPart2Question.setVisibility(View.GONE);
      holder.tvHeader.setText(answer.getTitle());
      // Returns before initEvent, so header rows get no click listeners.
      return v;
    }

    // A playing row keeps the elapsed time the progress thread last wrote; only idle rows reset
    // the label to the full duration.
    if (answer.getIsplaying()) {
      holder.imgPlay2.setImageResource(R.drawable.pause);
      holder.imgPlay.setImageResource(R.drawable.pause);
    } else {
      holder.tvDuration.setText(answer.getDuration());
      holder.tvDuration2.setText(answer.getDuration());
      holder.imgPlay.setImageResource(R.drawable.play);
      holder.imgPlay2.setImageResource(R.drawable.play);
    }

    // Part-two answers use the cue-card layout with the second icon and label pair; normal answers
    // use the first pair.
    switch (answer.getType()) {
      case UrlHelper.ANSWER_NOMAL:
        holder.tvQuestion.setText(answer.getQuestionContent());
        if (!answer.getIsplaying()) {
          holder.tvDuration.setText(answer.getDuration());
        }
        holder.lnPart2Question.setVisibility(View.GONE);
        holder.lnNormalAnswer.setVisibility(View.VISIBLE);
        break;
      case UrlHelper.ANSWER_PART2:
        if (!answer.getIsplaying()) {
          holder.tvDuration2.setText(answer.getDuration());
        }
        holder.tvCueCard.setText(answer.getQuestionContent());
        holder.lnPart2Question.setVisibility(View.VISIBLE);
        holder.lnNormalAnswer.setVisibility(View.GONE);
        holder.tvCueCardExplain.setText(answer.getCueCard());
        break;
    }

    initEvent(holder, answer, position);

    return v;
  }

  @Override
  public int getViewTypeCount() {
    // Two view types, 0 for answers and 1 for headers as returned by getItemViewType, so the list
    // recycles header and answer views separately.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    if (listAnswer.get(position).getType() == UrlHelper.ANSWER_HEADER) {
      return 1;
    }
    return 0;
  }

  @Override
  public boolean isItemViewTypePinned(int position) {
    // PinnedSectionListView passes a view type here, so comparing with 1 pins the header type.
    return position == 1;
  }

  /**
   * Toggles playback for the clicked row. For example, play row 2 and oldPosition becomes 2; then
   * tap row 5: row 2's player is released, its thread stopped, row 2 reset, and oldPosition
   * becomes 5. Tapping row 5 again releases the player and sets oldPosition back to -1.
   */
  void onPlayClick(final AnswerModel answer, Holder holder, final int position) {
    // Released first in both branches, so at most one answer plays; when the same row is tapped,
    // this release is the stop itself.
    if (mediaPlayer != null) {
      mediaPlayer.pause();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    if (oldPosition != position) {
      Log.e("check update", "Check 4 " + position + "__" + oldPosition);

      if (oldPosition != -1) {
        updateThread.setStop(true);
        // The view changes are skipped when the holder now shows another row, but the model's
        // playing flag is still cleared below.
        if (listAnswer.get(oldPosition).getOrderHolder().currPosition != oldPosition) {
          // The holder now shows a different row, so its views are left alone.
        } else if (listAnswer.get(oldPosition).getType() == UrlHelper.ANSWER_PART2) {
          Log.e("check update", "Clear 2" + listAnswer.get(oldPosition).getQuestionContent());
          listAnswer.get(oldPosition).getOrderHolder().imgPlay2.setImageResource(R.drawable.play);
          listAnswer.get(oldPosition).getOrderHolder().tvDuration2.setText(listAnswer.get(oldPosition).getDuration());
        } else {
          Log.e("check update", "Clear 1" + listAnswer.get(oldPosition).getQuestionContent() + " current " + listAnswer.get(oldPosition).getOrderHolder().currPosition);
          listAnswer.get(oldPosition).getOrderHolder().imgPlay.setImageResource(R.drawable.play);
          listAnswer.get(oldPosition).getOrderHolder().tvDuration.setText(listAnswer.get(oldPosition).getDuration());
        }

        listAnswer.get(oldPosition).setIsplaying(false);
      }
      if (answer.getType() == UrlHelper.ANSWER_PART2) {
        answer.getOrderHolder().imgPlay2.setImageResource(R.drawable.pause);
      } else {
        answer.getOrderHolder().imgPlay.setImageResource(R.drawable.pause);
      }
      answer.setIsplaying(true);
      // The audio location comes from TestConversationModel.getPlayBufferAudio for this answer's
      // URL.
      mediaPlayer =
          MediaPlayer.create(mContext, Uri.parse(
              TestConversationModel.getPlayBufferAudio(answer.getAnswerUrl(), mContext)));
      mediaPlayer.start();
      // When playback ends, the state is cleared, and the row's icon and label are reset only if
      // its holder still shows this position.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
          oldPosition = -1;
          listAnswer.get(position).setIsplaying(false);
          if (answer.getOrderHolder().currPosition == position) {
            if (answer.getType() == UrlHelper.ANSWER_PART2) {
              answer.getOrderHolder().tvDuration2.setText(answer.getDuration());
              answer.getOrderHolder().imgPlay2.setImageResource(R.drawable.play);
            } else {
              answer.getOrderHolder().imgPlay.setImageResource(R.drawable.play);
              answer.getOrderHolder().tvDuration.setText(answer.getDuration());
            }
          }
          mediaPlayer.release();
          mediaPlayer = null;
          updateThread.setStop(true);
        }
      });
      // Set before the progress thread starts, because its posted updates require the holder's
      // currPosition to equal oldPosition.
      oldPosition = position;
      updateThread(mediaPlayer, answer);
    } else {
      // Same row tapped again: the player was already released above, so this branch only resets
      // state, labels and icons.
      Log.e("check update", "Check 3 " + position);
      answer.setIsplaying(false);
      if (answer.getOrderHolder().currPosition == position) {
        answer.getOrderHolder().tvDuration.setText(answer.getDuration());
        answer.getOrderHolder().tvDuration2.setText(answer.getDuration());
      }
      updateThread.setStop(true);
      oldPosition = -1;
      answer.getOrderHolder().imgPlay.setImageResource(R.drawable.play);
      answer.getOrderHolder().imgPlay2.setImageResource(R.drawable.play);
    }
  }

  // Refreshes the elapsed-time label once a second while the answer is playing
  void updateThread(final MediaPlayer mediaPlayer, final AnswerModel answer) {
    // Signals the previous loop to end; it exits only after its current one-second sleep.
    if (updateThread != null) {
      updateThread.setStop(true);
    }

    // The one-element array lets the runnable read its own MyThread, because the updateThread
    // field may already point to a newer thread when this loop checks its stop flag.
    final MyThread[] self = new MyThread[1];
    self[0] = updateThread = new MyThread(new Runnable() {
      @Override public void run() {
        while (!self[0].getStop()) {
          // View changes are posted to the handler rather than made on this background thread.
          handler.post(new Runnable() {
            @Override public void run() {
              try {
                // Writes only while playing and while the holder still shows the playing row; for
                // example, 75,400 ms becomes 75 seconds passed to convertSecToTime.
                if (mediaPlayer != null
                    && mediaPlayer.isPlaying()
                    && answer.getOrderHolder().currPosition == oldPosition) {
                  if (answer.getType() == UrlHelper.ANSWER_PART2) {
                    answer.getOrderHolder().tvDuration2.setText(
                        Utils.convertSecToTime(mediaPlayer.getCurrentPosition() / 1000));
                  } else {
                    answer.getOrderHolder().tvDuration.setText(
                        Utils.convertSecToTime(mediaPlayer.getCurrentPosition() / 1000));
                  }
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          });
          // One-second interval between updates; a stop request takes effect only after this
          // sleep.
          SystemClock.sleep(1000);
        }
      }
    });
    updateThread.start();
  }
}

/*
 * Shows a test's recorded answers in a pinned-section list and plays them back one at a time.
 * Header rows are pinned section titles, and answer rows are laid out as either a normal question
 * or a part-2 cue card. Each answer row has a play toggle, a duration label and re-answer buttons.
 * Each AnswerModel keeps its playing flag and the holder it was last bound to, and oldPosition
 * marks the row whose audio is loaded. A background MyThread posts to the main thread once a
 * second to show the elapsed time. The host must call setFinishedTest(true) before play or
 * re-answer work, and should forward onPause/onResume and call stopCurrentAnswer when leaving.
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
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class TestAnswerAdapter_new extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    Context mContext;
    List<AnswerModel> listAnswer;
    LayoutInflater inflater;
    MediaPlayer mediaPlayer;
    InteractTestFragment interactTest;
    /**
     * Gates both play and re-answer; while false, those clicks only show the "test not finished"
     * toast.
     */
    Boolean isFinishedTest = false;
    /**
     * When false, initEvent hides both re-answer buttons on every bind.
     */
    Boolean isEditable = true;
    int firstPosition = 0;
    int lastPosition = 0;
    /**
     * Index into listAnswer of the row whose audio is loaded, or -1 when nothing is loaded; set
     * only after a player is created successfully.
     */
    int oldPosition = -1;
    /**
     * Bound to the looper of the thread that builds the adapter; the ticker thread posts its view
     * updates here, so the adapter must be created on the main thread.
     */
    Handler handler = new Handler();
    /**
     * The ticker for the current playback; every path that ends or switches playback calls
     * setStop(true) on it.
     */
    MyThread updateThread;

    public void setEditable(Boolean editable) {
        isEditable = editable;
    }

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

    public TestAnswerAdapter_new(List<AnswerModel> listAnswer, Context context, InteractTestFragment interactTest) {
        this.listAnswer = listAnswer;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.interactTest = interactTest;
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
     * Wires the click handlers onto the holder that getView has just stored in the answer. Each
     * pair of re-answer buttons shares one listener, and so does each pair of play icons, so
     * either layout variant behaves the same.
     */
    void initEvent(final Holder holder, final AnswerModel answer, final int position) {
        //region Re Answer
        View.OnClickListener onReAnswer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel log = new LogApiModel(LogActionName.test_answer_adapter_click_reanswer);
                LogUtils.writeToFileLog(log.convertToJson(), mContext);
                // Playback is stopped before the fragment takes over the answer, so no audio keeps
                // running during re-recording.
                if (isFinishedTest) {
                    stopCurrentAnswer();
                    interactTest.onReAnswer(answer);
                } else {
                    Utils.showShortToast(mContext, mContext.getString(R.string.testNotFinished));
                }
            }
        };
        //endregion

        //region OnClickPlay
        View.OnClickListener onClickPlay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogApiModel log = new LogApiModel(LogActionName.test_answer_adapter_play_audio);
                LogUtils.writeToFileLog(log.convertToJson(), mContext);
                // onPlayClick runs first; the fragment is told about the play even when
                // onPlayClick refused it or toggled it off.
                onPlayClick(answer, holder, position);
                interactTest.onPlayAudio(answer);
            }
        };
        //endregion

        answer.getHolder().btnReanswer.setOnClickListener(onReAnswer);
        answer.getHolder().btnReanswer2.setOnClickListener(onReAnswer);
        answer.getHolder().imgPlay.setOnClickListener(onClickPlay);
        answer.getHolder().imgPlay2.setOnClickListener(onClickPlay);
        if (!isEditable) {
            answer.getHolder().btnReanswer.setVisibility(View.GONE);
            answer.getHolder().btnReanswer2.setVisibility(View.GONE);
        }

    }

    /**
     * Restarts the player only if the row at oldPosition is still flagged as playing, so a stopped
     * answer is not resumed.
     */
    public void onResume() {
        if (mediaPlayer != null && oldPosition != -1) {
            if (listAnswer.get(oldPosition).getIsplaying()) mediaPlayer.start();
        }
    }

    public void onPause() {
        if (mediaPlayer != null && oldPosition != -1) {
            if (listAnswer.get(oldPosition).getIsplaying()) mediaPlayer.pause();
        }
    }

    /**
     * Ends any playback and puts the playing row back to its idle look. "shown" must be read
     * before oldPosition is cleared, because it checks that the recycled holder still displays
     * that row; otherwise the holder now belongs to another row and its views are left alone.
     */
    public void stopCurrentAnswer() {
        if (oldPosition != -1) {
            AnswerModel oldAnswer = listAnswer.get(oldPosition);
            boolean shown = oldAnswer.getHolder().currPosition == oldPosition;
            oldPosition = -1;
            oldAnswer.setIsplaying(false);
            if (shown && oldAnswer.getType() == UrlHelper.ANSWER_PART2) {
                oldAnswer.getHolder().tvDuration2.setText(oldAnswer.getDuration());
                oldAnswer.getHolder().imgPlay2.setImageResource(R.drawable.play);
            } else if (shown) {
                oldAnswer.getHolder().imgPlay.setImageResource(R.drawable.play);
                oldAnswer.getHolder().tvDuration.setText(oldAnswer.getDuration());
            }

            if (updateThread != null) updateThread.setStop(true);


            // The player is released and nulled so later calls see that no audio is loaded.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
    }

    /**
     * Binds one row. Each bind writes the row's index into the holder and links the model to that
     * holder. Any row that used the holder before now fails the currPosition check, and the
     * playback code relies on that.
     */
    @Override
    public View getView(final int position, View v, ViewGroup container) {
        final AnswerModel answer = listAnswer.get(position);
        if (v == null) {
            v = inflater.inflate(R.layout.item_answer_new, container, false);
            Holder newHolder = new Holder();
            newHolder.imgPlay2 = (ImageView) v.findViewById(R.id.imgPlay2);
            newHolder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
            newHolder.tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            newHolder.tvCueCard = (TextView) v.findViewById(R.id.tvCueCard);
            newHolder.tvDuration = (TextView) v.findViewById(R.id.tvDuration);
            newHolder.tvDuration2 = (TextView) v.findViewById(R.id.tvDuration2);
            newHolder.lnInfo = (LinearLayout) v.findViewById(R.id.lnInfo);
            newHolder.btnReanswer = (ButtonFlat) v.findViewById(R.id.btnReAnswer);
            newHolder.btnReanswer2 = (ButtonFlat) v.findViewById(R.id.btnReAnswer2);
            newHolder.tvHeader = (TextView) v.findViewById(R.id.tvHeader);
            newHolder.lnNormalAnswer = (LinearLayout) v.findViewById(R.id.lnNomalAnser);
            newHolder.lnPart2Question = (LinearLayout) v.findViewById(R.id.lnPart2Question);
            newHolder.tvCueCardExplain = (TextView) v.findViewById(R.id.tvCueCardExplain);
            v.setTag(newHolder);
        }
        // Headers (view type 1) and answers (type 0) are recycled only within their own type, so a
        // header view is never reused for an answer row.
        Holder holder = (Holder) v.getTag();

        Log.e("Position", "__start position " + position + " hoder " + holder.currPosition);

        holder.currPosition = position;
        answer.setHolder(holder);

        // type 3 is a section header
        if (answer.getType() == UrlHelper.ANSWER_HEADER) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.lnNormalAnswer.setVisibility(View.GONE);
            holder.lnPart2Question.setVisibility(View.GONE);
            holder.tvHeader.setText(answer.getTitle());
            return v;
        }


        // A playing row keeps its duration label as it is, because the ticker writes the elapsed
        // time into it; idle rows show the full duration.
        if (answer.getIsplaying()) {
            holder.imgPlay2.setImageResource(R.drawable.pause);
            holder.imgPlay.setImageResource(R.drawable.pause);
        } else {
            holder.tvDuration.setText(answer.getDuration());
            holder.tvDuration2.setText(answer.getDuration());
            holder.imgPlay.setImageResource(R.drawable.play);
            holder.imgPlay2.setImageResource(R.drawable.play);
        }

        // Only the two answer types choose a body layout; any other type only gets the icon and
        // duration updates above.
        switch (answer.getType()) {
            case UrlHelper.ANSWER_NOMAL:
                holder.tvQuestion.setText(answer.getQuestionContent());
                holder.tvDuration.setText(answer.getDuration());
                holder.lnPart2Question.setVisibility(View.GONE);
                holder.lnNormalAnswer.setVisibility(View.VISIBLE);
                break;
            case UrlHelper.ANSWER_PART2:
                holder.tvDuration2.setText(answer.getDuration());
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
        // Type 0 is an answer row and type 1 is a header; PinnedSectionListView pins type 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return listAnswer.get(position).getType() == UrlHelper.ANSWER_HEADER ? 1 : 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * Toggles playback for the tapped row. For example, tapping row 2 while row 5 plays releases
     * the player, resets row 5's icon if its holder still shows row 5, and starts row 2 with
     * oldPosition = 2. Tapping row 2 again takes the else branch and leaves nothing playing.
     * Exceptions are caught and printed.
     */
    void onPlayClick(final AnswerModel answer, final Holder holder, final int position) {
        //handle play
        try {
            if (!isFinishedTest) {
                Utils.showShortToast(mContext, mContext.getString(R.string.testNotFinished));
                return;
            }
            // The existing player is always released first, so both switching rows and toggling
            // off silence the old audio.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (oldPosition != position) {
                Log.e("check update", "Check 4 " + position + "__" + oldPosition);

                // Clears the previous row's flag, and its icon and label too if its holder still
                // displays it.
                if (oldPosition != -1) {
                    updateThread.setStop(true);
                    boolean oldShown = listAnswer.get(oldPosition).getHolder().currPosition == oldPosition;
                    if (oldShown && listAnswer.get(oldPosition).getType() == UrlHelper.ANSWER_PART2) {
                        Log.e("check update", "Clear 2" + listAnswer.get(oldPosition).getQuestionContent());
                        listAnswer.get(oldPosition).getHolder().imgPlay2.setImageResource(R.drawable.play);
                        listAnswer.get(oldPosition).getHolder().tvDuration2.setText(listAnswer.get(oldPosition).getDuration());
                    } else if (oldShown) {
                        Log.e("check update", "Clear 1" + listAnswer.get(oldPosition).getQuestionContent() + " current " + listAnswer.get(oldPosition).getHolder().currPosition);
                        listAnswer.get(oldPosition).getHolder().imgPlay.setImageResource(R.drawable.play);
                        listAnswer.get(oldPosition).getHolder().tvDuration.setText(listAnswer.get(oldPosition).getDuration());
                    }
                    listAnswer.get(oldPosition).setIsplaying(false);
                }
                if (answer.getType() == UrlHelper.ANSWER_PART2) {
                    answer.getHolder().imgPlay2.setImageResource(R.drawable.pause);
                } else {
                    answer.getHolder().imgPlay.setImageResource(R.drawable.pause);
                }
                answer.setIsplaying(true);

                // Utils resolves the stored answer URL to the path that is actually played.
                String answerUrl = Utils.getNewFilePath(answer.getAnswerUrl(), mContext);
                // MediaPlayer.create prepares synchronously and returns null on failure. A failure
                // here resets the row to the play state.
                mediaPlayer = MediaPlayer.create(mContext, Uri.parse(answerUrl));
                if (mediaPlayer == null) {
                    answer.setIsplaying(false);
                    answer.getHolder().imgPlay.setImageResource(R.drawable.play);
                    answer.getHolder().imgPlay2.setImageResource(R.drawable.play);
                    oldPosition = -1;
                    return;
                }
                mediaPlayer.start();
                // On natural end, this clears the state the same way stopCurrentAnswer does. It
                // uses the position captured at click time and touches the views only if the
                // holder still shows that row.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        oldPosition = -1;
                        listAnswer.get(position).setIsplaying(false);
                        if (answer.getHolder().currPosition == position) {
                            if (answer.getType() == UrlHelper.ANSWER_PART2) {
                                answer.getHolder().tvDuration2.setText(answer.getDuration());
                                answer.getHolder().imgPlay2.setImageResource(R.drawable.play);
                            } else {
                                answer.getHolder().imgPlay.setImageResource(R.drawable.play);
                                answer.getHolder().tvDuration.setText(answer.getDuration());
                            }
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                        updateThread.setStop(true);
                    }
                });
                oldPosition = position;

                // The ticker starts only after oldPosition is set, since its updates compare the
                // holder's position with oldPosition.
                updateThread(mediaPlayer, answer);
            } else {
                Log.e("check update", "Check 3 " + position);
                answer.setIsplaying(false);
                // Only the labels depend on the holder still showing this row; the playing flag
                // and oldPosition are reset regardless.
                if (answer.getHolder().currPosition == position) {
                    answer.getHolder().tvDuration.setText(answer.getDuration());
                    answer.getHolder().tvDuration2.setText(answer.getDuration());
                }
                updateThread.setStop(true);
                oldPosition = -1;
                answer.getHolder().imgPlay.setImageResource(R.drawable.play);
                answer.getHolder().imgPlay2.setImageResource(R.drawable.play);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts a ticker that once a second posts an update of the elapsed time. Any earlier ticker
     * is stopped first, so only one writes to the labels.
     */
    void updateThread(final MediaPlayer mediaPlayer, final AnswerModel answer) {
        if (updateThread != null) updateThread.setStop(true);
        // A one-element array lets the Runnable read its own MyThread, which is assigned only
        // after the Runnable has been built.
        final MyThread[] self = new MyThread[1];
        self[0] = updateThread = new MyThread(new Runnable() {
            @Override
            public void run() {
                while (!self[0].getStop()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This checks the player passed in, not the field. The try block
                                // absorbs exceptions, for example from a player that was released
                                // before this post ran. For example, 65400 ms / 1000 gives 65
                                // seconds, which convertSecToTime formats.
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    // Writes only while the holder still displays the playing row,
                                    // so a recycled view showing another answer is not
                                    // overwritten.
                                    if (answer.getHolder().currPosition == oldPosition) {
                                        if (answer.getType() == UrlHelper.ANSWER_PART2) {
                                            answer.getHolder().tvDuration2.setText(Utils.convertSecToTime(mediaPlayer.getCurrentPosition() / 1000));
                                        } else {
                                            answer.getHolder().tvDuration.setText(Utils.convertSecToTime(mediaPlayer.getCurrentPosition() / 1000));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    SystemClock.sleep(1000);
                }
            }
        });
        updateThread.start();
    }

    /**
     * View references for one row, created once per inflated view and kept in its tag.
     */
    public class Holder {


        ImageView imgPlay, imgPlay2;
        TextView tvQuestion, tvCueCard, tvHeader, tvDuration, tvDuration2, tvCueCardExplain;
        LinearLayout lnInfo, lnNormalAnswer, lnPart2Question;
        ProgressBarDeterminate progressView;
        /**
         * The row index last bound to this holder, or -1 before the first bind; comparing it with
         * a row's index tells whether the holder still displays that row.
         */
        int currPosition = -1;
        ButtonFlat btnReanswer, btnReanswer2;
        TextView tvRepeatTime;
    }
}

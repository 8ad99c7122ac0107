/*
 * Shows a homework's recorded answers as a list with pinned header rows, and plays back one answer
 * at a time. getView binds each AnswerModel to a recycled Holder and stores that holder on the
 * model, so click handlers, stopCurrentAnswer and the completion callback can update the row's
 * play icon later. One shared MediaPlayer, the playing index in oldPosition and a once-per-second
 * MyThread serve all rows. Playback and re-answer are refused until setFinishedTest(true), and
 * checkShortAnswer tints rows whose recording is shorter than the stored minimum answer time.
 */
package com.zenrarel.ielts.speaking.test.homework.adapter;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.homework.interact.InteractHomeWorkFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

/**
 * adapter cho list câu trả lời cũa homework
 */
public class HomeworkAnswerAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {


    List<AnswerModel> listAnswer;
    Context mContext;
    LayoutInflater inflater;
    InteractHomeWorkFragment interactTest;
    /**
     * Gates both the play and re-answer buttons: while false, either tap only shows the "test not
     * finished" toast.
     */
    Boolean isFinishedTest = false; // = true khi người dùng hoàn thành test
    /**
     * When false, initEvent hides both re-answer buttons of each row it binds.
     */
    Boolean isEditable = true;
    /**
     * Count of introduction rows at the top of the list; for tests that include part 1,
     * checkShortAnswer leaves positions below introduceSize + 1 untinted.
     */
    int introduceSize = 1;
    /**
     * Compared with the UrlHelper OPTION_PART1, OPTION_PART1_2 and OPTION_FULL values to decide
     * whether the list starts with introduction rows that the short-answer checks skip.
     */
    int testOption = 0;
    int firstPosition = 0;
    int lastPosition = 0;


    public int getIntroduceSize() {
        return introduceSize;
    }

    public void setIntroduceSize(int introduceSize) {
        this.introduceSize = introduceSize;
    }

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

    public HomeworkAnswerAdapter(List<AnswerModel> listAnswer, Context mContext, InteractHomeWorkFragment interactTest, int testOption) {
        this.listAnswer = listAnswer;
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.interactTest = interactTest;
        this.testOption = testOption;
    }

    @Override
    public int getCount() {
        return listAnswer.size();
    }

    /**
     * Rows are always read from listAnswer by position in this adapter, so no item object or id is
     * supplied.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /***
     * event cho cac item tren list câu trả lời
     *
     * @param holder
     * @param answer
     * @param position
     */

    void initEvent(final Holder holder, final AnswerModel answer, final int position) {
        // Re-answering needs a finished test, and any playing answer is stopped and its player
        // released before the fragment's onReAnswer runs.
        final View.OnClickListener reAnswerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_answer_adapter_click_reanswer).convertToJson(), mContext);
                if (!isFinishedTest) {
                    Utils.showShortToast(mContext, mContext.getString(R.string.testNotFinished));
                    return;
                }
                stopCurrentAnswer();
                interactTest.onReAnswer(answer);

            }
        };
        // onPlayAudio is notified on every tap, including when onPlayClick returned early because
        // the test is unfinished.
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.test_answer_adapter_play_audio).convertToJson(), mContext);
                onPlayClick(answer, holder, position);
                interactTest.onPlayAudio(answer);
            }
        };
        View.OnClickListener tipListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interactTest.onViewTips(answer);
            }
        };
        View.OnClickListener imageListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interactTest.onImageClick(answer);
            }
        };
        // Listeners are attached through the holder stored on the model, which getView sets to
        // this same holder just before calling initEvent; the part 1 and part 2 layouts each have
        // their own play, re-answer and tip buttons, so both copies get the same listener.
        answer.getHomeworkHolder().btnReanswer.setOnClickListener(reAnswerListener);
        answer.getHomeworkHolder().btnReanswer2.setOnClickListener(reAnswerListener);
        answer.getHomeworkHolder().imgPlay.setOnClickListener(playListener);
        answer.getHomeworkHolder().imgPlay2.setOnClickListener(playListener);
        answer.getHomeworkHolder().btnViewTip.setOnClickListener(tipListener);
        answer.getHomeworkHolder().btnViewTip2.setOnClickListener(tipListener);
        answer.getHomeworkHolder().imgQuestionImage.setOnClickListener(imageListener);
        if (!isEditable) {
            answer.getHomeworkHolder().btnReanswer.setVisibility(View.GONE);
            answer.getHomeworkHolder().btnReanswer2.setVisibility(View.GONE);
        }

    }

    /***
     *  giữ ỏ trạng thái cho audio khi user out khỏi ứng dụng
     */

    public void onResume() {
        // Restarts the shared player only if the row it was playing is still flagged as playing;
        // onPause leaves that flag set so the same answer continues from where it paused.
        if (mediaPlayer != null) {
            if (oldPosition != -1) if (listAnswer.get(oldPosition).getIsplaying())
                mediaPlayer.start();
        }
    }

    public void onPause() {
        // Pauses without releasing and keeps oldPosition and the playing flag, which is what lets
        // onResume continue the same answer.
        if (mediaPlayer != null) {
            if (oldPosition != -1) {
                if (listAnswer.get(oldPosition).getIsplaying()) {
                    mediaPlayer.pause();
                }
            }
        }
    }

    public void stopCurrentAnswer() {
        // Does nothing when no answer is playing (oldPosition is -1); otherwise oldPosition is
        // cleared first so every other path sees nothing as playing.
        if (oldPosition != -1) {
            AnswerModel answer = listAnswer.get(oldPosition);
            oldPosition = -1;
            answer.setIsplaying(false);
            // Part 2 rows show their play control in imgPlay2 and other rows in imgPlay, so only
            // the one matching the answer type is reset.
            if (answer.getType() == UrlHelper.ANSWER_PART2) {
                answer.getHomeworkHolder().imgPlay2.setImageResource(R.drawable.play);
            } else
                answer.getHomeworkHolder().imgPlay.setImageResource(R.drawable.play);
            if (updateThread != null)
                updateThread.setStop(true);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    public int checkShortAnswerCount() {
        int checkInvalidRepeatQuestion = 0;
        // Tests with part 1 begin with introduction answers, so the first three entries are left
        // out; with ten entries only indices 3 to 9 are checked, header entries are skipped, and
        // each one whose duration is below ShareUtils.getMinAnswerTime adds one.
        if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_PART1_2 || testOption == UrlHelper.OPTION_FULL) {
            checkInvalidRepeatQuestion = 3;
        }
        int invalidShortAnswerCount = 0;
        for (int i = 0; i < listAnswer.size(); i++) {
            if (i >= checkInvalidRepeatQuestion) { //skip check đoạn giới thiệu
                AnswerModel answer = listAnswer.get(i);
                if (answer.getType() == UrlHelper.ANSWER_HEADER)
                    continue;
                if (answer.getTimeDuration() < ShareUtils.getMinAnswerTime(mContext)) invalidShortAnswerCount++;
            }
        }
        return invalidShortAnswerCount;
    }

    /**
     * Tints a single row pink when its recording is shorter than the minimum answer time.
     */
    void checkShortAnswer(int position, Holder holder) {
        int checkInvalidRepeatQuestion = 0;
        if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_PART1_2 || testOption == UrlHelper.OPTION_FULL) {
            checkInvalidRepeatQuestion = introduceSize + 1;
        }
        // Reset to white on every call because the holder may come from a recycled row that was
        // tinted for another position.
        holder.rlContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        AnswerModel answer = listAnswer.get(position);
        if (answer.getType() == UrlHelper.ANSWER_HEADER ||
                answer.getQuestionContent().equalsIgnoreCase(mContext.getString(R.string.repeatQuestion))) {
            return;
        }

        // Headers, repeat-question entries and introduction rows stay white; with introduceSize 1
        // and a part 1 test, positions 0 and 1 are never tinted.
        if (position < checkInvalidRepeatQuestion) return;
        if (answer.getTimeDuration() < ShareUtils.getMinAnswerTime(mContext)) {
            holder.rlContainer.setBackgroundColor(Color.parseColor("#FBDBE7"));
        }
    }

    @Override
    public View getView(final int currPosition, View convertView, ViewGroup parent) {

        final AnswerModel answer = listAnswer.get(currPosition);
        final Holder holder;
        // Views are inflated and looked up only when no recycled view is passed in; otherwise the
        // Holder kept in the view's tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_answer_with_tip, parent, false);
            holder = new Holder();
            holder.imgPlay2 = (ImageView) convertView.findViewById(R.id.imgPlay2);
            holder.imgPlay = (ImageView) convertView.findViewById(R.id.imgPlay);
            holder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
            holder.tvCueCard = (TextView) convertView.findViewById(R.id.tvCueCard);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
            holder.lnInfo = (LinearLayout) convertView.findViewById(R.id.lnInfo);
            holder.btnReanswer = (ButtonFlat) convertView.findViewById(R.id.btnReAnswer);
            holder.btnReanswer2 = (ButtonFlat) convertView.findViewById(R.id.btnReAnswer2);
            holder.btnViewTip = (ButtonFlat) convertView.findViewById(R.id.btnTip);
            holder.btnViewTip2 = (ButtonFlat) convertView.findViewById(R.id.btnTip2);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
            holder.lnNormalAnswer = (LinearLayout) convertView.findViewById(R.id.lnNomalAnser);
            holder.lnPart2Question = (LinearLayout) convertView.findViewById(R.id.lnPart2Question);
            holder.tvCueCardExplain = (TextView) convertView.findViewById(R.id.tvCueCardExplain);
            holder.imgQuestionImage = (ImageView) convertView.findViewById(R.id.imgQuestionImage);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        // Runs before binding so the background matches this position rather than whatever the
        // recycled view last showed.
        checkShortAnswer(currPosition, holder);
        Log.e("Position", "__start position " + currPosition + " hoder " + holder.currPosition);
        // Records which position the holder now shows; the completion listener compares it with
        // its own position so it does not reset the icon of a holder since reused for another row.
        holder.currPosition = currPosition;
        // Lets handlers and playback code reach this row's views later; after recycling an older
        // model may still point at the same holder.
        answer.setHomeworkHolder(holder);

        // Tip buttons are hidden when the tip is null, empty, or the text "null" in any letter
        // case.
        if (answer.getTip() == null || answer.getTip().equalsIgnoreCase("") || answer.getTip().equalsIgnoreCase("null")) {
            holder.btnViewTip.setVisibility(View.GONE);
            holder.btnViewTip2.setVisibility(View.GONE);
        } else {
            holder.btnViewTip.setVisibility(View.VISIBLE);
            holder.btnViewTip2.setVisibility(View.VISIBLE);
        }
        // Header rows show only their title and return before play icons, listeners and images are
        // set.
        if (answer.getType() == UrlHelper.ANSWER_HEADER) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.lnNormalAnswer.setVisibility(View.GONE);
            holder.lnPart2Question.setVisibility(View.GONE);
            holder.tvHeader.setText(answer.getTitle());
            return convertView;
        }
        // The icon follows the model's playing flag, so a row scrolled back into view shows pause
        // only if its answer is the one playing.
        if (answer.getIsplaying()) {
            holder.imgPlay2.setImageResource(R.drawable.pause);
            holder.imgPlay.setImageResource(R.drawable.pause);

        } else {
            holder.imgPlay.setImageResource(R.drawable.play);
            holder.imgPlay2.setImageResource(R.drawable.play);
        }
        // ANSWER_PART2 rows use the cue card layout with its explanation, ANSWER_NOMAL rows the
        // plain question layout; any other type leaves both layouts as the recycled view had them.
        switch (answer.getType()) {
            case UrlHelper.ANSWER_PART2:   // part 2
                holder.tvCueCard.setText(answer.getQuestionContent());
                holder.lnPart2Question.setVisibility(View.VISIBLE);
                holder.lnNormalAnswer.setVisibility(View.GONE);
                holder.tvCueCardExplain.setText(answer.getCueCard());
                break;
            case UrlHelper.ANSWER_NOMAL: // part 1
                holder.tvQuestion.setText(answer.getQuestionContent());
                holder.lnPart2Question.setVisibility(View.GONE);
                holder.lnNormalAnswer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        initEvent(holder, answer, currPosition);
        // The question image is shown only for a non-null, non-empty URL, loaded into the row by
        // Glide.
        if (answer.getImageUrl() != null && !answer.getImageUrl().equalsIgnoreCase("")) {
            holder.imgQuestionImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(answer.getImageUrl()).into(holder.imgQuestionImage);
        } else {
            holder.imgQuestionImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views of one row, kept in the row view's tag and on the AnswerModel it currently shows;
     * currPosition stays -1 until the holder is first bound.
     */
    public class Holder {
        ImageView imgPlay2;
        ImageView imgPlay;
        TextView tvQuestion;
        TextView tvCueCard;
        RelativeLayout rlContainer;
        TextView tvRepeatTime;
        LinearLayout lnInfo;
        ProgressBarDeterminate progressView;
        ButtonFlat btnReanswer;
        ButtonFlat btnReanswer2;
        ButtonFlat btnViewTip;
        ButtonFlat btnViewTip2;
        TextView tvHeader;
        LinearLayout lnNormalAnswer;
        LinearLayout lnPart2Question;
        TextView tvCueCardExplain;
        ImageView imgQuestionImage;
        int currPosition = -1;
    }

    /**
     * View type 1, which getItemViewType gives to header entries, is the one the pinned-section
     * list keeps stuck at the top.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        AnswerModel answerModel = listAnswer.get(position);
        if (answerModel.getType() == UrlHelper.ANSWER_HEADER) {
            return 1;
        }
        return 0;
    }

    /**
     * Must cover both values getItemViewType returns (0 for answers, 1 for headers) so the list
     * recycles the two kinds of view separately.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Null whenever nothing is playing; any existing player is released before a new one is
     * created.
     */
    MediaPlayer mediaPlayer;
    /**
     * -1 means no answer is playing.
     */
    int oldPosition = -1;  //vi tri item trươc khi bam play
    /**
     * Polling thread of the current playback; stopped through setStop whenever playback stops or
     * switches rows.
     */
    MyThread updateThread;
    /**
     * Built when the adapter is constructed, so runnables posted from the update thread run on
     * that thread's Looper.
     */
    Handler handler = new Handler();

    void onPlayClick(final AnswerModel answer, Holder holder, final int position) {
        try {
            if (!isFinishedTest) {
                Utils.showShortToast(mContext, mContext.getString(R.string.testNotFinished));
                return;
            }
            // Releasing any current player first keeps at most one answer playing; it is also why
            // tapping the playing row again stops it, since the else branch never restarts a
            // player.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (oldPosition != position) {
                Log.e("check update", "Check 4 " + position + "__" + oldPosition);
                // When switching rows, the previous row's thread is stopped and its icon and
                // playing flag are reset before the new row is marked as playing.
                if (oldPosition != -1) {
                    updateThread.setStop(true);
                    if (listAnswer.get(oldPosition).getType() == UrlHelper.ANSWER_PART2) {
                        Log.e("check update", "Clear 2" + listAnswer.get(oldPosition).getQuestionContent());
                        listAnswer.get(oldPosition).getHomeworkHolder().imgPlay2.setImageResource(R.drawable.play);
                    } else {
                        Log.e("check update", "Clear 1" + listAnswer.get(oldPosition).getQuestionContent() + " current " + listAnswer.get(oldPosition).getHomeworkHolder().currPosition);
                        listAnswer.get(oldPosition).getHomeworkHolder().imgPlay.setImageResource(R.drawable.play);
                    }
                    listAnswer.get(oldPosition).setIsplaying(false);
                }
                if (answer.getType() == UrlHelper.ANSWER_PART2)
                    answer.getHomeworkHolder().imgPlay2.setImageResource(R.drawable.pause);
                else answer.getHomeworkHolder().imgPlay.setImageResource(R.drawable.pause);
                answer.setIsplaying(true);
                // The answer URL is mapped to a local path and parsed as a Uri; MediaPlayer.create
                // returns null when it cannot prepare the source, so start() then throws and the
                // catch below resets the state.
                String audioPath = Utils.getNewFilePath(answer.getAnswerUrl(), mContext);
                mediaPlayer = MediaPlayer.create(mContext, Uri.parse(audioPath));
                mediaPlayer.start();
                // On natural completion the playing state is cleared; the icon is reset only if
                // the holder still shows this position.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mPlayer) {
                        oldPosition = -1;
                        listAnswer.get(position).setIsplaying(false);
                        if (answer.getHomeworkHolder().currPosition == position) {
                            if (answer.getType() == UrlHelper.ANSWER_PART2)
                                answer.getHomeworkHolder().imgPlay2.setImageResource(R.drawable.play);
                            else
                                answer.getHomeworkHolder().imgPlay.setImageResource(R.drawable.play);
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                        updateThread.setStop(true);
                    }
                });
                oldPosition = position;
                updateThread(mediaPlayer, answer);
            } else {
                // Same row tapped again: the player was already released above, so this only
                // clears the flag, stops the thread and resets both icons.
                Log.e("check update", "Check 3 " + position);
                answer.setIsplaying(false);
                updateThread.setStop(true);
                oldPosition = -1;
                answer.getHomeworkHolder().imgPlay.setImageResource(R.drawable.play);
                answer.getHomeworkHolder().imgPlay2.setImageResource(R.drawable.play);

            }
        } catch (Exception e) {
            // Any failure while switching or starting leaves no player, no running thread and the
            // row showing play.
            e.printStackTrace();
            answer.setIsplaying(false);
            oldPosition = -1;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (updateThread != null) updateThread.setStop(true);
            answer.getHomeworkHolder().imgPlay.setImageResource(R.drawable.play);
            answer.getHomeworkHolder().imgPlay2.setImageResource(R.drawable.play);
        }
    }

    void updateThread(final MediaPlayer mediaPlayer, final AnswerModel answer) {
        // Any earlier thread is stopped so only one polls at a time.
        if (updateThread != null) updateThread.setStop(true);
        // A one-element array lets the runnable read its own thread, since the updateThread field
        // may point to a newer thread by the time the loop checks the stop flag.
        final MyThread[] current = new MyThread[1];
        updateThread = new MyThread(new Runnable() {

            @Override
            public void run() {
                // Loops once per second until this thread's stop flag is set, posting one check to
                // the handler per pass.
                while (!current[0].getStop()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The captured player may already be released elsewhere, and isPlaying
                            // then throws IllegalStateException; the catch keeps the posted check
                            // from failing.
                            try {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        int currPosition = answer.getHomeworkHolder().currPosition;
                                        if (currPosition == oldPosition)
                                            return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SystemClock.sleep(1000);
                }
            }
        });
        // Filled before start so the loop never reads an empty slot.
        current[0] = updateThread;
        updateThread.start();
    }

}

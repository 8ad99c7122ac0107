/*
 * Declares four callbacks for audio play, tips, image click and re-answer, each passing the
 * AnswerModel concerned.
 */
package com.zenrarel.ielts.speaking.test.homework.interact;

import com.zenrarel.ielts.speaking.test.model.AnswerModel;

public interface InteractHomeWorkFragment {
    void onPlayAudio(AnswerModel answerModel);
    void onViewTips(AnswerModel answerModel);
    void onImageClick(AnswerModel answerModel);
    void onReAnswer(AnswerModel answerModel);
}

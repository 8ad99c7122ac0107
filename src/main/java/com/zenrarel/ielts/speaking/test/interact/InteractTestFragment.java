/*
 * Declares two callbacks, one for playing audio and one for re-answering, each taking the
 * AnswerModel concerned.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.AnswerModel;

public interface InteractTestFragment {
    void onPlayAudio(AnswerModel answerModel);
    void onReAnswer(AnswerModel answerModel);
}

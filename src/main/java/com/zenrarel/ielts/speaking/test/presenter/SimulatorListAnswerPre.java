/*
 * Supplies a callback for answer actions in which both the play and re-answer handlers do nothing.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import com.zenrarel.ielts.speaking.test.interact.InteractTestFragment;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;

public class SimulatorListAnswerPre {
    InteractTestFragment interactTest = new InteractTestFragment() {
        @Override
        public void onPlayAudio(AnswerModel answer) {

        }

        @Override
        public void onReAnswer(AnswerModel answer) {

        }
    };
    /**
     * Returns the same callback instance on every call.
     */
    public InteractTestFragment getAdaterCallBack(){
        return interactTest;
    }
}

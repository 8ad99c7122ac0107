/*
 * Declares one callback that passes a SurveyAnswer to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.SurveyAnswer;

public interface InteractPaymentSurveyAdapter {
    void onOtherClick(SurveyAnswer answer);
}

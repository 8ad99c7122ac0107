/*
 * Declares a single callback that hands a HomeWorkModel to its implementer.
 */
package com.zenrarel.ielts.speaking.test.homework.interact;

import com.zenrarel.ielts.speaking.test.homework.HomeWorkModel;

public interface InteractDailySpeaking {
    void onFinishTest(HomeWorkModel homeWorkModel);
}

/*
 * Declares two no-argument callbacks, one for each sharing choice.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractChooseMethodDialog {
    void onShareInIcorrect();
    void onShareInOtherApp();
}

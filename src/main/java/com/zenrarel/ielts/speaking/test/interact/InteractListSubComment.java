/*
 * Declares two no-argument callbacks, one for a sent reply and one for too few points to thank.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractListSubComment {
    void onSentReplySucess();
    void onNotEnoughPointThank();
}

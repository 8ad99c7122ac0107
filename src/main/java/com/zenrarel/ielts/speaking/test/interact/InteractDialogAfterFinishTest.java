/*
 * Declares two no-argument callbacks, one for sharing and one for ordering.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDialogAfterFinishTest {
    void clickShareNow();
    void clickCreateOrder();
}

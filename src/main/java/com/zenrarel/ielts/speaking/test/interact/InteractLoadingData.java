/*
 * Declares two no-argument callbacks, one for cancelling and one for finishing a data load.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractLoadingData {
    void onCancelLoadData();
    void onFinishLoadData();
}

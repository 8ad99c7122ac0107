package com.zenrarel.ielts.speaking.test.interact;

/**
 * message is the server's text for the gain; showToast says whether to show it.
 */
public interface InteractGetFreeCoin {
    void onGetFreeCoin(int numCoin, String message, boolean showToast);
}

package com.zenrarel.ielts.speaking.test.interact;

/**
 * Date is a String parameter, not java.util.Date.
 */
public interface InteractGetFreeCoin {
    void onGetFreeCoin(int numCoin, String Date, boolean have);
}

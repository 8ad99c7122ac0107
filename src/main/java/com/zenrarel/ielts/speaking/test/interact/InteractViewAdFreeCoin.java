/*
 * Declares a single no-argument callback for a granted reward.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractViewAdFreeCoin {
    void onReward();
}

/*
 * Declares a single no-argument callback for opening a card.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDailyLuck {
    void onOpenCard();
}

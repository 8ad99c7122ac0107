/*
 * Declares a single no-argument callback for a successful topic unlock.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractChooseTopic {
    void onUnlockSuccess();
}

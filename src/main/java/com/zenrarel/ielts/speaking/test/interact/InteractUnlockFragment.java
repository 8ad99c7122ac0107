/*
 * Declares a single no-argument callback for a successful unlock.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractUnlockFragment {
    void onUnlockSuccess();
}

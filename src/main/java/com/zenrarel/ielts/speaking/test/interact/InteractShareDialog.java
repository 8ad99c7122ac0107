/*
 * Declares a single no-argument callback for a successful share.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractShareDialog {
    void onShareSuccess();
}

/*
 * Declares a single no-argument callback for the completion of media.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractMedia {
    void onComplete();
}

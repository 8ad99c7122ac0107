/*
 * Declares a single no-argument callback for a change in follow state.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractFollowingHome {
    void onChangeFollow();
}

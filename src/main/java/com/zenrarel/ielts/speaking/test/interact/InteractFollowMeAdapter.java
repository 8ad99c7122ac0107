/*
 * Declares paired no-argument callbacks for the follow and unfollow actions.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractFollowMeAdapter {
    void onFollow();
    void onUnfollow();
}

/*
 * Declares a single no-argument callback for a custom dismissal.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDailyMission {
    void onCustomDismiss();
}

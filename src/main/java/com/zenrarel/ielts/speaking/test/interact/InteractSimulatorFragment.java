/*
 * Declares a single no-argument callback for a submitted test.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractSimulatorFragment {
    void onSubmitedTest();
}

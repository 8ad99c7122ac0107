/*
 * Declares a back-press hook that returns a boolean result to its caller.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface OnBackPressInterface {
    boolean onBackPress();
}

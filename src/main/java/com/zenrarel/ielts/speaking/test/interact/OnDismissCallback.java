package com.zenrarel.ielts.speaking.test.interact;

/**
 * Declares a single no-argument callback for a dismissal.
 */
public interface OnDismissCallback {
    void onDismiss();
}

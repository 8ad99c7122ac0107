/*
 * Declares two no-argument callbacks, one for confirm and one for cancel.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractConfirmDialog {
    void onOkClick();
    void onCancelClick();
}

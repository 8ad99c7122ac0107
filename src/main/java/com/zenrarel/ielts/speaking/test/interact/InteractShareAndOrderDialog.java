/*
 * Declares a single no-argument callback for the share-or-order action.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractShareAndOrderDialog {
    void onShareOrOrder();
}

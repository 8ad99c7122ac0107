/*
 * Declares a single no-argument callback for a successful order.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractOrderDialog {
    void onOrderSucess();
}

/*
 * Declares one callback passing the paid amount as a boxed Double, so null is possible.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractWallet {
    void onPaySucess(Double amount);
}

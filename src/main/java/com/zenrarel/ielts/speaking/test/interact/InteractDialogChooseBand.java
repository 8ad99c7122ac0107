/*
 * Declares one callback that passes the chosen band as a String.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDialogChooseBand {
    void onChooseBand(String typeband);
}

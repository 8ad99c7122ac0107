/*
 * Declares a single no-argument callback for a successful folder change.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractChangeFolderDialog {
    void onChangeFolderSuccess();
}

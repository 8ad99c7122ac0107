/*
 * Declares paired no-argument callbacks for selecting and unselecting an item.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractSelectItem {
    void onSelected();
    void onUnSelected();
}

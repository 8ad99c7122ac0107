/*
 * Declares a single no-argument callback for refreshing list data.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractRefreshListData {
    void onRefresh();
}

/*
 * Declares a single no-argument callback for loading data.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractPagerFragment {
    void onLoadData();
}

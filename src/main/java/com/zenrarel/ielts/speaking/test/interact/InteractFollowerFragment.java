/*
 * Declares follower search callbacks: one receives the search key, the other closes search.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractFollowerFragment {
    void onSearching(String key_search_follower);
    void onCloseSearch();
}

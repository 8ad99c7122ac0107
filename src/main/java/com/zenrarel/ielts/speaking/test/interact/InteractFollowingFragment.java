/*
 * Declares following search callbacks: one receives the search key, the other closes search.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractFollowingFragment {
    void onSearching(String key_search_following);
    void onCloseSearch();
}

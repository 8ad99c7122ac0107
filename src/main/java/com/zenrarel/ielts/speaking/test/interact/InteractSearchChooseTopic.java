/*
 * Declares topic search callbacks: one receives the keyword, the other closes search.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractSearchChooseTopic {
    void onSearching(String keyword);
    void closeSearch();
}

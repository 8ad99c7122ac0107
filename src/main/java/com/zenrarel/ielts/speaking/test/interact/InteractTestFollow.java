/*
 * Declares one callback that passes a search keyword String to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractTestFollow {
    void onSearch(String keyword);
}

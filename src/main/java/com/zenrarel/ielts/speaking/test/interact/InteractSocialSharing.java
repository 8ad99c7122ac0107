/*
 * Declares one callback that passes a search keyword String to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractSocialSharing {
    void onSearch(String keyword);
}

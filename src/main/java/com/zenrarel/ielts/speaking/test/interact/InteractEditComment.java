/*
 * Declares one callback that passes the edited comment text as a String.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractEditComment {
    void onEditComment(String newcomment);
}

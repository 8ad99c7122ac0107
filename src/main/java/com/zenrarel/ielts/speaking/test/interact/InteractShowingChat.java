/*
 * Declares one callback that passes a ChatModel to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.ChatModel;

public interface InteractShowingChat {
    void onChat(ChatModel chatModel);

}

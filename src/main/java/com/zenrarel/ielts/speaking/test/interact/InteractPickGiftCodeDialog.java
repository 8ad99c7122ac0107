/*
 * Declares one callback that passes the picked GiftCodeModel to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;

public interface InteractPickGiftCodeDialog {
    void onPickedGift(GiftCodeModel gitCodeModel);
}

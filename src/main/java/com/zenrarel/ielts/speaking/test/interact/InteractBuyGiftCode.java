/*
 * Declares one callback that delivers the bought GiftCodeModel to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.GiftCodeModel;

public interface InteractBuyGiftCode {
    void onBuySucess(GiftCodeModel giftCodeModel);
}

/*
 * Holds a single accessor that always returns null instead of a back-press handler.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import com.zenrarel.ielts.speaking.test.interact.OnBackPressInterface;

public class TestSimulatorPresenter {

    public OnBackPressInterface getOnBackPress() {
        return null;
    }

}

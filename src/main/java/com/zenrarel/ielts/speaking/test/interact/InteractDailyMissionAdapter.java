/*
 * Declares one callback that passes a URL String to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDailyMissionAdapter {
    void onClickGo(String url);
}

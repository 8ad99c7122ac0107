/*
 * Declares three no-argument callbacks, for start, submit success and submit failure.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractTestDataPre {
    void onSubmitSucess();
    void onSubmitFail();
    void onStart();
}

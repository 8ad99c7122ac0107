/*
 * Declares onActivityResult with the request code, result code and Intent parameters.
 */
package com.zenrarel.ielts.speaking.test.interact;

import android.content.Intent;

public interface InteractFragment {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

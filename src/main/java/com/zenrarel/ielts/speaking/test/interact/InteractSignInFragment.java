/*
 * Declares one callback that passes the signed-in UserModel to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.UserModel;

public interface InteractSignInFragment {
    void onSigninSucess(UserModel userModel);
}

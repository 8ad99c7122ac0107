/*
 * Declares follow callbacks: unfollow identifies its target by an int position, while follow
 * passes a UserModel.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.UserModel;

public interface InteractUnfollow {
    void onUnfollow(int position);
    void onFollow(UserModel userModel);
}

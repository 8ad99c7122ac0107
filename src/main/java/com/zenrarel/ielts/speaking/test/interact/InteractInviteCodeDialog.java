/*
 * Declares dialog callbacks: OK passes the entered invite code, while cancel passes nothing.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractInviteCodeDialog {
    void onOkClick(String inviteCode);
    void onCancelClick();
}

/*
 * Declares one callback that passes the VIP topic value as a String.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractUpdateNumTopicVip {
    void onFinishLoadVipTopic(String vip_topic);
}

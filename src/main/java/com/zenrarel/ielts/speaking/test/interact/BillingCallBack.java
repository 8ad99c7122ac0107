/*
 * Declares billing outcome callbacks: success carries three Strings, while failure carries
 * nothing.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface BillingCallBack {
    void onPaySuccess(String packageName, String orderId, String productId);
    void onPayFail();
}

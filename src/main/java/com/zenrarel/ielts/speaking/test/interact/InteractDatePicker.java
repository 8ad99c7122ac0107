/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDatePicker {
}

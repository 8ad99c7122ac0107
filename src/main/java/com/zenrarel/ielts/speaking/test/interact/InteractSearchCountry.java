/*
 * Declares three country search callbacks, of which only the item click carries data, a String.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractSearchCountry {
    void onClickCloseSearch();
    void onClickSearch();
    void onClickItemCountry(String country);
}

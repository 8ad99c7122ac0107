package com.zenrarel.ielts.speaking.test.interact;

/**
 * selectedCount is passed as a String; any conversion to a number is up to the implementer.
 */
public interface InteractLoadFilter {
    void onFilterData(String filterUrl,String selectedCount);
}

package com.zenrarel.ielts.speaking.test.homework.interact;

/**
 * Callback carrying all filter choices in one call, so an implementer gets them together.
 */
public interface InteractFilterHomework {
    /**
     * score_from and score_to are plain ints with no order enforced here; the implementer must
     * handle from greater than to.
     */
    void onSelected(String band_type, String status, int score_from, int score_to, int numday);
}

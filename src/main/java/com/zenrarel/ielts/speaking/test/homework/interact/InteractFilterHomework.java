package com.zenrarel.ielts.speaking.test.homework.interact;

/**
 * Callback carrying all filter choices in one call, so an implementer gets them together.
 */
public interface InteractFilterHomework {
    /**
     * The ids are comma-joined Strings; the counts say how many of each were selected, and
     * currSelectTab is the filter tab that was open.
     */
    void onSelected(String listClassId, String listStatusId, int totalSelectedClass, int totalSelectedStatus, int currSelectTab);
}

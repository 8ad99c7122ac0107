/*
 * Lets a homework detail host hide or show its header.
 */
package com.zenrarel.ielts.speaking.test.homework;

public interface InteractHomeworkDetail {
    void hideHeader();

    void showHeader();
}

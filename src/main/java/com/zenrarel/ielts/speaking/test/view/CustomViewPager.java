/*
 * Wraps ViewPager so that, while paging is disabled, it neither handles nor intercepts touches and
 * leaves them to child views; the flag starts true.
 */
package com.zenrarel.ielts.speaking.test.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages can still be changed from code.
 */
public class CustomViewPager extends ViewPager {

    boolean isPagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits: when paging is off, super never sees the event, and false reports it
        // unhandled.
        return isPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }
}

// Stand-in for ProgressBarCircularIndeterminate of the MaterialDesign library (com.github.navasmdc), which this
// build cannot fetch. The framework's own spinning circle (a ProgressBar in its default style).
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

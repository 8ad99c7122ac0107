// Stand-in for ProgressBarDeterminate of the MaterialDesign library (com.github.navasmdc), which this build cannot
// fetch. The framework's horizontal bar, filled to progress out of max (ProgressBar's own setMax / setProgress).
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDeterminate extends ProgressBar {

    public ProgressBarDeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}

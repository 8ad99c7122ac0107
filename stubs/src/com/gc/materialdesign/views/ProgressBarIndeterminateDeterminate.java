// Stand-in for ProgressBarIndeterminateDeterminate of the MaterialDesign library (com.github.navasmdc), which this
// build cannot fetch. The framework's horizontal bar: it runs indeterminate until the first progress above 0
// arrives, then fills to progress out of max.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarIndeterminateDeterminate extends ProgressBar {

    public ProgressBarIndeterminateDeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarIndeterminateDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (progress > 0 && isIndeterminate()) {
            setIndeterminate(false);
        }
        super.setProgress(progress);
    }
}

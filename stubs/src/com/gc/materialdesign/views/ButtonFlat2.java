// Stand-in for ButtonFlat2 of the MaterialDesign library (com.github.navasmdc), which this build cannot fetch.
// A ButtonFlat whose word is shown plain (style 0) or in the active purple (style 1), as for liked / not liked.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonFlat2 extends ButtonFlat {

    public ButtonFlat2(Context context) {
        super(context);
    }

    public ButtonFlat2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(int style) {
        textView.setTextColor(style == 1 ? 0xFF5E35B1 : 0xFF616161);
    }
}

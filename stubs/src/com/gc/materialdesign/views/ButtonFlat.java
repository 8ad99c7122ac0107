// Stand-in for ButtonFlat of the MaterialDesign library (com.github.navasmdc), which this build cannot fetch.
// A flat button: a word (android:text, android:textColor from the layout) centred on the view's own background,
// darkened while pressed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ButtonFlat extends FrameLayout {

    TextView textView;

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(padH, padV, padH, padV);
        // Attribute ids in ascending order, as obtainStyledAttributes needs them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.text});
        ColorStateList color = a.getColorStateList(0);
        if (color != null) {
            textView.setTextColor(color);
        }
        CharSequence text = a.getText(1);
        if (text != null) {
            textView.setText(text);
        }
        a.recycle();
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The pressed look is a fixed translucent dark layer, whereas the library's ButtonFlat
        // draws an animated ripple. This stub reads none of the library's own attributes, such as
        // rippleColor.
        StateListDrawable pressed = new StateListDrawable();
        pressed.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33000000));
        setForeground(pressed);
        setClickable(true);
        setFocusable(true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }
}

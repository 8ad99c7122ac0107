// Stand-in for ButtonFloat of the MaterialDesign library (com.github.navasmdc), which this build cannot fetch.
// A round floating button: a purple disc with a white plus, 56dp unless the layout sizes it, lighter while pressed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ButtonFloat extends View {

    Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButtonFloat(Context context) {
        this(context, null);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        plusPaint.setColor(0xFFFFFFFF);
        plusPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The colours are fixed and the icon is always a drawn plus, whereas the library's
        // ButtonFloat shows the drawable given by its iconDrawable attribute and ripples when
        // touched.
        discPaint.setColor(isPressed() ? 0xFF7E57C2 : 0xFF5E35B1);
        canvas.drawCircle(cx, cy, radius, discPaint);
        float arm = radius / 2.5f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, plusPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, plusPaint);
    }
}

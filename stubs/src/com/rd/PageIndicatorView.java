// Stand-in for PageIndicatorView of the pageindicatorview library (com.romandanylyk), which this build cannot fetch.
// A row of one dot per page, the selected page's dot in purple and the others in grey.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PageIndicatorView extends View {

    int count = 0;
    int selection = 0;
    float radius;
    float gap;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Only View receives attrs, so the radius, gap and colours stay fixed, whereas the library's
     * view reads them from its piv XML attributes.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? 0xFF5E35B1 : 0xFFBDBDBD);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}

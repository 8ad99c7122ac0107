// Stand-in for DonutProgress of the circleprogress library (com.github.lzyzsd), which this build cannot fetch.
// A ring filled clockwise from the top to progress out of 100, with the percentage written in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DonutProgress extends View {

    int progress = 0;
    float stroke;
    Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF ring = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * Only View receives attrs, so the stroke, colours and text size below are fixed, whereas the
     * library's view reads them from its own donut XML attributes.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xFF5E35B1);
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        ring.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(ring, trackPaint);
        // The sweep always takes progress out of a fixed 100, whereas the library's view divides
        // by a max that setMax can change.
        canvas.drawArc(ring, -90, 360f * progress / 100f, false, arcPaint);
        float baseline = ring.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", ring.centerX(), baseline, textPaint);
    }
}

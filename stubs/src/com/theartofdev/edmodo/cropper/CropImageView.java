// Stand-in for CropImageView of Android-Image-Cropper (com.theartofdev.edmodo), which this build cannot fetch.
// Shows the image behind a Uri (decoded off the main thread, scaled to fit), with a crop frame over it that a finger
// moves (drag inside) or resizes (drag a corner); getCroppedImage cuts the framed part out of the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {

    static final int MAX_SIDE = 2048;
    static final int NONE = -1, MOVE = 4; // 0..3: the corner being dragged (left-top, right-top, right-bottom, left-bottom)

    Bitmap bitmap;
    RectF crop = new RectF();      // in bitmap pixels
    RectF shown = new RectF();     // crop mapped to the view
    Matrix matrix = new Matrix();  // bitmap -> view
    float scale = 1;
    int mode = NONE;
    float lastX, lastY;
    float touchSlop;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Paint shadePaint = new Paint();
    Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * Only View receives attrs, so the slop, shade and frame stay fixed, whereas the library's
     * view reads its crop options from its own XML attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    /**
     * No EXIF rotation is applied and no listener is told of the result, whereas the library turns
     * the image by its EXIF orientation and calls OnSetImageUriCompleteListener when loading ends
     * or fails.
     */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(context, uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBitmap(decoded);
                    }
                });
            }
        }).start();
    }

    /** Decodes the image, halving it while its longer side is above MAX_SIDE. Null when it can't be read. */
    static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (Exception e) {
            Log.e("CropImageView", "cannot load " + uri, e);
            return null;
        }
    }

    /**
     * The starting window is always a square here, whereas the library's default window is inset
     * by a tenth of the image on each side and so keeps the image's own proportions.
     */
    void setBitmap(Bitmap b) {
        bitmap = b;
        if (b != null) {
            // Start with a centred square of 80% of the shorter side.
            float side = Math.min(b.getWidth(), b.getHeight()) * 0.8f;
            float left = (b.getWidth() - side) / 2f;
            float top = (b.getHeight() - side) / 2f;
            crop.set(left, top, left + side, top + side);
        }
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(crop.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(crop.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        scale = Math.min(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        matrix.mapRect(shown, crop);
        // Shade everything outside the frame.
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = pick(x, y);
                lastX = x;
                lastY = y;
                if (mode == NONE) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The corner near (x, y), else MOVE inside the frame, else NONE. */
    int pick(float x, float y) {
        // Only the corners and the inside respond here, whereas the library's overlay also resizes
        // the window from any of its four edges.
        float[] cx = {shown.left, shown.right, shown.right, shown.left};
        float[] cy = {shown.top, shown.top, shown.bottom, shown.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - cx[i]) < touchSlop && Math.abs(y - cy[i]) < touchSlop) {
                return i;
            }
        }
        return shown.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the frame or its dragged corner by (dx, dy) bitmap pixels, keeping it inside the bitmap. */
    void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float min = Math.min(Math.min(w, h), touchSlop * 2 / scale);
        if (mode == MOVE) {
            dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        if (mode == 0 || mode == 3) {
            crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
        } else {
            crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
        }
        if (mode == 0 || mode == 1) {
            crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
        } else {
            crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
        }
    }
}

package ru.ag.a24htv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view (the view behind it) with a colour laid over it. The blur
 * is made by drawing the view into a bitmap a fraction of its size and stretching it back with
 * filtering; invalidate() redraws it from the view's current content.
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private View blurredView;
    private int overlayColor = Color.TRANSPARENT;
    private Bitmap small;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View view) {
        blurredView = view;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            int w = Math.max(1, blurredView.getWidth() / DOWNSAMPLE);
            int h = Math.max(1, blurredView.getHeight() / DOWNSAMPLE);
            if (small == null || small.getWidth() != w || small.getHeight() != h) {
                small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            small.eraseColor(Color.TRANSPARENT);
            Canvas c = new Canvas(small);
            c.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            blurredView.draw(c);
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(small, null, dst, paint);
        }
        canvas.drawColor(overlayColor);
    }
}

package com.melbevan.applinkcatalog.uicomponents;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melbevan.applinkcatalog.utils.Tools;

/**
 * Shows one image at a time and cross-fades to the next one (wrapping) after a delay, then once
 * every period. ImageSwitcher shares the same bitmaps among its three tiles, so the bitmaps are
 * drawn here with a paint of their own instead of changing the shared drawables.
 */
public class CyclicTransitionDrawable extends LayerDrawable {

    /**
     * Milliseconds a cross-fade lasts.
     */
    private static final int FADE_DURATION = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private BitmapDrawable[] drawables;
    private String[] urls;
    private int currentIndex;
    private int previousIndex;
    private long fadeStart = -FADE_DURATION;
    private int period;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            previousIndex = currentIndex;
            currentIndex = (currentIndex + 1) % drawables.length;
            fadeStart = SystemClock.uptimeMillis();
            Tools.trace("Transition to " + urls[currentIndex]);
            invalidateSelf();
            handler.postDelayed(this, period);
        }
    };

    public CyclicTransitionDrawable(BitmapDrawable[] drawables, String[] urls) {
        super(drawables);
        this.drawables = drawables;
        this.urls = urls;
    }

    /**
     * The first switch comes after delay ms, the next ones every period ms. A new call restarts
     * the timing.
     */
    public void startTransition(int delay, int period) {
        this.period = period;
        handler.removeCallbacks(switchTask);
        handler.postDelayed(switchTask, delay);
    }

    /**
     * Index of the image shown, or fading in.
     */
    public int getCurrentDrawableIndex() {
        return currentIndex;
    }

    @Override
    public void draw(Canvas canvas) {
        long elapsed = SystemClock.uptimeMillis() - fadeStart;
        if (elapsed < FADE_DURATION) {
            drawBitmap(canvas, previousIndex, 255);
            drawBitmap(canvas, currentIndex, (int) (255 * elapsed / FADE_DURATION));
            invalidateSelf();
        } else {
            drawBitmap(canvas, currentIndex, 255);
        }
    }

    private void drawBitmap(Canvas canvas, int index, int alpha) {
        paint.setAlpha(alpha);
        canvas.drawBitmap(drawables[index].getBitmap(), null, getBounds(), paint);
    }
}

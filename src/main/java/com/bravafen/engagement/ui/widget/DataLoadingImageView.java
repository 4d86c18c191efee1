/*
 * An image view that, while flagged as loading, draws the square waiting animation over its
 * content and redraws itself about every 250 ms. setLoading toggles the flag; setImageBitmap
 * clears it and restarts the animation at its first frame.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ImageView that draws an animated waiting indicator while its image is loading.
 */
public class DataLoadingImageView extends ImageView {
    boolean loading = false;
    Handler handler = new Handler();
    private ImageLoadingAnimationHelper imageLoadingAnimation;
    /**
     * Guards loading between the setters and onDraw; setLoading uses postInvalidate so it can be
     * called off the UI thread.
     */
    Object lock = new Object();

    public DataLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imageLoadingAnimation = new ImageLoadingAnimationHelper(getContext(), this);
    }

    /**
     * Schedules a one-shot invalidate 250 ms later on the handler's thread; the timer cancels
     * itself when it fires.
     */
    private void initiateTimerCallback() {
        final Timer timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        };

        timer.schedule(tt, 250);
    }

    public void setLoading(boolean isLoading) {
        synchronized (lock) {
            loading = isLoading;
        }

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            if (loading) {
                canvas.save();
                imageLoadingAnimation.drawWaiting(canvas);
                // Each frame schedules the next, so the loop stops by itself once loading is
                // false.
                initiateTimerCallback();
                canvas.restore();
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        synchronized (lock) {
            loading = false;
        }

        imageLoadingAnimation.reset();
        super.setImageBitmap(bm);
    }
}

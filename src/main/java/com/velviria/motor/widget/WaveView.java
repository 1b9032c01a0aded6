/*
 * Keeps a list of circle start times. start runs a self-reposting runnable that adds one every
 * mSpeed ms while running. Each onDraw sizes and fades every circle by its age over mDuration and
 * drops the expired ones. While any remain, it schedules another frame 10 ms later.
 */
package com.velviria.motor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple animation: while started, a new circle appears at the centre every "speed" ms and grows
 * to the view's edge over "duration" ms, fading out as it grows.
 */
public class WaveView extends View {
    private long mDuration = 2000;
    private int mSpeed = 500;
    /**
     * Both the radius and the fade use the interpolator's output, so a non-linear interpolator
     * changes both together.
     */
    private Interpolator mInterpolator = new LinearInterpolator();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Long> mCircleStartTimes = new ArrayList<>();
    private boolean mIsRunning;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                // Re-posting itself on each run produces the periodic creation; stop removes the
                // pending post, and the flag ends the chain on the next run.
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * Milliseconds between two new circles.
     */
    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    public void start() {
        // The guard keeps a second start from launching a second creation chain, which would
        // double the rate.
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    /**
     * Stops new circles; those already drawn finish growing.
     */
    public void stop() {
        mIsRunning = false;
        removeCallbacks(mCreateCircle);
    }

    private void newCircle() {
        mCircleStartTimes.add(System.currentTimeMillis());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The paint's alpha is the peak. Each circle scales it by one minus its progress, and the
        // alpha is restored afterwards for the next circle. For example, base 255 at halfway with
        // a linear interpolator gives 127.
        int baseAlpha = mPaint.getAlpha();
        long now = System.currentTimeMillis();
        Iterator<Long> iterator = mCircleStartTimes.iterator();
        while (iterator.hasNext()) {
            long elapsed = now - iterator.next();
            // Circles at or past the duration are removed through the iterator, so the list is not
            // changed under the loop.
            if (elapsed >= mDuration) {
                iterator.remove();
                continue;
            }
            float percent = mInterpolator.getInterpolation((float) elapsed / mDuration);
            mPaint.setAlpha((int) (baseAlpha * (1 - percent)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * percent, mPaint);
            mPaint.setAlpha(baseAlpha);
        }
        if (!mCircleStartTimes.isEmpty()) {
            postInvalidateDelayed(10);
        }
    }
}

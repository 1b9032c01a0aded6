/*
 * Draws a rounded grey track along the bottom of the view, an orange fill in proportion to
 * progress over max, and a label above the end of the fill. setProgress animates the shown value
 * from 0 to the target over one second. Each animation frame stores the value and requests a
 * redraw. onDraw reads that value through fraction, both for the fill width and for the label
 * text.
 */
package com.velviria.motor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velviria.motor.R;

/**
 * Horizontal progress bar with a label above the end of the filled part showing the current value
 * and its unit (e.g. "120 points" of 200 fills 60%).
 */
public class IndicateProgressBar extends View {
    private int mProgress;
    /**
     * Max stays at 100 until setProgress sets it; a zero or negative max draws no fill, because
     * fraction returns 0.
     */
    private int mMax = 100;
    private String mUnit = "";
    private ValueAnimator mAnimator;

    private final float mDensity;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public IndicateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBackPaint.setColor(Color.parseColor("#E0E0E0"));
        mFrontPaint.setColor(getResources().getColor(R.color.colorOrange));
        mTextPaint.setColor(getResources().getColor(R.color.colorOrange));
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCanTouch(boolean canTouch) {
        // Touch does not change the progress.
    }

    public void setUnit(String unit) {
        this.mUnit = unit == null ? "" : unit;
        invalidate();
    }

    /**
     * Shows current out of max, the fill growing from 0 to current (the caller always passes
     * animate true).
     */
    public void setProgress(int current, int max, boolean animate) {
        mMax = max;
        // Cancelling the running animator stops its updates from overwriting the values of the new
        // animation.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The shown value restarts at 0 on every call, so an update animates up from empty rather
        // than from the previous value.
        mAnimator = ValueAnimator.ofInt(0, current);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private float fraction() {
        if (mMax <= 0) return 0;
        // The result is clamped to 0..1, so progress above max fills the whole track: 250 of 200
        // gives 1.25, which is clamped to 1.
        return Math.max(0f, Math.min(1f, (float) mProgress / mMax));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 36dp unless the parent imposes a size; width takes whatever the spec
        // offers.
        int height = resolveSize((int) (36 * mDensity), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float barHeight = 6 * mDensity;
        // The 6dp bar rests on the bottom padding edge, which leaves the space above it for the
        // label.
        float bottom = getHeight() - getPaddingBottom();
        float top = bottom - barHeight;

        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2, mBackPaint);
        float end = left + (right - left) * fraction();
        if (end > left) {
            mRect.set(left, top, end, bottom);
            canvas.drawRoundRect(mRect, barHeight / 2, barHeight / 2, mFrontPaint);
        }

        String label = mProgress + mUnit;
        float half = mTextPaint.measureText(label) / 2;
        // The label is centred on the end of the fill but clamped so it never overhangs either end
        // of the track. For example, at fraction 0 with a 40px-wide label, it is centred at left +
        // 20.
        float x = Math.max(left + half, Math.min(right - half, end));
        canvas.drawText(label, x, top - 4 * mDensity, mTextPaint);
    }
}

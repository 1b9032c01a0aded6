/*
 * Draws a grey ring track and, over it, an arc in the colour PowerView.levelColor picks for the
 * stored percent. The arc's sweep is that share of the track. setAngel stores the value and
 * requests a redraw.
 */
package com.velviria.motor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge: a 270 degree arc opening at the bottom, filled in proportion to a 0-100 value.
 */
public class PercentView extends View {
    /**
     * Angles are in degrees, clockwise from 3 o'clock. The arc starts at 135 (lower left) and ends
     * at 45 (lower right), leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private int percent;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float stroke = 8 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setColor(Color.parseColor("#E0E0E0"));
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(stroke);
        frontPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Sets the filled share, 0-100 (values outside are clamped); the arc turns green above 50,
     * orange above 20 and red below.
     */
    public void setAngel(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is a square centred on the shorter side and inset by half the stroke width, so
        // the thick stroke stays inside the view.
        float half = backPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, backPaint);
        frontPaint.setColor(PowerView.levelColor(percent));
        if (percent > 0) {
            // The sweep is proportional to the percent: 40 percent gives 270 * 40 / 100 = 108
            // degrees.
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * percent / 100, false, frontPaint);
        }
    }
}

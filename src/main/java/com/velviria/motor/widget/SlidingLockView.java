/*
 * Draws a pill-shaped track and a circular thumb whose diameter equals the view height. The
 * thumb's offset runs from 0 to width minus height. onTouchEvent follows a rightward drag from the
 * down point and reports each offset through onSlide. Once the thumb locks, drags are ignored and
 * events go only to the default handling until resetView clears the lock.
 */
package com.velviria.motor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velviria.motor.R;

/**
 * Slide-to-confirm control: the thumb is dragged along the track; released at the end it stays
 * there and CallBack.onLocked fires, released earlier it springs back. A tap without a drag is a
 * plain click. resetView puts the thumb back at the start.
 */
public class SlidingLockView extends View {
    private CallBack mCallBack;
    /**
     * This is the thumb's left edge in pixels: 0 at the start and maxOffset at the end.
     */
    private float mOffset;
    private float mDownX;
    private boolean mDragging;
    private boolean mLocked;
    private final int mTouchSlop;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlidingLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrackPaint.setColor(Color.parseColor("#33000000"));
        mThumbPaint.setColor(getResources().getColor(R.color.colorOrange));
        setClickable(true);
    }

    public void setmCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public void resetView() {
        mOffset = 0;
        mDragging = false;
        mLocked = false;
        invalidate();
    }

    /**
     * This is zero when the view is at least as tall as it is wide. Any drag then already sits at
     * the end, so it locks on release.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dis = event.getX() - mDownX;
                // Only rightward movement past the touch slop starts a drag; leftward or small
                // moves can still end as a click.
                if (!mDragging && dis > mTouchSlop) {
                    mDragging = true;
                    // a drag is not a click: the click handling sees a cancel
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        // Stops a scrolling parent from taking over the gesture once the drag has
                        // started.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // The offset follows the finger relative to the down point, clamped to the
                    // track. For example, down at 30 and finger at 130 on a 300x60 view gives 100
                    // of a maximum 240.
                    mOffset = Math.max(0, Math.min(maxOffset(), dis));
                    if (mCallBack != null) {
                        mCallBack.onSlide((int) mOffset);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only an up at the full offset locks. A cancel, even at the end, or an up
                    // short of the end sends the thumb back to 0.
                    if (event.getAction() == MotionEvent.ACTION_UP && mOffset >= maxOffset()) {
                        mLocked = true;
                        invalidate();
                        if (mCallBack != null) {
                            mCallBack.onLocked();
                        }
                    } else {
                        resetView();
                    }
                    return true;
                }
                break;
        }
        // Events that are not part of a drag fall through, so taps still become clicks through the
        // default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mRect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mTrackPaint);
        // The thumb's centre is the offset plus its radius, so at maxOffset the circle meets the
        // right end of the track.
        canvas.drawCircle(mOffset + h / 2, h / 2, h / 2, mThumbPaint);
    }

    public interface CallBack {
        void onSlide(int dis);

        void onLocked();
    }
}

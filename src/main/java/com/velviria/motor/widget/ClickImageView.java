/*
 * An ImageView that is clickable from construction and, on each click, runs the normal click
 * handling and then the registered ClickListener, if one is set.
 */
package com.velviria.motor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that reports taps to its ClickListener.
 */
public class ClickImageView extends ImageView {
    private ClickListener clickListener;

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // With a listener set, the click is reported as handled even when super found no
        // OnClickListener to run.
        if (clickListener != null) {
            clickListener.onClick();
            return true;
        }
        return handled;
    }

    public interface ClickListener {
        void onClick();
    }
}

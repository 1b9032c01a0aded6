// Stand-in for the LabelView library's LabelTextView (not served): a TextView that, when the
// label is enabled, draws a small filled triangle in its top-right corner.
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelTextView extends TextView {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path labelPath = new Path();
    private boolean labelEnable;

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(0xFFFF5722);
    }

    public void setLabelEnable(boolean enable) {
        labelEnable = enable;
        invalidate();
    }

    public boolean isLabelEnable() {
        return labelEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only a bare triangle in a fixed colour, unlike the library's label, which also
        // carries text.
        if (labelEnable) {
            float size = Math.min(getWidth(), getHeight()) / 3f;
            labelPath.reset();
            labelPath.moveTo(getWidth() - size, 0);
            labelPath.lineTo(getWidth(), 0);
            labelPath.lineTo(getWidth(), size);
            labelPath.close();
            canvas.drawPath(labelPath, labelPaint);
        }
    }
}

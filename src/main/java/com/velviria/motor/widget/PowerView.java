package com.velviria.motor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Map marker for one bike: a pin holding a battery whose fill shows the battery level. It is drawn
 * off-screen into a bitmap, so it always measures to its own fixed size.
 */
public class PowerView extends View {
    private static final int WIDTH_DP = 36;
    private static final int HEIGHT_DP = 46;

    private final int batteryLevel;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public PowerView(Context context, int batteryLevel) {
        super(context);
        // Levels outside 0-100 are clamped, so the fill never leaves the battery.
        this.batteryLevel = Math.max(0, Math.min(100, batteryLevel));
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Green above 50, orange above 20, red otherwise.
     */
    static int levelColor(int level) {
        if (level > 50) return Color.parseColor("#4CAF50");
        if (level > 20) return Color.parseColor("#FF9800");
        return Color.parseColor("#F44336");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed size, rounded to the nearest pixel. At density 3 that is 108 x 138 px, whatever
        // the parent asks.
        setMeasuredDimension((int) (WIDTH_DP * density + 0.5f), (int) (HEIGHT_DP * density + 0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // r is half the width. At 36 x 46dp, the circle spans 0-36dp and the tip reaches the
        // bottom at 46dp.
        float r = w / 2;
        int color = levelColor(batteryLevel);

        // pin: a circle with a point at the bottom centre
        path.reset();
        // The triangle's top edge lies at 1.6r, inside the circle, so the join is hidden when the
        // circle is drawn over it.
        path.moveTo(r * 0.4f, r * 1.6f);
        path.lineTo(r, getHeight());
        path.lineTo(r * 1.6f, r * 1.6f);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(Color.WHITE);
        // The white disc leaves a coloured ring 0.2r wide.
        canvas.drawCircle(r, r, r * 0.8f, paint);

        // battery body, cap and fill
        float bw = r * 0.7f;
        float bh = r * 1.1f;
        // The body is 0.7r by 1.1r, centred and moved down 1dp to make room for the cap above it.
        rect.set(r - bw / 2, r - bh / 2 + density, r + bw / 2, r + bh / 2 + density);
        paint.setColor(color);
        // The cap is drawn while the paint is still FILL: half the body width, 2dp tall, sitting
        // on the body's top edge.
        canvas.drawRect(r - bw / 4, rect.top - 2 * density, r + bw / 4, rect.top, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        float inset = 2 * density;
        // The fill rises from the bottom inside a 2dp inset. At 50 it covers half of the inner
        // height.
        float fillHeight = (rect.height() - 2 * inset) * batteryLevel / 100;
        canvas.drawRect(rect.left + inset, rect.bottom - inset - fillHeight, rect.right - inset, rect.bottom - inset, paint);
    }
}

// Stand-in for the CarouselLayoutManager library's zoom post-layout listener (not served): items
// shrink with their distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float offsetFromCenter) {
        float scale = 1f - Math.min(Math.abs(offsetFromCenter), 2f) * 0.15f;
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}

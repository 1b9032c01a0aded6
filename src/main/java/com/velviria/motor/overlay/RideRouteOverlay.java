package com.velviria.motor.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.velviria.motor.R;
import com.velviria.motor.utils.DeviceUtil;

import java.util.List;

/**
 * Draws a riding route, given as points in map coordinates, as one line on the map, and can move
 * the camera so the whole route is visible.
 */
public class RideRouteOverlay {
    private final Context context;
    private final AMap mAMap;
    /**
     * The caller's list is kept as given, so later changes to it show up on the next addToMap.
     */
    private final List<LatLng> points;
    private Polyline polyline;

    public RideRouteOverlay(Context context, AMap amap, List<LatLng> points) {
        this.context = context;
        this.mAMap = amap;
        this.points = points;
    }

    /**
     * Replaces the line this overlay drew before, if any.
     */
    public void addToMap() {
        removeFromMap();
        // Width is 6 dp, e.g. 12 px at density 2.0.
        polyline = mAMap.addPolyline(new PolylineOptions()
                .addAll(points)
                .width(DeviceUtil.dp2px(context, 6))
                .color(context.getResources().getColor(R.color.colorBlue)));
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            // Clearing the field makes a repeated removeFromMap do nothing.
            polyline = null;
        }
    }

    /**
     * Fits the route with 100 dp of padding; with no points the camera stays where it is.
     */
    public void zoomToSpan() {
        // Any throwable from building the bounds or moving the camera is printed and dropped, so
        // this never throws to the caller.
        try {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng point : points) {
                builder.include(point);
            }
            // The padding is in pixels, e.g. 300 px at density 3.0.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), DeviceUtil.dp2px(context, 100)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for the AMap 3D map SDK's CameraUpdate (not served): a pending camera move, either to a
// point and zoom or to fit bounds with pixel padding, applied by AMap against the map's size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int left, right, top, bottom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.left = this.right = this.top = this.bottom = 0;
    }

    CameraUpdate(LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.target = null;
        this.zoom = 0f;
        this.bounds = bounds;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * The camera this update leads to from current on a width x height map. Bounds are centred and
     * get the largest zoom at which their span fits inside the padded map (see Projection for the
     * scale); on a map not laid out yet only the centre moves.
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        }
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        if (width <= 0 || height <= 0) {
            return new CameraPosition(center, current.zoom);
        }
        double w = Math.max(1, width - left - right);
        double h = Math.max(1, height - top - bottom);
        double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
        double z = MAX_ZOOM;
        if (spanLng > 0) {
            z = Math.min(z, log2(w / (Projection.pixelsPerDegree(0) * spanLng)));
        }
        if (spanLat > 0) {
            z = Math.min(z, log2(h / (Projection.pixelsPerDegree(0) * spanLat)));
        }
        return new CameraPosition(center, (float) Math.max(MIN_ZOOM, z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}

// Stand-in for the AMap 3D map SDK's MarkerOptions (not served): records the position, icon and z
// index the screens chain (the other settings change nothing); AMap.addMarker turns them into a Marker.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        return this;
    }

    /** The stand-in map works in GPS coordinates, so the flag changes nothing. */
    public MarkerOptions setGps(boolean gps) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }
}

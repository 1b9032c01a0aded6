// Stand-in for the AMap 3D map SDK's CircleOptions (not served): takes the centre, radius and style
// the screens chain, which change nothing; AMap.addCircle turns it into a Circle.
package com.amap.api.maps.model;

public final class CircleOptions {

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}

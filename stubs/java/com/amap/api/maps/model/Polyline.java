// Stand-in for the AMap 3D map SDK's Polyline (not served): keeps its points and whether it is
// dotted; remove() takes it out of its AMap's polyline list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final boolean dottedLine;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.dottedLine = options.dottedLine;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public void remove() {
        owner.remove(this);
    }
}

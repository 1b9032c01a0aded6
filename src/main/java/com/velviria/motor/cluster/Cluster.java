/*
 * Holds the bikes shown by one map marker: a fixed centre given at creation, the bikes added to
 * it, and the marker once it is drawn.
 */
package com.velviria.motor.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velviria.motor.db.Bike;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of bikes drawn as one marker at the map position of its first bike.
 */
public class Cluster {
    private final LatLng centerLatLng;
    private final List<Bike> bikes = new ArrayList<>();
    /**
     * Null until a marker is set; the overlay finds the tapped cluster by comparing this marker
     * with the tapped one.
     */
    private Marker marker;

    public Cluster(LatLng centerLatLng) {
        this.centerLatLng = centerLatLng;
    }

    public void addBike(Bike bike) {
        bikes.add(bike);
    }

    public int getClusterCount() {
        return bikes.size();
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }

    /**
     * Returns the live list, so callers see bikes added later.
     */
    public List<Bike> getBikes() {
        return bikes;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}

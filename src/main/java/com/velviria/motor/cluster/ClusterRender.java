package com.velviria.motor.cluster;

import android.graphics.drawable.Drawable;

import com.velviria.motor.db.Bike;

import java.util.List;

/**
 * Supplies the marker image of a cluster; ClusterOverlay writes the count on images of clusters
 * holding more than one bike.
 */
public interface ClusterRender {

    /**
     * Called once per cluster at every grouping; bikeList holds clusterNum bikes.
     */
    Drawable getDrawAble(int clusterNum, List<Bike> bikeList);
}

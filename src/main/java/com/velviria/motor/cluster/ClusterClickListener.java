package com.velviria.motor.cluster;

import com.amap.api.maps.model.Marker;
import com.velviria.motor.db.Bike;

import java.util.List;

/**
 * Told when a cluster marker is tapped.
 */
public interface ClusterClickListener {

    /**
     * @param marker       the tapped marker
     * @param clusterItems the bikes of the tapped cluster
     * @param bikes        every bike of the overlay, in the order it was given
     */
    void onClick(Marker marker, List<Bike> clusterItems, List<Bike> bikes);
}

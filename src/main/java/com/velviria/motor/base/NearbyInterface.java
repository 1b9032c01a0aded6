package com.velviria.motor.base;

/**
 * Implemented by the map screens: navigates to the nearest parking area.
 */
public interface NearbyInterface {
    /**
     * Takes no arguments; the implementing screen works from its own state.
     */
    void nearbyStation();
}

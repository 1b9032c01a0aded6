package com.velviria.motor.db;

import java.io.Serializable;

/**
 * A summer rental pickup address ("charge_room" rows); Serializable because it is handed
 * on to the address map.
 */
public class SummerAddress implements Serializable {
    private String name;
    /**
     * Here lat comes before lng, the reverse of the other classes. There are no setters, and the
     * empty constructor leaves both at 0.
     */
    private double lat;
    private double lng;

    public SummerAddress() {
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

package com.velviria.motor.utils;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Converts raw GPS (WGS-84) positions into the map's own coordinates and wraps positions as the
 * route search's LatLonPoint.
 */
public class AMapUtil {

    /**
     * The input must be raw GPS. A position already in map coordinates would be shifted a second
     * time.
     */
    public static LatLng GpsConvertToGD(Context context, LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    public static LatLng GpsConvertToGD(Context context, double lat, double lng) {
        return GpsConvertToGD(context, new LatLng(lat, lng));
    }

    /**
     * Converts a GPS position first, then wraps it.
     */
    public static LatLonPoint convertGPSToLatLonPoint(Context context, LatLng latLng) {
        return convertToLatLonPoint(GpsConvertToGD(context, latLng));
    }

    /**
     * Wraps a position that is already in map coordinates.
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        // No conversion happens here, so a raw GPS position passed in stays unshifted.
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }
}

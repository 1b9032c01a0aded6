/*
 * Draws bikes as markers on an AMap. After a bike list is set, addToMap clears the old markers and
 * converts each bike's GPS position to map coordinates. Each marker uses a battery-level view as
 * its icon and grows in with a scale animation, and its position is added to a bounds builder.
 * zoomToSpan then animates the camera to fit those bounds inside screen margins given in dp.
 * Created markers stay in motorMarkers so removeFromMap can remove them.
 */
package com.velviria.motor.overlay;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.velviria.motor.db.Bike;
import com.velviria.motor.utils.DeviceUtil;
import com.velviria.motor.widget.PowerView;

import java.util.ArrayList;
import java.util.List;

public class BikeMarkOverlay {

    /**
     * One shared animation reused for every marker: it scales from 0.3 to full size over 300 ms at
     * a linear rate.
     */
    private Animation animation;
    /**
     * Holds only the positions from the latest addToMap, because it is rebuilt at its start;
     * zoomToSpan reads it.
     */
    private LatLngBounds.Builder boundsBuilder;
    protected AMap mAMap;
    protected List<Marker> motorMarkers = new ArrayList<Marker>();
    private CoordinateConverter converter;
    private ImageView bike_marker_iv;
    private Context context;
    private View view;
    private List<Bike> markBikes = new ArrayList<Bike>();

    public BikeMarkOverlay(Context context, final AMap amap) {
        this.context = context;
        this.mAMap = amap;
        boundsBuilder = LatLngBounds.builder();
        animation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);

        // bike positions are GPS coordinates and must be converted for the map
        this.converter  = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);

    }

    public void removeFromMap() {
        for (Marker marker : motorMarkers) {
            if (marker != null)
                marker.remove();
        }
        motorMarkers.clear();

    }

    public void setBikeList(List<Bike> bikes){
        // Keeps the caller's list itself, not a copy, so later changes to it show up on the next
        // addToMap.
        this.markBikes = bikes;
    }

    public List<Bike> getBikeList(){
        return markBikes;
    }

    /**
     * Removes the previous markers and bounds, then adds one marker per bike. A failure on one bike
     * is logged and skipped so the remaining bikes are still drawn.
     */
    public void addToMap() {
        try {
            removeFromMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boundsBuilder = LatLngBounds.builder();
        for (Bike bike :  markBikes){
            try {
                view = new PowerView(context, bike.getBattery_level());
                // The converter is shared: coord sets the source point and convert reads it, so
                // these two calls must stay paired for each bike.
                converter.coord(new LatLng(bike.getLat(), bike.getLng()));
                LatLng latlng = converter.convert();
                addMotorMarker(latlng, view,bike);
                boundsBuilder.include(latlng);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four sizes are in dp and converted to pixels. A failure while building the bounds or
     * moving the camera is printed, and the camera stays where it is.
     */
    public void zoomToSpan(Context context, int boxWidth, int boxHeight, int boxHeightTop,int boxHeightBottom) {
        if (mAMap == null){
            return ;
        }
        try{
            LatLngBounds bounds = boundsBuilder.build();
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
                    DeviceUtil.dp2px(context,boxWidth),
                    DeviceUtil.dp2px(context,boxHeight),
                    DeviceUtil.dp2px(context,boxHeightTop),
                    DeviceUtil.dp2px(context,boxHeightBottom)));
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    protected void addMotorMarker(LatLng latlng, View view, Bike bike) {
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).position(latlng).infoWindowEnable(false).draggable(false);
        if (markerOptions == null) {
            return;
        }
        Marker marker = mAMap.addMarker(markerOptions);
        // Attaching the bike lets code that holds the marker read it back with getObject.
        marker.setObject(bike);
        marker.setZIndex(3.0f);
        if (marker != null) {
            motorMarkers.add(marker);
            startGrowAnimation(marker);
        }
    }

    private void startGrowAnimation(Marker marker) {
        if (marker != null) {
            marker.setAnimation(animation);
            marker.startAnimation();
        }
    }
}

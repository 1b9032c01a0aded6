package com.velviria.motor.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velviria.motor.db.Bike;
import com.velviria.motor.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups bikes that lie closer than the cluster radius on screen and draws one marker per group
 * with the renderer's image. It groups again when the zoom changes, reports taps on its markers
 * and only ever removes its own markers, since the map also carries parking areas, the ride's
 * bike and the route.
 */
public class ClusterOverlay {
    private final AMap mAMap;
    private final List<Bike> mBikes;
    /** map positions of mBikes, same order */
    private final List<LatLng> mPositions = new ArrayList<>();
    private final int mClusterSize;
    private final List<Cluster> mClusters = new ArrayList<>();

    private ClusterRender mClusterRender;
    private ClusterClickListener mClusterClickListener;
    /**
     * Stays -1 until the first grouping, so until then every finished camera move tries again.
     */
    private float mZoom = -1;

    private final AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            for (Cluster cluster : mClusters) {
                if (cluster.getMarker() == marker) {
                    if (mClusterClickListener != null) {
                        mClusterClickListener.onClick(marker, cluster.getBikes(), mBikes);
                    }
                    // True consumes the tap on one of these markers. False leaves other markers'
                    // taps to the map's default handling.
                    return true;
                }
            }
            return false;
        }
    };

    private final AMap.OnCameraChangeListener mCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition position) {
            // Groups again only when the zoom changed; a pan at the same zoom keeps the groups.
            if (position.zoom != mZoom) {
                assignClusters();
            }
        }
    };

    /**
     * @param bikes         bikes in raw GPS positions
     * @param clusterSize   cluster radius in pixels
     * Nothing is drawn until setClusterRenderer supplies the marker images.
     */
    public ClusterOverlay(AMap amap, List<Bike> bikes, int clusterSize, Context context) {
        mAMap = amap;
        mBikes = bikes;
        mClusterSize = clusterSize;
        // Positions are converted once here. mPositions keeps the same index as mBikes, which
        // assignClusters relies on.
        for (Bike bike : mBikes) {
            mPositions.add(AMapUtil.GpsConvertToGD(context, bike.getPosition()));
        }
        // A map keeps one listener of each kind, so these replace any earlier ones, and onDestroy
        // clears them.
        amap.setOnMarkerClickListener(mMarkerClickListener);
        amap.setOnCameraChangeListener(mCameraChangeListener);
    }

    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * Takes this overlay's markers off the map and clears the map's tap and camera listeners.
     */
    public void onDestroy() {
        removeMarkers();
        mAMap.setOnMarkerClickListener(null);
        mAMap.setOnCameraChangeListener(null);
    }

    private void removeMarkers() {
        for (Cluster cluster : mClusters) {
            if (cluster.getMarker() != null) {
                cluster.getMarker().remove();
            }
        }
        mClusters.clear();
    }

    /**
     * Each bike joins the first cluster whose centre is within the radius on screen, else starts a
     * new one; then every cluster gets its marker.
     */
    private void assignClusters() {
        // Old markers go first, even without a renderer, so no stale group stays drawn.
        removeMarkers();
        if (mClusterRender == null) {
            return;
        }
        mZoom = mAMap.getCameraPosition().zoom;
        Projection projection = mAMap.getProjection();
        // centres[c] is the screen point of the first bike of mClusters[c], in pixels.
        List<Point> centres = new ArrayList<>();
        for (int i = 0; i < mBikes.size(); i++) {
            LatLng latLng = mPositions.get(i);
            Point point = projection.toScreenLocation(latLng);
            Cluster found = null;
            for (int c = 0; c < mClusters.size(); c++) {
                Point centre = centres.get(c);
                double dx = point.x - centre.x;
                double dy = point.y - centre.y;
                // Example: with radius 100, a bike at (30,40) from a centre lies 50 px away and
                // joins. The first match wins, not the closest.
                if (Math.sqrt(dx * dx + dy * dy) < mClusterSize) {
                    found = mClusters.get(c);
                    break;
                }
            }
            if (found == null) {
                found = new Cluster(latLng);
                mClusters.add(found);
                centres.add(point);
            }
            found.addBike(mBikes.get(i));
        }
        for (Cluster cluster : mClusters) {
            addClusterMarker(cluster);
        }
    }

    private void addClusterMarker(Cluster cluster) {
        int count = cluster.getClusterCount();
        Bitmap icon = toBitmap(mClusterRender.getDrawAble(count, cluster.getBikes()));
        MarkerOptions options = new MarkerOptions()
                .position(cluster.getCenterLatLng())
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .anchor(0.5f, count > 1 ? 0.5f : 1f)
                .infoWindowEnable(false);
        cluster.setMarker(mAMap.addMarker(options));
    }

    private Bitmap toBitmap(Drawable drawable) {
        // The renderer must return a BitmapDrawable; any other Drawable fails this cast.
        return ((BitmapDrawable) drawable).getBitmap();
    }
}

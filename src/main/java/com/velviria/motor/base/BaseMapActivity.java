/*
 * Base of every map screen. It builds the map view during the shared onCreate sequence, listens to
 * the network and GPS providers, and keeps the latest raw fix. On the first fix it centres the
 * camera and asks the subclass to load its stations. Subclasses supply setMarkerCluster, which
 * runs once their views exist, and loadStationData, which runs once per activity on that first
 * fix. searchRouteResult keeps a single straight route on the map. The map view is driven through
 * the activity lifecycle: its onCreate, onResume, onPause, onSaveInstanceState and onDestroy
 * follow the activity's own.
 */
package com.velviria.motor.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.velviria.motor.R;
import com.velviria.motor.overlay.RideRouteOverlay;
import com.velviria.motor.utils.AMapUtil;

import java.util.Arrays;

/**
 * Base of the map screens: sets the map layout, keeps the device position from LocationManager
 * (raw GPS, so coordinate is "WGS-84") and draws the route to a bike or parking area.
 */
public abstract class BaseMapActivity extends BaseActivity implements AMap.CancelableCallback {

    /**
     * Protected so subclasses can see which coordinate system getLocation's positions are in.
     */
    protected String coordinate = "WGS-84";
    /**
     * Null until the first route search; searchRouteResult replaces it rather than adding a second
     * route.
     */
    protected RideRouteOverlay rideRouteOverlay;

    /**
     * Held only so initView, which runs inside super.onCreate, can pass it to the map view.
     */
    private Bundle savedInstanceState;
    private MapView mapView;
    private AMap aMap;
    /**
     * Starts at (0,0) so getLocation never returns null, even before any fix.
     */
    private LatLng location = new LatLng(0, 0);
    /**
     * Set on the first fix, so the camera jump and loadStationData happen once per activity.
     */
    private boolean located;

    /**
     * Registered for both providers, so location holds whichever provider reported most recently.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            setLocation(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must be stored before super.onCreate, because that call runs initView, which passes
        // it to mapView.onCreate; stored later, the map would get null and lose its saved state.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // The subclass has looked up its views by now.
        setMarkerCluster();
        // Without the permission nothing listens yet; onRequestPermissionsResult starts listening
        // once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listenLocation();
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.map);
        // The map view needs its own onCreate before getMap, and it receives the saved bundle to
        // restore its state.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        // The SDK's own position dot is shown, while its default location button and zoom controls
        // stay hidden.
        aMap.setMyLocationEnabled(true);
    }

    public AMap getMap() {
        return aMap;
    }

    /**
     * The last device position, (0,0) before the first fix.
     */
    public LatLng getLocation() {
        return location;
    }

    private void listenLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Network comes first: if both providers have a last-known fix, the camera moves to the
        // network one, and location then ends on the GPS one.
        for (String provider : Arrays.asList(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
            // Only providers the device actually has are used, since requesting updates from an
            // unknown provider throws.
            if (locationManager.getAllProviders().contains(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    setLocation(last);
                }
                // Asks for updates no closer together than 5000 ms and 5 m of movement.
                locationManager.requestLocationUpdates(provider, 5000, 5, locationListener);
            }
        }
    }

    private void setLocation(Location fix) {
        // The fix is kept in raw GPS form; only the camera target below is converted for the map.
        location = new LatLng(fix.getLatitude(), fix.getLongitude());
        if (!located) {
            located = true;
            // The map opens on the first fix, at the zoom the my-position button uses.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.GpsConvertToGD(this, location), 18f));
            // Called on the first fix only, so stations load once, after a real position exists.
            loadStationData();
        }
    }

    /**
     * Asks for the location permission; a map screen may override it.
     */
    protected void startLocationUpdates() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listening starts when the first requested permission is granted; a denial leaves
        // location at (0,0).
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenLocation();
        }
    }

    /**
     * No route planning service runs here: the route is the line from one point to the other.
     * A tap-triggered search also fits the camera to it.
     */
    protected void searchRouteResult(LatLonPoint from, LatLonPoint to, boolean zoom) {
        // The old route is removed first, so only one route is ever on the map.
        if (rideRouteOverlay != null) {
            rideRouteOverlay.removeFromMap();
        }
        // Two points make up the whole polyline; the LatLonPoint coordinates are copied across
        // without any conversion.
        rideRouteOverlay = new RideRouteOverlay(this, aMap, Arrays.asList(
                new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude())));
        rideRouteOverlay.addToMap();
        if (zoom) {
            rideRouteOverlay.zoomToSpan();
        }
    }

    protected abstract void setMarkerCluster();

    protected abstract void loadStationData();

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the bundle that initView later hands back to
        // it.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Location updates are removed before the map view is destroyed, so a late fix cannot reach a
     * torn-down map.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        mapView.onDestroy();
        super.onDestroy();
    }
}

/*
 * Exercises BikeMarkOverlay and StationMarkOverlay on the AMap stub, reading the markers,
 * polygons, polylines and camera back from it. Each test fills an overlay's list, draws it twice
 * to show that a second draw does not duplicate, fits the camera and then removes everything
 * again. The last test redraws with a new list and checks that only the new items count in the
 * fit, both by centre and by zoom against a freshly built overlay.
 */
package com.velviria.motor.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.velviria.motor.db.Bike;
import com.velviria.motor.db.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The two overlays no screen uses yet, called on the map stand-in as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class MarkOverlayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A MapView that is never laid out, so its size is zero; the tests that use it read only
     * camera targets, never the zoom.
     */
    private final AMap map = new MapView(app).getMap();

    @Test
    public void bikeOverlayDrawsABatteryMarkerPerBikeAndFitsThem() {
        Bike near = bike(1, 31.23, 121.47);
        Bike far = bike(2, 31.24, 121.49);
        BikeMarkOverlay overlay = new BikeMarkOverlay(app, map);
        overlay.setBikeList(Arrays.asList(near, far));
        overlay.addToMap();
        // A second addToMap must not add again: two bikes still give exactly two markers.
        overlay.addToMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals(far, map.getMarkers().get(1).getObject());
        assertEquals(far.getPosition(), map.getMarkers().get(1).getPosition());

        overlay.zoomToSpan(app, 10, 10, 10, 10);
        // The fit centres on the middle of the bikes' bounds: (31.23+31.24)/2 = 31.235 and
        // (121.47+121.49)/2 = 121.48.
        assertEquals(31.235, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(121.48, map.getCameraPosition().target.longitude, 1e-9);
        overlay.removeFromMap();
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void stationOverlayDrawsAreasCirclesAndMarkersAndTakesThemOff() {
        Station area = station(2, 31.23, 121.47);
        // With three corner points given, this station is expected to be drawn as one polygon of
        // exactly those points.
        area.setLnglats("[{\"lat\":31.229,\"lng\":121.469},{\"lat\":31.229,\"lng\":121.471},{\"lat\":31.231,\"lng\":121.471}]");
        Station circle = station(3, 31.24, 121.48);
        // A station with a radius is expected to be drawn as one polyline of 37 points.
        circle.setRadius(80);
        Station plain = station(1, 31.22, 121.46);
        StationMarkOverlay overlay = new StationMarkOverlay(app, map);
        overlay.setStationList(Arrays.asList(area, circle, plain));
        overlay.addToMap(false, false);
        overlay.addToMap(false, false);
        assertEquals(3, map.getMarkers().size());
        assertEquals(plain, map.getMarkers().get(2).getObject());
        assertEquals(1, map.getPolygons().size());
        assertEquals(3, map.getPolygons().get(0).getPoints().size());
        assertEquals(1, map.getPolylines().size());
        assertEquals(37, map.getPolylines().get(0).getPoints().size());

        LatLng centre = new LatLng(31.23, 121.47);
        overlay.zoomToSpanWithCenter(centre);
        assertEquals(centre.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(centre.longitude, map.getCameraPosition().target.longitude, 1e-9);
        overlay.removeFromMap();
        assertTrue(map.getMarkers().isEmpty() && map.getPolygons().isEmpty() && map.getPolylines().isEmpty());
    }

    /** A redraw with another list keeps and fits only the bikes and stations now drawn. */
    @Test
    public void redrawWithAnotherListFitsOnlyTheNewOnes() {
        BikeMarkOverlay bikes = new BikeMarkOverlay(app, map);
        bikes.setBikeList(Arrays.asList(bike(1, 31.23, 121.47)));
        bikes.addToMap();
        bikes.setBikeList(Arrays.asList(bike(2, 30.0, 120.0), bike(3, 30.2, 120.2)));
        bikes.addToMap();
        // Only the two bikes of the second list remain; the first bike's marker is no longer
        // tracked.
        assertEquals(2, bikes.motorMarkers.size());
        bikes.zoomToSpan(app, 10, 10, 10, 10);
        // 30.1 is the middle of 30.0 and 30.2, so the old bike at 31.23 is left out of the fit.
        assertEquals(30.1, map.getCameraPosition().target.latitude, 1e-9);

        MapView shown = new MapView(app);
        // Laid out at 1080×1920 so that the AMap stub passes a non-zero view size into each camera
        // update, unlike the zero-sized map above.
        shown.layout(0, 0, 1080, 1920);
        AMap laid = shown.getMap();
        LatLng centre = new LatLng(30.01, 120.01);
        StationMarkOverlay stations = new StationMarkOverlay(app, laid);
        stations.setStationList(Arrays.asList(station(1, 31.23, 121.47)));
        stations.addToMap(false, false);
        stations.setStationList(Arrays.asList(station(1, 30.0, 120.0)));
        stations.addToMap(false, false);
        stations.zoomToSpanWithCenter(centre);
        float redrawn = laid.getCameraPosition().zoom;
        StationMarkOverlay fresh = new StationMarkOverlay(app, laid);
        fresh.setStationList(Arrays.asList(station(1, 30.0, 120.0)));
        fresh.addToMap(false, false);
        fresh.zoomToSpanWithCenter(centre);
        // The redrawn overlay must zoom exactly as one that only ever drew the new station, so the
        // old station at 31.23 no longer widens the fit.
        assertEquals(laid.getCameraPosition().zoom, redrawn, 1e-6);
    }

    private static Bike bike(long id, double lat, double lng) {
        Bike bike = new Bike();
        bike.setId(id);
        bike.setLat(lat);
        bike.setLng(lng);
        bike.setBattery_level(60);
        return bike;
    }

    private static Station station(int stype, double lat, double lng) {
        Station station = new Station();
        station.setStype(stype);
        station.setLat(lat);
        station.setLng(lng);
        station.setName("P" + stype);
        station.setBikes_count(stype);
        return station;
    }
}

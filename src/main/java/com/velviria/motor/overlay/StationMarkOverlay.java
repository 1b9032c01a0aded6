/*
 * Draws a list of stations on an AMap map as view-based markers, and adds an orange area for
 * stations whose stype asks for one: a filled polygon or a dotted circle. A caller hands over the
 * list with setStationList and then calls addToMap. addToMap clears every overlay tracked from the
 * previous draw, converts each station's GPS position to map coordinates, and records that
 * position in both boundsBuilder and pointList. zoomToSpan and zoomToSpanWithCenter read only that
 * recorded state, so they frame what the last addToMap drew. The three protected lists hold the
 * map objects this class created, which lets removeFromMap take them off again.
 */
package com.velviria.motor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.velviria.motor.R;
import com.velviria.motor.db.Station;
import com.velviria.motor.utils.AMapUtil;
import com.velviria.motor.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationMarkOverlay {
    private Context context;
    protected AMap mAMap;

    private List<Station> markStations = new ArrayList<>();

    /**
     * Collects every converted station position during addToMap; zoomToSpan builds its camera
     * bounds from it.
     */
    private LatLngBounds.Builder boundsBuilder;

    protected List<Marker> stationMarkers = new ArrayList<>();
    protected List<Polyline> polylineList = new ArrayList<>();
    protected List<Polygon> polygonList = new ArrayList<>();

    /**
     * Holds the same converted positions as boundsBuilder, kept as a list so zoomToSpanWithCenter
     * can mirror each one around a center.
     */
    private List<LatLng> pointList = new ArrayList<>();

    /**
     * Set up once with GPS as its source type and reused for every station; each use must call
     * coord before convert, as addToMap does, because convert works on the last coordinate given.
     */
    private CoordinateConverter converter;
    private PolygonOptions polygonOptions;
    private PolylineOptions polylineOptions;

    /**
     * These view fields are reassigned for every station in addToMap and point at the most
     * recently inflated marker layout.
     */
    private TextView bike_count_tv;
    private ImageView station_marker_iv;
    private RelativeLayout station_marker_bubble_rl;
    private Animation animation;

    public StationMarkOverlay(Context context, AMap aMap) {
        this.context = context;
        this.mAMap = aMap;
        // Each addToMap starts a new bounds builder, so zoomToSpan frames the stations last drawn.
        boundsBuilder = LatLngBounds.builder();
        // Grows a marker from 30% to full size on both axes over 300 ms at constant speed;
        // startGrowAnimation applies it to a marker.
        animation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);

        converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
    }

    /**
     * Skips null entries, then empties the lists so the next draw starts with nothing tracked.
     */
    public void removeFromMap() {
        for (Marker marker : stationMarkers) {
            if (marker != null) {
                marker.remove();
            }
        }
        for (Polyline polyline : polylineList) {
            if (polyline != null) {
                polyline.remove();
            }
        }
        for (Polygon polygon : polygonList) {
            if (polygon != null) {
                polygon.remove();
            }
        }
        stationMarkers.clear();
        polylineList.clear();
        polygonList.clear();
    }

    /**
     * Stores the caller's list itself, not a copy, so changes the caller makes before the next
     * addToMap are drawn.
     */
    public void setStationList(List<Station> stations) {
        this.markStations = stations;
    }

    /**
     * Hold the latest inflated marker view and decoded resource bitmap; each use overwrites them.
     */
    private View view;
    private Bitmap bMap;

    /**
     * isOnTrip takes precedence over isWalking. On a trip, each station shows the red car icon
     * with no bubble, and its info window is enabled. When walking, the icon is the same but the
     * bubble shows. Otherwise the icon is orange when bikes_count is above 0 and gray at 0, and
     * the count text is visible only when orange. Markers are clickable only when isWalking is
     * false.
     */
    public void addToMap(boolean isOnTrip, boolean isWalking) {
        try{
            // A failure while removing the old overlays is printed but does not stop the new draw.
            removeFromMap();
        }catch (Exception e) {
            e.printStackTrace();
        }
        boundsBuilder = LatLngBounds.builder();
        pointList.clear();
        for (Station station : markStations) {
            try {
                // A fresh layout is inflated per station because addStationMarker renders this
                // view into that station's own marker icon.
                view = View.inflate(context, R.layout.view_marker_station, null);
                bike_count_tv = (TextView) view.findViewById(R.id.bike_count_tv);
                station_marker_iv = (ImageView) view.findViewById(R.id.station_marker_iv);
                station_marker_bubble_rl = (RelativeLayout) view.findViewById(R.id.station_marker_bubble_rl);

                Bitmap bitmap = null;

                if (isOnTrip) {
                    station_marker_bubble_rl.setVisibility(View.GONE);
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_icon_red);
                    station_marker_iv.setImageBitmap(bitmap);
                    bike_count_tv.setText("");
                } else {
                    if (isWalking) {
                        station_marker_bubble_rl.setVisibility(View.VISIBLE);
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_icon_red);
                        station_marker_iv.setImageBitmap(bitmap);
                        bike_count_tv.setText("");
                    } else {
                        if (station.getBikes_count() > 0) {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_parking_marker_orange);
                            station_marker_iv.setImageBitmap(bitmap);
                            bike_count_tv.setVisibility(View.VISIBLE);
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_parking_marker_gray);
                            station_marker_iv.setImageBitmap(bitmap);
                            bike_count_tv.setVisibility(View.INVISIBLE);
                        }
                        // At 0 bikes the text "0" is still set, but it stays invisible.
                        bike_count_tv.setText("" + station.getBikes_count());
                        station_marker_bubble_rl.setVisibility(View.GONE);
                    }
                }
                // Converting here keeps markers, bounds and circle centers in the map's coordinate
                // system, which is why addStationMarker passes setGps(false).
                converter.coord(new LatLng(station.getLat(), station.getLng()));
                LatLng latLng = converter.convert();
                boundsBuilder.include(latLng);
                this.pointList.add(latLng);
                int stype = station.getStype();
                // stype 2 draws a polygon from the station's lnglats JSON, and stype 3 draws a
                // circle of the station's radius around the converted position; any other value
                // gets a marker only.
                if (stype == 2) {
                    drawArea(station.getLnglats());
                } else if (stype == 3) {
                    addPolylinesCircle(latLng, station.getRadius());
                }
                addStationMarker(latLng, station, view, isOnTrip, !isWalking);
                // The decoded icon is recycled only after addStationMarker has rendered the view
                // into the marker.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Throwable e) {
                // An error for one station is printed and the loop moves on; overlays already
                // added for that station stay on the map and in the tracked lists.
                e.printStackTrace();
            }
        }
    }

    /**
     * Approximates a circle of radius meters around center by offsetting points in degrees, and
     * draws it as a dotted orange polyline.
     */
    private void addPolylinesCircle(LatLng center, double radius) {
        polylineOptions = new PolylineOptions();
        polylineOptions.width(6).setDottedLine(true).geodesic(true)
                .useGradient(true).geodesic(true).color(Color.parseColor("#FD9337"));
        double fullCircle = 2*Math.PI;

        // earth radius in meters and meters per degree of latitude
        double earthRadius = 6371000.79;
        // metersPerDegree equals earthRadius × π / 180, the length of one degree of latitude.
        double metersPerDegree = 111194.94043265983;

        // Uses 36 steps of 10 degrees; the loop runs i from 0 to 36 inclusive, so it adds 37
        // points and the last repeats the first, closing the ring.
        int count = 36;
        double currentAngle;
        double tempX;
        double tempY;
        double dx;
        double dy;
        double lng;
        double lat;
        double angleStep = fullCircle / count;
        for (int i = 0; i <= count; i++) {
            currentAngle = i * angleStep;
            tempX = radius * Math.cos(currentAngle);
            tempY = radius * Math.sin(currentAngle);

            // A degree of longitude shrinks by cos(latitude). Example for radius 500 at latitude
            // 60: at angle 0, dx = 500 / (6371000.79 × 0.5 × π / 180) ≈ 500 / 55597.5 ≈ 0.00899
            // degrees; at 90 degrees, dy = 500 / 111194.94 ≈ 0.00450 degrees.
            dy = tempY / metersPerDegree;
            dx = tempX / (earthRadius * Math.cos(center.latitude*Math.PI/180) * Math.PI / 180);
            lng = center.longitude + dx;
            lat = center.latitude + dy;

            polylineOptions.add(new LatLng(lat, lng));
        }
        // Only a non-null result is tracked for removal.
        Polyline p = mAMap.addPolyline(polylineOptions);
        if (p != null) {
            polylineList.add(p);
        }
    }

    /**
     * Parses a JSON array of objects with lat and lng, passes each through
     * AMapUtil.GpsConvertToGD, and draws both a filled polygon and a dotted outline polyline.
     */
    private void drawLineAndPolygon(String lnglats) {
        polygonOptions = new PolygonOptions();
        polygonOptions.strokeWidth(1)
                .strokeColor(Color.parseColor("#FCAD3D"))
                .fillColor(Color.argb(45, 254, 148, 56));

        List<LatLng> outlinePoints = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(lnglats);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                double lat = jsonObject.getDouble("lat");
                double lng = jsonObject.getDouble("lng");
                LatLng latLng = AMapUtil.GpsConvertToGD(context, lat, lng);
                outlinePoints.add(latLng);
                polygonOptions.add(latLng);
                // On the last element the first point is appended again, so 3 vertices give 4
                // outline points and the outline closes on its start.
                if ((length - i) == 1) {
                    JSONObject jsonObjectLast = jsonArray.getJSONObject(0);

                    double lat_end = jsonObjectLast.getDouble("lat");
                    double lng_end = jsonObjectLast.getDouble("lng");
                    LatLng latLng_end = AMapUtil.GpsConvertToGD(context, lat_end, lng_end);
                    outlinePoints.add(latLng_end);
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the points parsed so far are still drawn.
            e.printStackTrace();
        }

        // A polyline needs at least two points, so a single vertex or none draws no outline.
        if (outlinePoints.size() >= 2) {
            Polyline p = mAMap.addPolyline(new PolylineOptions().
                    addAll(outlinePoints).width(6).setDottedLine(true).geodesic(true)
                    .useGradient(true).geodesic(true).color(Color.parseColor("#FD9337")));
            if (p != null) {
                polylineList.add(p);
            }
        }

        Polygon polygon = mAMap.addPolygon(polygonOptions);
        if (polygon != null) {
            polygonList.add(polygon);
        }
    }

    /**
     * Draws a filled orange polygon whose fill colour #25EE7800 carries alpha 0x25. addPolygon
     * runs only after every vertex has parsed, so any exception leaves nothing drawn for that
     * station.
     */
    private void drawArea(String lngLats) {
        LatLng latLng;
        try {
            JSONArray jsonArray = new JSONArray(lngLats);

            int length = jsonArray.length();
            polygonOptions = new PolygonOptions();
            polygonOptions.strokeColor(context.getResources().getColor(R.color.colorOrange)).strokeWidth(3)
                    .fillColor(Color.parseColor("#25EE7800"));

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                double lat = jsonObject.getDouble("lat");
                double lng = jsonObject.getDouble("lng");

                latLng = AMapUtil.GpsConvertToGD(context, lat, lng);
                polygonOptions.add(latLng);
            }

            Polygon polygon = mAMap.addPolygon(polygonOptions);
            polygonList.add(polygon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the view with no size limit, lays it out at its measured size, and returns its
     * drawing cache as the bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Keeps the decoded resource in bMap and wraps it as a marker icon.
     */
    private BitmapDescriptor convertToBitmapDescriptor(int resource) {
        bMap = BitmapFactory.decodeResource(context.getResources(), resource);
        return BitmapDescriptorFactory.fromBitmap(bMap);
    }

    /**
     * Paddings are given in dp and converted to pixels for each edge. A failure while building the
     * bounds or animating is printed, and the camera stays where it is.
     */
    public void zoomToSpan(Context context, int left, int right, int top, int bottom) {
        if (mAMap == null) return;
        try {
            LatLngBounds latLngBounds = boundsBuilder.build();
            mAMap.animateCamera(
                    CameraUpdateFactory.newLatLngBoundsRect(latLngBounds,
                            DeviceUtil.dp2px(context, left),
                            DeviceUtil.dp2px(context, right),
                            DeviceUtil.dp2px(context, top),
                            DeviceUtil.dp2px(context, bottom)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void zoomToSpanWithCenter(LatLng center) {
        // Does nothing when the last draw recorded no positions; the padding of 50 is in pixels.
        if (pointList != null && pointList.size() > 0) {
            if (mAMap == null)
                return;
            LatLngBounds latLngBounds = getLatLngBounds(center, pointList);

            mAMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(latLngBounds, 50));
        }
    }

    /**
     * Includes each point and its reflection 2 × center − point, so the box is centered on
     * centerpoint. Example: center (30, 120) and point (30.01, 120.02) give the mirror (29.99,
     * 119.98). With a null center no point is included.
     */
    private LatLngBounds getLatLngBounds(LatLng centerpoint, List<LatLng> pointlist) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (centerpoint != null) {
            for (int i = 0; i < pointlist.size(); i++) {
                LatLng p = pointlist.get(i);
                LatLng mirrored = new LatLng(2 * centerpoint.latitude - p.latitude,
                        2 * centerpoint.longitude - p.longitude);
                builder.include(p);
                builder.include(mirrored);
            }
        }
        return builder.build();
    }

    /**
     * The info window is enabled only when helpOpen is true. The station is attached with
     * setObject so code that receives the marker can read back its Station. A z-index of 2 is set
     * on every station marker.
     */
    protected void addStationMarker(LatLng latlng, Station station, View view, boolean helpOpen, boolean clickable) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latlng)
                .setGps(false)
                .infoWindowEnable(helpOpen)
                .title(station.getName())
                .snippet(station.getDescription())
                .icon(BitmapDescriptorFactory.fromView(view))
                .perspective(false)
                .draggable(false);
        if (markerOptions == null) {
            return;
        }
        Marker marker = mAMap.addMarker(markerOptions);
        marker.setObject(station);

        marker.setZIndex(2);
        marker.setClickable(clickable);
        if (marker != null) {
            stationMarkers.add(marker);
        }
    }

    private void startGrowAnimation(Marker marker) {
        if (marker != null) {
            marker.setAnimation(animation);
            marker.startAnimation();
        }
    }
}

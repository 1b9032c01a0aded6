/*
 * Shows nearby bikes and parking areas on a map, and lets the user pick a bike, plan a route,
 * reserve a bike or start a ride by reading an NFC tag. Two Volley requests fetch bikes and
 * stations around the current location, replace the local database rows and post a message to the
 * main-thread handler. The handler reads those rows back and either rebuilds the bike cluster
 * overlay, redraws the station shapes or routes to the first stored station. Cluster taps and the
 * horizontal carousel share one adapter, and selecting a bike in either starts a route search from
 * the current location. setMarkerCluster must have run before any handler or request callback,
 * because it sets the context and the overlay lists those callbacks use.
 */
package com.velviria.motor.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.ClusterBikeAdapter;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.base.NearbyInterface;
import com.velviria.motor.cluster.ClusterClickListener;
import com.velviria.motor.cluster.ClusterOverlay;
import com.velviria.motor.cluster.ClusterRender;
import com.velviria.motor.db.Bike;
import com.velviria.motor.db.BikeDBUtil;
import com.velviria.motor.db.Station;
import com.velviria.motor.db.StationDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.AMapUtil;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.ClickImageView;
import com.velviria.motor.widget.PowerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerClusteringActivity extends MapsActivity implements NearbyInterface,
        ClusterClickListener, ClusterRender {

    private static final String TAG = MarkerClusteringActivity.class.getSimpleName();
    private Context mContext;
    private ClusterOverlay mClusterOverlay;
    /**
     * Cache of cluster background drawables keyed by an integer; getDrawAble only ever stores key
     * 2, so every multi-bike cluster shares one bitmap.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();
    private ClusterBikeAdapter clusterBikeAdapter;
    private CarouselLayoutManager layoutManager;
    /**
     * Cluster radius in dp; addClusterOverlay turns it into pixels with dp2px before passing it to
     * the overlay.
     */
    private int clusterRadius = 60;
    private List<Polygon> polygonList;  // 地图上多边形覆盖物的集合
    private List<Circle> circleList;   // 地图上圆形覆盖物的集合
    private List<Marker> markerList;  // 地图上标记物的集合

    /**
     * Stays null on devices without NFC hardware, and every NFC call below checks for that first.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper and its messages may touch the map and views. The request callbacks post the
     * codes 20000, 20001 and 20002, each handled below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20000: {
                    // 附近车辆加载完成，重建聚合图层
                    if (mClusterOverlay != null) {
                        // The old overlay is destroyed before a new one is built from the freshly
                        // stored bikes; otherwise both overlays would stay on the map.
                        mClusterOverlay.onDestroy();
                        mClusterOverlay = null;
                    }
                    List<Bike> bikes = BikeDBUtil.queryList(MarkerClusteringActivity.this);
                    addClusterOverlay(bikes);
                    break;
                }
                case 20001: {
                    // 附近停车区加载完成，重新绘制停车区
                    List<Station> stations = StationDBUtil.queryList(mContext);
                    // Every shape and marker from the previous draw is removed from the map before
                    // the stored stations are drawn again.
                    for (Polygon polygon : polygonList) {
                        polygon.remove();
                    }
                    for (Circle circle : circleList) {
                        circle.remove();
                    }
                    for (Marker marker : markerList) {
                        marker.remove();
                    }
                    for (Station station : stations) {
                        try {
                            // The station centre is stored in GPS coordinates and converted for
                            // the map; it is used for circle centres and for the parking marker of
                            // every station type.
                            LatLng latLng = AMapUtil.GpsConvertToGD(mContext, station.getLat(), station.getLng());
                            // Type 2 is drawn as a polygon from the JSON point list in getLnglats
                            // and type 3 as a circle with getRadius; any other type gets only the
                            // parking marker.
                            if (station.getStype() == 2) {
                                // 多边形停车区
                                JSONArray points = new JSONArray(station.getLnglats());
                                int size = points.length();
                                PolygonOptions polygonOptions = new PolygonOptions();
                                for (int i = 0; i < size; i++) {
                                    JSONObject point = points.getJSONObject(i);
                                    double lat = point.getDouble("lat");
                                    double lng = point.getDouble("lng");
                                    polygonOptions.add(AMapUtil.GpsConvertToGD(mContext, lat, lng));
                                    // Stroke and fill are set once, when the last point is added,
                                    // so an empty point list leaves the polygon with default
                                    // styling.
                                    if (i + 1 == size) {
                                        polygonOptions.strokeColor(getResources().getColor(R.color.colorOrange))
                                                .strokeWidth(3f)
                                                .fillColor(Color.parseColor("#25EE7800"));
                                    }
                                }
                                Polygon polygon = getMap().addPolygon(polygonOptions);
                                polygonList.add(polygon);
                            } else if (station.getStype() == 3) {
                                // 圆形停车区
                                Circle circle = getMap().addCircle(new CircleOptions().center(latLng)
                                        .radius(station.getRadius())
                                        .strokeWidth(3f)
                                        .strokeColor(getResources().getColor(R.color.colorOrange))
                                        .fillColor(Color.parseColor("#25EE7800")));
                                circleList.add(circle);
                            }
                            // The negative zIndex keeps the parking marker below markers with a
                            // higher zIndex.
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking_marker))
                                    .zIndex(-3f).position(latLng).draggable(false);
                            Marker marker = getMap().addMarker(markerOptions);
                            markerList.add(marker);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 20002: {
                    // 规划到最近停车区的路线
                    Station station = (Station) msg.obj;
                    // When the inherited coordinate setting is WGS-84 the current location is
                    // GPS-converted too; otherwise it is taken as already in map coordinates. The
                    // station position is converted from GPS in both branches.
                    if (StringUtil.isEquals(coordinate, "WGS-84")) {
                        searchRouteResult(AMapUtil.convertGPSToLatLonPoint(mContext, getLocation()), AMapUtil.convertGPSToLatLonPoint(mContext, new LatLng(station.getLat(), station.getLng())), true);
                    } else {
                        searchRouteResult(AMapUtil.convertToLatLonPoint(getLocation()), AMapUtil.convertGPSToLatLonPoint(mContext, new LatLng(station.getLat(), station.getLng())), true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        // Tag intents are handled only while the adapter exists and NFC is switched on.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            readNfcTag(intent);
        }
    }

    private void readNfcTag(Intent intent) {
        String action = intent.getAction();
        // Only NDEF-discovered intents are read; any other action is ignored.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            int contentSize = 0;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    // Adds up the byte size of every received message.
                    contentSize += msgs[i].toByteArray().length;
                }
            }
            try {
                if (msgs != null) {
                    // Only the first record of the first message is read, and its text is taken as
                    // the bike id. An empty record array or a non-text record lands in the catch
                    // below or yields a null id.
                    NdefRecord record = msgs[0].getRecords()[0];
                    String bikeId = parseTextRecord(record);
                    // 骑行
                    if (currentRide == null) {
                        getBikeInfo(bikeId, true, true);
                    }
                }
            } catch (Exception e) {
                // Any failure, including the IllegalArgumentException thrown by parseTextRecord,
                // is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text of a well-known text record, or null for any other record type. Throws
     * IllegalArgumentException when the payload cannot be decoded.
     */
    public static String parseTextRecord(NdefRecord ndefRecord) {
		/*
		 * For NFC, an NDEF Record that describes a plain text record would have
		 * a TNF value of TNF_WELL_KNOWN (0x01) and a RTD value of RTD_TEXT.
		 */
        // 判斷是不是 TNF_WELL_KNOWN (0x01) and RTD_TEXT
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
			/*
			 * See NFC forum specification for "Text Record Type Definition" at
			 * 3.2.1
			 *
			 * bit_7 defines encoding bit_6 reserved for future use, must be 0
			 * bit_5..0 length of IANA language code
			 */
            byte[] payload = ndefRecord.getPayload();
            // 0200 is octal for bit 7 and 0077 masks bits 5 to 0. For example, a status byte of
            // 0x02 gives UTF-8 and a language code length of 2, so the text starts at index 3 and
            // runs for payload.length - 3 bytes.
            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
            int languageCodeLength = payload[0] & 0077;
            @SuppressWarnings("unused")
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");

			/*
			 * Get text
			 */
            return new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
        } catch (Exception e) {
            // Any decoding failure, such as an empty payload or a length that runs past the
            // payload, is turned into an unchecked IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Both are prepared on every start; the pending intent targets this same activity class,
        // so tag intents return here through onNewIntent.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Foreground dispatch is enabled here and disabled in onPause; the two must stay paired,
        // because dispatch may only be active while the activity is in the foreground.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The refresh and parking listeners are attached again on every resume.
        setRidingListener();
        if( mNfcAdapter != null){
            // Null filters and tech lists ask for every tag to be delivered to this activity while
            // it is in front.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Handles a tap on a cluster marker. A single-bike cluster fills the carousel with the full
     * bike list and centres that bike; a larger cluster fills it with only its own bikes and zooms
     * the camera to their bounds. Nothing happens while a ride is in progress.
     */
    @Override
    public void onClick(Marker marker, List<Bike> clusterItems, List<Bike> bikes) {
        if (currentRide != null) return;
        // The route always goes to the first bike of the cluster, even when the cluster holds
        // several bikes.
        Bike clusterItem = clusterItems.get(0);
        if (StringUtil.isEquals(coordinate, "WGS-84")) {
            searchRouteResult(AMapUtil.convertGPSToLatLonPoint(mContext, getLocation()), AMapUtil.convertGPSToLatLonPoint(mContext, new LatLng(clusterItem.getLat(), clusterItem.getLng())), true);
        } else {
            searchRouteResult(AMapUtil.convertToLatLonPoint(getLocation()), AMapUtil.convertGPSToLatLonPoint(mContext, new LatLng(clusterItem.getLat(), clusterItem.getLng())), true);
        }
        if (clusterItems.size() == 1) {
            int pos = bikes.indexOf(clusterItem);
            clusterBikeAdapter.clearData();
            clusterBikeAdapter.addList(bikes);
            clusterBikeAdapter.notifyDataSetChanged();
            // indexOf returns -1 when the bike is missing from the list, and in that case no
            // scroll is made.
            if (pos > -1 && pos < bikes.size()) {
                // 选择List中指定位置的item，让它居中
                layoutManager.scrollToPosition(pos);
            }
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            LatLngBounds.Builder b = LatLngBounds.builder();
            clusterBikeAdapter.clearData();
            for (Bike bike : clusterItems) {
                b.include(AMapUtil.GpsConvertToGD(mContext, bike.getPosition()));
                clusterBikeAdapter.addItem(bike);
            }
            clusterBikeAdapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            LatLngBounds latLngBounds = b.build();
            try {
                // The 200 is padding in pixels around the bounds; a failure to move the camera is
                // only printed, and the carousel has already been shown by then.
                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new overlay from the given bikes and makes this activity both its renderer
     * (getDrawAble) and its click listener (onClick).
     */
    private void addClusterOverlay(List<Bike> markers) {
        mClusterOverlay = new ClusterOverlay(getMap(), markers, dp2px(getApplicationContext(), clusterRadius),
                getApplicationContext());
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    /**
     * Sets up the map click handling, the overlay lists and the bike carousel, along with their
     * listeners. It also sets mContext, which the handler, the request callbacks and the cluster
     * code read, so it has to run before any of them.
     */
    @Override
    protected void setMarkerCluster() {
        mContext = this;

        getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map clears any drawn route, hides the carousel and puts the start
                // button back to its normal state.
                if (rideRouteOverlay != null) rideRouteOverlay.removeFromMap();
                recyclerView.setVisibility(View.GONE);
                switchStartBtn(STATUS_NORMAL);
            }
        });

        polygonList = new ArrayList<>();
        circleList = new ArrayList<>();
        markerList = new ArrayList<>();

        clusterBikeAdapter = new ClusterBikeAdapter(MarkerClusteringActivity.this);
        // A horizontal carousel with a zoom effect and at most three visible items;
        // CenterScrollListener snaps the nearest item to the centre once scrolling stops.
        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        layoutManager.setMaxVisibleItems(3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(clusterBikeAdapter);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        layoutManager
                .addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {

                    @Override
                    public void onCenterItemChanged(final int adapterPosition) {
                        // Each time a new item settles in the centre, a route is searched to that
                        // bike with the last argument false, unlike taps, which pass true.
                        if (CarouselLayoutManager.INVALID_POSITION != adapterPosition) {
                            Bike clusterItem = clusterBikeAdapter.getItem(adapterPosition);
                            if (clusterItem != null) {
                                LatLng latLng = new LatLng(clusterItem.getLat(), clusterItem.getLng());
                                // The bike position is converted from GPS before routing, so the
                                // destination below only needs a plain point conversion.
                                latLng = AMapUtil.GpsConvertToGD(mContext, latLng);
                                // 规划路线
                                if (StringUtil.isEquals(coordinate, "WGS-84")) {
                                    searchRouteResult(AMapUtil.convertGPSToLatLonPoint(mContext, getLocation()), AMapUtil.convertToLatLonPoint(latLng), false);
                                } else {
                                    searchRouteResult(AMapUtil.convertToLatLonPoint(getLocation()), AMapUtil.convertToLatLonPoint(latLng), false);
                                }
                            }
                        }

                    }
                });

        activity_map_start_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                // check login state
                if (StringUtil.isBlank(MyPreference.getInstance(mContext).getToken())) {
                    UIHelper.showLogin(MarkerClusteringActivity.this);
                    return;
                }
                popupReasonableUse();
            }
        });
        clusterBikeAdapter.setOnItemClickListener(new ClusterBikeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Bike clusterItem) {
                if (StringUtil.isEquals(coordinate, "WGS-84")) {
                    searchRouteResult(AMapUtil.convertGPSToLatLonPoint(mContext, getLocation()), AMapUtil.convertGPSToLatLonPoint(mContext, new LatLng(clusterItem.getLat(), clusterItem.getLng())), true);
                } else {
                    searchRouteResult(AMapUtil.convertToLatLonPoint(getLocation()), AMapUtil.convertGPSToLatLonPoint(mContext, new LatLng(clusterItem.getLat(), clusterItem.getLng())), true);
                }
            }
        });
        clusterBikeAdapter.setOnReserveClickListener(new ClusterBikeAdapter.OnReserveClickListener() {
            @Override
            public void onReserveClick(long bikeId) {
                // The adapter reports the id as a long, and bikeReserve takes it as a string.
                bikeReserve(String.valueOf(bikeId));
            }
        });
    }

    /**
     * The flag is static, so it is shared by every instance of this activity.
     */
    private static Boolean isExit = false;
    /**
     * The first back press shows a hint and arms the flag, and a timer clears it again after 2000
     * ms. A second press while the flag is set ends the whole process with System.exit.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not on the main thread.
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        exitBy2Click(); // 调用双击退出函数
    }

    @Override
    public void nearbyStation() {
        navigateToParking();
    }

    /**
     * Attaches the refresh button and the two riding popup entries. Refresh reloads the last ride
     * and then all nearby bikes and stations.
     */
    private void setRidingListener(){
        activity_map_refresh_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                getLastRiding(true);
                loadStationData();
            }
        });
        popup_riding_nearby_parking_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nearbyParking();
            }
        });

        popup_riding_navigation_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToParking();
            }
        });


    }

    /**
     * Zooms the map to level 15 around the user over 1000 ms and asks for up to 20 stations with
     * isNearest false, so the response redraws all station shapes through message 20001.
     */
    private void nearbyParking(){
        LatLng latLng = getLocation();
        // 缩放
        if (StringUtil.isEquals(coordinate, "WGS-84")) {
            // The map expects its own coordinates, so a WGS-84 location is converted first; the
            // request below still sends the raw location along with its coordinate name.
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.GpsConvertToGD(mContext, latLng), 15f), 1000, null);
        } else {
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f), 1000, null);
        }
        NearByStation(latLng, coordinate, 10000, 1, 20, false);
        hideController();
    }

    /**
     * Asks for two stations with isNearest true, so the response routes to the first stored
     * station through message 20002 instead of redrawing.
     */
    private void navigateToParking(){
        NearByStation(getLocation(), coordinate, 10000, 1, 2, true);
        hideController();
    }

    @Override
    protected void loadStationData() {
        LatLng latLng = getLocation();
        // A location of exactly (0, 0) is treated as having no fix yet; a toast is shown and
        // nothing is requested.
        if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
            Toast.makeText(MarkerClusteringActivity.this,
                    getResources().getString(R.string.location_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        // Both requests use page 1 within a distance of 10000, with up to 50 bikes and 20
        // stations; each answers independently through the handler.
        NearByBike(latLng, coordinate, 10000, 1, 50);
        NearByStation(latLng, coordinate, 10000, 1, 20, false);
    }

    public void NearByBike(LatLng latLng, String coordinate, int distance, int page, int per_page) {

        // Locale.US makes %f always use a dot as the decimal separator, so the query stays
        // parseable on devices whose locale writes decimals with a comma; %f prints six decimals.
        String url = String.format(Locale.US, "https://api.ride-service.example/v1/bike/nearby?coordinate=%s&lng=%f&lat=%f&distance=%d&page=%d&per_page=%d",
                coordinate, latLng.longitude, latLng.latitude, distance, page, per_page);

        HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseData) {
                        if (HttpUrl.isDebug) {
                            Log.e("Nearby e-bikes", responseData.toString());
                        }
                        int status;
                        try {
                            status = responseData.getInt("status");
                            if (status == 200) {
                                // 删除附近车辆的数据
                                BikeDBUtil.deleteNearByBike(mContext);
                                int result = BikeDBUtil.insertJSONArray(mContext, responseData.getJSONArray("bikes"));
                                // A positive result is read as the number of stored rows and
                                // triggers a rebuild; zero only logs, so the previous overlay
                                // stays on the map.
                                if (result > 0) {
                                    handler.sendEmptyMessage(20000);
                                } else if (result == 0) {
                                    Log.e(TAG, getString(R.string.no_bike_nearby));
                                } else {
                                    Log.e(TAG, "insert bikes data exception!");
                                }
                            } else {
                                // A status other than 200 shows the server's message text to the
                                // user.
                                Toast.makeText(mContext, responseData.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        // The first attempt times out after 10000 ms and one retry is allowed; with a backoff
        // multiplier of 2, Volley raises the retry timeout to 10000 + 10000 × 2 = 30000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 2f));
        // The tag groups these requests so they can be cancelled together by the tag.
        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }

    /**
     * Fetches nearby stations, replaces every stored station and then either redraws all of them
     * (isNearest false) or routes to the first stored one (isNearest true).
     */
    public void NearByStation(LatLng latLng, String coordinate, int distance, int page, int per_page, final boolean isNearest) {

        String url = String.format(Locale.US, "https://api.ride-service.example/v1/station/nearby?coordinate=%s&lng=%f&lat=%f&distance=%d&page=%d&per_page=%d",
                coordinate, latLng.longitude, latLng.latitude, distance, page, per_page);

        HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseData) {
                        if (HttpUrl.isDebug) {
                            Log.e("Parking areas", responseData.toString());
                        }
                        int status;
                        try {
                            status = responseData.getInt("status");
                            if (status == 200) {
                                // All stored stations are deleted, not only nearby ones, so the
                                // table holds just this response.
                                StationDBUtil.deleteAll(mContext);
                                int result = StationDBUtil.insertJSONArray(mContext, responseData.getJSONArray("stations"));
                                if (result > 0) {
                                    if (isNearest) {
                                        List<Station> stations = StationDBUtil.queryList(mContext);
                                        Message message = new Message();
                                        message.what = 20002;
                                        // The first row returned by the query is taken as the
                                        // nearest station.
                                        message.obj = stations.get(0);
                                        handler.sendMessage(message);
                                    } else {
                                        handler.sendEmptyMessage(20001);
                                    }
                                } else if (result == 0) {
                                    // Unlike the bike request, an empty station result is shown to
                                    // the user instead of only being logged.
                                    Toast.makeText(mContext, getString(R.string.no_parking_area_nearby), Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.e(TAG, "insert stations data exception!");
                                }
                            } else {
                                Toast.makeText(mContext, responseData.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 2f));
        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }

    @Override
    public Drawable getDrawAble(int clusterNum, List<Bike> bikeList) {

        // For example, at density 2.0 this gives 80 × 2.0 + 0.5 = 160.5, truncated to 160 pixels.
        int radius = dp2px(getApplicationContext(), 80);
        if (clusterNum == 1) {
            Bike clusterItem = bikeList.get(0);
            PowerView powerView = new PowerView(mContext, clusterItem.getBattery_level());
            Bitmap powerBitmap = convertViewToBitmap(powerView);
            // This BitmapDrawable constructor takes no Resources, so the bitmap is not scaled for
            // screen density.
            return new BitmapDrawable(powerBitmap);
        }
        Drawable drawable = mBackDrawAbles.get(2);
        if (drawable == null) {
            drawable = new BitmapDrawable(null, drawCircle(radius, getResources().getColor(R.color.colorBlue)));
            mBackDrawAbles.put(2, drawable);
        }
        return drawable;
    }

    /**
     * 将View转换成bitmap
     **/
    private Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view take its natural size, and layout then places
        // it at that size from the origin. Without both steps the drawing cache would have zero
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, not a separate copy.
        return view.getDrawingCache();
    }

    /**
     * Draws a filled circle of the given pixel radius, centred on a transparent square with a
     * 30-pixel margin on every side. Those margins hold the outer blur of the gray shadow. For
     * example, a radius of 160 gives a 380-pixel square with its centre at 190.
     */
    private Bitmap drawCircle(int radius, int color) {
        // 图片四周比圆点各大30像素
        Bitmap bitmap = Bitmap.createBitmap(radius * 2 + 60, radius * 2 + 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        // 设置背景阴影画笔
        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(R.color.colorGrayLight));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER);
        paint2.setMaskFilter(blurMaskFilter);
        // 绘制阴影
        canvas.drawCircle(radius + 30, radius + 30, radius, paint2);
        // 绘制圆点
        canvas.drawCircle(radius + 30, radius + 30, radius, paint);
        return bitmap;
    }

    /**
     * 根据手机的分辨率dp转成px
     */
    public int dp2px(Context context, float dpValue) {
        // Rounds half up by adding 0.5 before truncating; for example, 60 dp at density 2.75 gives
        // 165.5, which becomes 165 pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

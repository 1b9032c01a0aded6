/*
 * Shows one ride at a time on a map beneath a horizontal carousel of ride cards. The cards come
 * from the same local ride database as the list screen. Whichever card is centered triggers a
 * detail request, whose start, end and track points are drawn on the map. Centering the last card
 * requests the next page. When opened from the list, paging continues after the cached rows and
 * the carousel scrolls to the chosen position; otherwise page 1 is fetched. The share button
 * combines a map screenshot with a window screenshot and opens a share panel. The activity
 * forwards its lifecycle calls to the map view.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.google.gson.GsonBuilder;
import com.velviria.motor.R;
import com.velviria.motor.adapter.TripDetailAdapter;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.RideDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.AMapUtil;
import com.velviria.motor.utils.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailActivity extends FragmentActivity {
    /**
     * TAG
     */
    private static final String TAG = "TripDetailActivity";

    /**
     * Receives onCreate, onResume, onPause, onSaveInstanceState and onDestroy from the matching
     * activity callbacks below.
     */
    private MapView mMapView;

    private Button back_btn;

    /**
     * Obtained once from mMapView in initView, and cleared and redrawn by each loadData reply.
     */
    private AMap mMap;

    private TripDetailAdapter tripDetailAdapter;

    private ArrayList<Ride> rideList;

    private RecyclerView recyclerView;

    /**
     * The next page to request. It is advanced only by a successful loadTrips reply.
     */
    private int page = 1;

    private int per_page = HttpUrl.COUNT;

    /**
     * The carousel position to scroll to when opened from the list. It falls back to 1 when no
     * extra is given.
     */
    private int mLastPos = 1;

    private boolean fromList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout extends under a transparent status bar, with the
        // light-status-bar flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_trip_detail);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        // The order matters: initView needs the map view already created to get the map, and
        // setupData needs both the views and the list made by initData.
        initView();
        initData();
        setupView();
        setupData();
    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Fetches the map and sets up its controls only the first time: no location button, no
        // zoom buttons, logo at bottom left.
        if (mMap == null) {
            mMap = mMapView.getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            //left | bottom
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        }
    }

    private void initData() {
        // Kept for the share callback, which builds its image with this context.
        mContext = this;
        rideList = new ArrayList<>();
        rideList.clear();
        fromList = getIntent().getBooleanExtra("fromList", false);
        mLastPos = getIntent().getIntExtra("position", 1);
    }

    private void setupView() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
    }

    private void setupData() {
        // The cards start from the cached rides, so the screen has content before any page request
        // returns.
        rideList.addAll(RideDBUtil.queryList(this));
        tripDetailAdapter = new TripDetailAdapter(this, rideList);
        tripDetailAdapter.setOnItemClickListener(new TripDetailAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Ride ride) {
                // Tapping a card redraws the map for that ride, the same way centering does.
                loadData(ride.getId());
            }
        });

        tripDetailAdapter.setOnShareLister(new TripDetailAdapter.OnShareListener() {
            @Override
            public void onBtnClick() {
                mapScreenShot();
            }
        });

        final CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // At most three cards are laid out at once, the centered one zoomed by the post-layout
        // listener.
        layoutManager.setMaxVisibleItems(3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tripDetailAdapter);
        recyclerView.addOnScrollListener(new CenterScrollListener());

        // load the next page at the last item and show the centered trip on the map
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {

            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                // Fetches the next page when the last loaded card becomes centered. With 20 cards,
                // position 19 triggers loadTrips.
                if (adapterPosition + 1 == rideList.size()) {
                    loadTrips();
                }
                // Skips the detail request when the carousel reports no valid centered item.
                if (CarouselLayoutManager.INVALID_POSITION != adapterPosition) {
                    int route_id = tripDetailAdapter.getTripId(adapterPosition);
                    loadData(route_id);
                }
            }
        });

        if (fromList) {
            // Continues paging from the rows already cached by the list: with 40 rows and COUNT
            // 20, the next request is page 3.
            page = rideList.size() / HttpUrl.COUNT + 1;
            // Moves the carousel to the card the user tapped in the list.
            layoutManager.scrollToPosition(mLastPos);
        } else {
            // Opened directly, so paging starts at 1 and that reply replaces the cached rides.
            loadTrips();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending page and detail requests tagged TAG, so their replies never reach a
        // stopped activity.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Releases the share library's resources held for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same slide-out animation as the back button and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Fetches one ride by id. Its "ride" field is parsed with Gson into a Ride. The previous
     * drawing is cleared, the camera animates to the start point at zoom 17 over 800 ms, start and
     * end markers are added, and the dotted track polyline is drawn if the ride has track points.
     */
    private void loadData(int route_id) {
        JsonRequest<JSONObject> jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                String.format("https://api.bikeapp.example/v1/user/ride?ride_id=%d", route_id),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (HttpUrl.isDebug)
                            Log.e(TAG, response.toString());
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                // The ride object is read as a string field and deserialized
                                // straight into Ride.
                                Ride ride = new GsonBuilder().create().fromJson(response.getString("ride"), Ride.class);
                                try {
                                    if (mMap != null) {
                                        // Removes the previous ride's markers and polyline so that
                                        // only one ride is ever drawn.
                                        mMap.clear();
                                    }
                                    LatLng startPoint = new LatLng(ride.getLat_from(), ride.getLng_from());
                                    LatLng endPoint = new LatLng(ride.getLat_to(), ride.getLng_to());
                                    if (mMap == null) {
                                        return;
                                    }

                                    // The camera target is converted explicitly from GPS to map
                                    // coordinates. The markers keep raw coordinates and are
                                    // flagged with setGps(true) instead.
                                    LatLng center = AMapUtil.GpsConvertToGD(TripDetailActivity.this, startPoint);
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 17), 800, null);
                                    // 起点
                                    MarkerOptions op1 = new MarkerOptions().icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.icon_trip_start)).position(startPoint).anchor(0.5f, 0.5f).setGps(true).draggable(true);
                                    // 终点
                                    MarkerOptions op2 = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_trip_end))
                                            .position(endPoint).anchor(0.5f, 0.5f).setGps(true).draggable(true);
                                    if (op1 != null) {
                                        mMap.addMarker(op1);
                                    }
                                    if (op2 != null) {
                                        mMap.addMarker(op2);
                                    }
                                    PolylineOptions polylineOptions = new PolylineOptions();
                                    polylineOptions.width(10).geodesic(true).geodesic(true).setDottedLine(true).color(Color.parseColor("#67ce67"));
                                    // Track points are "lat,lng" pairs joined by ";". For example,
                                    // "31.2,121.4;31.3,121.5" yields two LatLng points, each
                                    // converted before being added.
                                    String pointstr = ride.getTrack_points();
                                    // A blank track leaves only the two markers on the map.
                                    if (!StringUtil.isBlank(pointstr)) {
                                        String[] array = pointstr.split(";");
                                        for (int i = 0; i < array.length; i++) {
                                            String[] points = array[i].split(",");
                                            LatLng point = new LatLng(Double.valueOf(points[0]), Double.valueOf(points[1]));
                                            polylineOptions.add(AMapUtil.GpsConvertToGD(TripDetailActivity.this, point));
                                        }
                                        mMap.addPolyline(polylineOptions);
                                    }
                                } catch (Throwable e) {
                                    // Any failure while drawing is logged here and stops the
                                    // drawing where it failed, for example a number in the track
                                    // points that does not parse. Markers added before the failure
                                    // stay on the map.
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(TripDetailActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        jsonObjectRequest.setTag(TAG);

        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }

    /**
     * Requests the page held in the field. On success it stores the rides, advances the field past
     * the requested page, and refills the cards from the database.
     */
    private void loadTrips() {
        // The page this request asks for; its reply moves paging on from it, so a page asked for
        // twice cannot skip the next one.
        final int requested = page;
        JsonRequest<JSONObject> jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                String.format("https://api.bikeapp.example/v1/user/rides?page=%d&per_page=%d", page, per_page),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (HttpUrl.isDebug)
                            Log.e(TAG, response.toString());
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                // This is read before the field advances, so only a reply that
                                // arrives while the field is still 1 clears the cached rides.
                                if (page == 1)
                                    RideDBUtil.deleteAllRides(TripDetailActivity.this);
                                // Moves past the page that was answered. If page 3 was requested,
                                // the next call asks for 4.
                                page = requested + 1;
                                // Nothing here disables further paging, so each time the last card
                                // is centered another page is requested.
                                RideDBUtil.insertJSONArray(TripDetailActivity.this, response.getJSONArray("rides"));
                                // The cards are rebuilt from the full table, so pages arriving in
                                // any order still appear in database order.
                                rideList.clear();
                                rideList.addAll(RideDBUtil.queryList(TripDetailActivity.this));
                                tripDetailAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(TripDetailActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        jsonObjectRequest.setTag(TAG);

        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }

    /**
     * Captures the activity's window through the decor view's drawing cache, with the status bar
     * cut off the top. On a 1080×1920 display with the visible frame starting at y 63, the result
     * is 1080×1857, taken from y 63.
     */
    public Bitmap screenShot() {
        View dView = TripDetailActivity.this.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Rect rect = new Rect();
        dView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = TripDetailActivity.this.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widths = displayMetrics.widthPixels;
        int heights = displayMetrics.heightPixels;
        // Width and height come from the display metrics rather than the cache, and the crop
        // starts below the status bar.
        Bitmap bitmaps = Bitmap.createBitmap(dView.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);
        // The cache is destroyed and disabled once the crop has been copied out.
        dView.destroyDrawingCache();
        dView.setDrawingCacheEnabled(false);
        return bitmaps;

    }

    private void mapScreenShot() {
        // The map is captured asynchronously. Its bitmap arrives in the callback, where the window
        // capture is taken and layered over it.
        mMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // The map screenshot is the background and the window screenshot the foreground.
                // doodle returns null if either bitmap is null or recycled.
                UMImage image = new UMImage(mContext, doodle(bitmap, screenShot()));//bitmap文件
                // Asks the share library to scale rather than re-encode when it compresses the
                // image.
                image.compressStyle = UMImage.CompressStyle.SCALE;
                // The share panel offers exactly five platforms, and its outcome is reported to
                // umShareListener.
                new ShareAction(TripDetailActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .open();
            }

            // This overload is left empty, so only the single-argument callback starts sharing.
            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }

        });
    }

    /**
     * Produces a mutable ARGB_8888 copy of the background, draws the foreground over it at the
     * origin, then adds the logo at (30, 10). The result has the background's size.
     */
    public android.graphics.Bitmap doodle(android.graphics.Bitmap backBitmap, android.graphics.Bitmap frontBitmap) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap="
                    + frontBitmap);
            return null;
        }
        // A Canvas needs a mutable bitmap, so the background is copied rather than drawn on
        // directly.
        android.graphics.Bitmap bitmap = backBitmap.copy(
                android.graphics.Bitmap.Config.ARGB_8888, true);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        android.graphics.Paint paint = new android.graphics.Paint();
        // SRC_ATOP keeps the background's alpha. Transparent parts of the window capture let the
        // map show through, and opaque parts cover it.
        android.graphics.PorterDuffXfermode porterDuffXfermode = new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP);
        paint.setXfermode(porterDuffXfermode);

        canvas.drawBitmap(frontBitmap, 0, 0, paint);
        android.graphics.Bitmap mapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_logo);
        // The same SRC_ATOP paint is used, so the logo appears only where the combined image is
        // not transparent.
        canvas.drawBitmap(mapLogo, 30, 10, paint);

        return bitmap;
    }

    /**
     * Set in initData before any share callback can run.
     */
    private Context mContext;

    /**
     * Reports the share outcome with a toast for success, failure and cancel. Starting a share
     * does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(TripDetailActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(TripDetailActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            if (throwable != null) {
                // The error's message is logged only when a throwable was supplied.
                Log.d("throw", "throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(TripDetailActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }
    };
}

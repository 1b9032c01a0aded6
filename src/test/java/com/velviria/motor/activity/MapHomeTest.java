/*
 * Tests the map home screen: parking areas and bike clusters drawn as markers, the bike carousel
 * and route, the refresh and location buttons, the prompt cards that track deposit, identity,
 * reservation and ride state, the buttons while signed out and signed in, NFC tags and the
 * nearby-bikes list. Markers are told apart by z-index and icon width. Each test opens the map
 * through open(), which keeps the controller so that resume() and leaveAndReturn can cycle the
 * same instance. Server state is changed between cycles, and the screen is then checked to follow
 * it.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Bike;
import com.velviria.motor.utils.MyPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The map home: MarkerClusteringActivity over MapsActivity over BaseMapActivity. */
@Config(qualifiers = "xxhdpi")
public class MapHomeTest extends ScreenTest {

    /**
     * Set by open() and used by resume() and leaveAndReturn, so open() must run before either.
     */
    private ActivityController<MarkerClusteringActivity> controller;

    private MarkerClusteringActivity open() {
        controller = Robolectric.buildActivity(MarkerClusteringActivity.class).setup();
        return controller.get();
    }

    /** Pauses and resumes the map, then waits for its replies and lets the cards they move settle. */
    private void resume() {
        controller.pause().resume();
        // Reads the request queue's private set of in-flight requests by reflection; once it is
        // empty, every reply the resume triggered has arrived.
        Set<?> pending = ReflectionHelpers.getField(MyApplication.getHttpQueue(), "mCurrentRequests");
        waitUntil(pending::isEmpty);
        advance(700);
    }

    private static List<Marker> parkingMarkers(AMap map) {
        List<Marker> found = new ArrayList<>();
        // Parking markers are picked out by z-index -3; after a load the tests expect 6 of them.
        for (Marker m : map.getMarkers()) if (m.getZIndex() == -3f) found.add(m);
        return found;
    }

    /** Cluster markers holding one bike (battery pin) or, with single false, several (circle). */
    private static List<Marker> clusters(AMap map, boolean single) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Cluster markers sit at z-index 0. Under the xxhdpi qualifier a one-bike pin is 108
            // px wide, and anything 300 px or wider counts as a group.
            if (m.getZIndex() == 0f && (m.getIcon().getBitmap().getWidth() < 300) == single) found.add(m);
        }
        return found;
    }

    private static LatLng routeEnd(AMap map) {
        // The last point of the first polyline is the route's end, which the tests compare with a
        // tapped marker's position.
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        return points.get(points.size() - 1);
    }

    private static void tap(AMap map, Marker marker) {
        // Calls the map's marker listener directly, in place of a real tap.
        map.getOnMarkerClickListener().onMarkerClick(marker);
    }

    @Test
    public void homeDrawsNearbyBikesAndParkingThenTapsFillTheCarouselAndRoute() throws Exception {
        signIn("13900000002");
        MarkerClusteringActivity map = open();
        AMap aMap = map.getMap();
        // Waits for the 6 parking markers and at least one single-bike pin; the parking areas also
        // draw 3 polygons and 3 circles.
        waitUntil(() -> parkingMarkers(aMap).size() == 6 && !clusters(aMap, true).isEmpty());
        assertEquals(3, aMap.getPolygons().size());
        assertEquals(3, aMap.getCircles().size());
        assertEquals(18f, aMap.getCameraPosition().zoom, 0f);
        assertFalse(clusters(aMap, false).isEmpty());
        assertEquals(View.GONE, map.findViewById(R.id.activity_map_msg_count_tv).getVisibility());

        RecyclerView carousel = (RecyclerView) map.findViewById(R.id.recyclerView);
        Marker group = clusters(aMap, false).get(0);
        tap(aMap, group);
        int members = carousel.getAdapter().getItemCount();
        assertEquals(View.VISIBLE, carousel.getVisibility());
        // Tapping a group fills the carousel with its members (more than one, fewer than all 30
        // bikes), routes to the group and zooms in past 18.
        assertTrue(members > 1 && members < 30);
        assertEquals(group.getPosition(), routeEnd(aMap));
        assertTrue(aMap.getCameraPosition().zoom > 18f);

        // A tap on the map hides the carousel and removes the route.
        aMap.getOnMapClickListener().onMapClick(new LatLng(LAT, LNG));
        assertEquals(View.GONE, carousel.getVisibility());
        assertTrue(aMap.getPolylines().isEmpty());

        Marker single = clusters(aMap, true).get(0);
        assertEquals(108, single.getIcon().getBitmap().getWidth());
        tap(aMap, single);
        advance(10);
        // A single bike fills the carousel with all 30 bikes and routes to the tapped pin.
        assertEquals(30, carousel.getAdapter().getItemCount());
        assertEquals(single.getPosition(), routeEnd(aMap));
        View centred = null;
        // The centred card is the child whose scale is exactly 1.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildAt(i).getScaleX() == 1f) centred = carousel.getChildAt(i);
        }
        assertEquals(single.getPosition(), ((Bike) centred.getTag()).getPosition());
        assertEquals("1.00元/30分钟", ((TextView) centred.findViewById(R.id.item_bike_detail_per_min_charge_tv)).getText().toString());

        // Scrolling by one card width centres another bike, and the route end moves to it.
        carousel.scrollBy(centred.getWidth(), 0);
        advance(10);
        LatLng next = routeEnd(aMap);
        assertFalse(single.getPosition().equals(next));
        // The route is removed by hand, so the next check proves that clicking the centred card
        // redraws it to the same bike.
        aMap.getPolylines().get(0).remove();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildAt(i).getScaleX() == 1f) carousel.getChildAt(i).performClick();
        }
        assertEquals(next, routeEnd(aMap));
        click(map, R.id.activity_map_location_iv);
        // The location button recentres the camera on LAT, LNG at zoom 18.
        assertEquals(new LatLng(LAT, LNG), aMap.getCameraPosition().target);
        assertEquals(18f, aMap.getCameraPosition().zoom, 0f);

        // The markers before refresh; refresh must replace them, so the first old marker must
        // disappear.
        List<Marker> before = aMap.getMarkers();
        click(map, R.id.activity_map_refresh_iv);
        waitUntil(() -> !aMap.getMarkers().contains(before.get(0)) && !clusters(aMap, true).isEmpty());
        assertEquals(6, parkingMarkers(aMap).size());
        assertEquals(3, aMap.getPolygons().size());
        assertEquals(3, aMap.getCircles().size());
    }

    @Test
    @Config(qualifiers = "+de")
    public void commaDecimalLocaleSendsTheNearbyPositionWithDecimalPoints() {
        // Under the "+de" locale the nearby URLs must still write coordinates with a decimal point
        // and six places, as in "121.473700". At least two such requests are awaited.
        List<String> nearby = new CopyOnWriteArrayList<>();
        MyApplication.getHttpQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("/nearby?")) nearby.add(r.getUrl());
        });
        open();
        waitUntil(() -> nearby.size() >= 2);
        for (String url : nearby) assertTrue(url, url.contains("&lng=121.473700&lat=31.230400&"));
    }

    @Test
    public void bikeLookupAnsweredWhileTheAppIsLeftClosesItsDialogOnReturn() throws Exception {
        signIn("13900000007");
        MarkerClusteringActivity map = open();
        // The lookup starts and the screen is left before its reply; no assertion follows, so
        // leaveAndReturn must simply complete with the reply delivered while the screen is paused.
        map.getBikeInfo("100012", false, false);
        leaveAndReturn(controller);
    }

    @Test
    public void promptCardAndRideFollowTheServerOnEveryReturn() throws Exception {
        int user = signIn("13900000003");
        MarkerClusteringActivity map = open();
        View card = map.findViewById(R.id.popup_note_cardview);
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        // Without a deposit, the prompt card asks for one and leads to PutDepositActivity.
        assertEquals(map.getString(R.string.lack_deposit), text(map, R.id.popup_note_tv));
        click(map, R.id.popup_note_cardview);
        assertEquals(PutDepositActivity.class, nextStartedClass());

        // Each server change is followed by resume(), and the screen moves on: the identity
        // prompt, then the reserve card, then the riding sheet.
        server.setDeposit(user, 29900);
        resume();
        waitUntil(() -> text(map, R.id.popup_note_tv).equals(map.getString(R.string.lack_identify)));
        click(map, R.id.popup_note_cardview);
        Intent identity = nextStarted(IdentityActivity.class);
        assertTrue(identity.getBooleanExtra("addIdentity", false));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.design_bottom_sheet).getVisibility());

        server.setIdentityVerified(user, true);
        // The reservation is made through api() rather than through the screen, so only the resume
        // can reveal it.
        api("POST", "/v1/bike/reserve", "{\"bike_id\":100007}");
        resume();
        View reserveCard = map.findViewById(R.id.popup_reserve_cardview);
        waitUntil(() -> card.getVisibility() == View.GONE && text(map, R.id.popup_reserve_bike_id_tv).contains("100007"));
        assertEquals(View.VISIBLE, reserveCard.getVisibility());
        assertEquals(map.getString(R.string.reserve_to_ride), text(map, R.id.activity_map_start_tv));

        api("POST", "/v1/bike/rent", "{\"bike_id\":100007}");
        resume();
        // MapsActivity.currentRide is a static field, and the wait holds until it is set.
        waitUntil(() -> MapsActivity.currentRide != null);
        assertEquals(View.GONE, reserveCard.getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.design_bottom_sheet).getVisibility());
        assertEquals(String.format(map.getString(R.string.popup_riding_bike_id), 100007L), text(map, R.id.popup_riding_bike_id_tv));
        // While a ride runs, tapping a bike pin leaves the carousel hidden.
        tap(map.getMap(), clusters(map.getMap(), true).get(0));
        assertEquals(View.GONE, map.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void signedOutButtonsAskForLoginAndNoFixToastsUntilThePositionArrives() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known position, refresh shows location_is_null and no markers are drawn.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MarkerClusteringActivity map = open();
        // While signed out, each of the three buttons leads to LoginActivity.
        for (int button : new int[]{R.id.activity_map_service_iv, R.id.activity_map_user_iv, R.id.activity_map_msg_iv}) {
            click(map, button);
            assertEquals(LoginActivity.class, nextStartedClass());
        }
        click(map, R.id.activity_map_refresh_iv);
        assertEquals(map.getString(R.string.location_is_null), lastToast());
        assertTrue(map.getMap().getMarkers().isEmpty());

        setLocation(LAT, LNG);
        waitUntil(() -> parkingMarkers(map.getMap()).size() == 6);
        assertEquals(new LatLng(LAT, LNG), map.getMap().getCameraPosition().target);

        // The server's centre is moved one degree of latitude away from the user, so refresh shows
        // no_parking_area_nearby.
        server.setCentre(LNG, LAT + 1);
        click(map, R.id.activity_map_refresh_iv);
        waitForToast(map.getString(R.string.no_parking_area_nearby));

        // The first back press only shows the exit tip; the screen stays open.
        map.onBackPressed();
        assertEquals(map.getString(R.string.exit_tip), lastToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void signedInButtonsOpenServiceEventsAndPersonalPages() throws Exception {
        signIn("13900000004");
        MarkerClusteringActivity map = open();
        // Waits for the prompt card so the signed-in state has loaded before the buttons are
        // tapped.
        waitUntil(() -> map.findViewById(R.id.popup_note_cardview).getVisibility() == View.VISIBLE);
        click(map, R.id.activity_map_service_iv);
        Intent page = nextStarted();
        assertEquals(map.getString(R.string.service_center), page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/static/FAQ2.0/index.html"));
        click(map, R.id.activity_map_user_iv);
        assertEquals(PersonalActivity.class, nextStartedClass());
        click(map, R.id.activity_map_msg_iv);
        page = nextStarted();
        assertEquals(map.getString(R.string.events_center), page.getStringExtra("title"));
        // The events page URL carries the stored token and the phone as query parameters.
        assertTrue(page.getStringExtra("url").endsWith("/static/activity/index.html?token="
                + MyPreference.getInstance(app).getToken() + "&phone=13900000004"));
    }

    @Test
    public void nfcTextTagOpensTheBikeDetail() throws Exception {
        // NFC is made present before the map opens; the map must then be the activity the adapter
        // dispatches to.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        signIn("13900000005");
        MarkerClusteringActivity map = open();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(map);
        shadowOf(adapter).setEnabled(true);
        assertEquals(map, shadowOf(adapter).getEnabledActivity());
        waitUntil(() -> map.findViewById(R.id.design_bottom_sheet).getVisibility() == View.INVISIBLE);

        // A text record holding a bike id arrives as a new intent, and the detail popup must show
        // that id.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{
                new NdefMessage(NdefRecord.createTextRecord("en", "100012"))});
        controller.newIntent(tag);
        // The detail shows in a separate window, so its views are found through the window
        // manager's shadow rather than in the activity's layout.
        ShadowWindowManagerImpl windows = Shadow.extract(map.getWindowManager());
        waitUntil(() -> popupText(windows) != null);
        assertEquals(String.format(map.getString(R.string.bike_info_number), 100012L), popupText(windows));
    }

    @Test
    public void listIconsSecondRowOpensThatBikesDetail() throws Exception {
        signIn("13900000006");
        MarkerClusteringActivity map = open();
        waitUntil(() -> !clusters(map.getMap(), true).isEmpty());
        click(map, R.id.activity_map_list_iv);
        Intent request = nextStarted(NearbyBikesActivity.class);
        // The list starts with the map's request intent, and its result is passed back with
        // receiveResult, the way the platform would deliver it.
        NearbyBikesActivity list = start(NearbyBikesActivity.class, request);
        View row = ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(1);
        String id = ((TextView) row.findViewById(R.id.item_bike_list_id_tv)).getText().toString();
        row.performClick();
        shadowOf(map).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ShadowWindowManagerImpl windows = Shadow.extract(map.getWindowManager());
        waitUntil(() -> popupText(windows) != null);
        assertEquals(String.format(map.getString(R.string.bike_info_number), Long.parseLong(id)), popupText(windows));
        // The fee line is built from the bike's price in hundredths and duration in seconds: a
        // price of 100 and a duration of 1800 give "1.00元/30分钟".
        JSONObject bike = api("GET", "/v1/bike?bike_id=" + id + "&scan=false&nfc=false&check_available=true", null).getJSONObject("bike");
        assertEquals(String.format("收费标准：《%.2f元/%d分钟》", bike.getDouble("price") / 100, bike.getInt("duration") / 60),
                popupText(windows, R.id.popup_bike_detail_fee_tv));
    }

    private static String popupText(ShadowWindowManagerImpl windows) {
        return popupText(windows, R.id.popup_bike_detail_id_tv);
    }

    private static String popupText(ShadowWindowManagerImpl windows, int id) {
        // Returns the text of the first window view that holds the id, or null while no such popup
        // is showing.
        for (View view : windows.getViews()) {
            TextView text = (TextView) view.findViewById(id);
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    @Test
    public void nearbyListShowsTheStoredBikesAndReturnsThePickedRow() {
        MarkerClusteringActivity map = open();
        waitUntil(() -> !clusters(map.getMap(), true).isEmpty());
        // No sign-in is done; the list shows the 30 bikes loaded once the map has drawn its pins.
        NearbyBikesActivity list = start(NearbyBikesActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        assertEquals(30, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.item_bike_list_id_tv)).getText().toString().matches("1000\\d\\d"));
        // Distances carry two decimals and a unit of m or km, as in "85.00m".
        assertTrue(((TextView) row.findViewById(R.id.item_bike_list_distance_tv)).getText().toString().matches("\\d+\\.\\d\\d(m|km)"));
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Picking the row returns RESULT_OK with its position, 1 here, and closes the list.
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("position", -1));
        assertTrue(list.isFinishing());
    }
}

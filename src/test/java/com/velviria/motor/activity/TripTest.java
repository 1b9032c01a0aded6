/*
 * Robolectric tests for the trip list, the trip detail map and the ride result screen, with rides
 * made directly through the server's rent and revert calls. The list test makes two rides more
 * than one page (HttpUrl.COUNT). It checks that the first page replaces a stale cached ride, loads
 * the rest, refreshes, and opens a trip whose detail screen draws markers and a dotted track for
 * each card and pages onward. A failed load-more is asked for again. The ride result tests count
 * replies to the level request, through a listener on the shared request queue, to know when the
 * level-up dialog has been decided.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.RideDBUtil;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class TripTest extends ScreenTest {

    /**
     * The server's first parking area, set by riderNearBikes; every ride ends at its coordinates.
     */
    private JSONObject room;
    /**
     * The number of finished /v1/user/level requests, raised by a listener that each result test
     * installs; result() waits for it to grow.
     */
    private int levelReplies;

    /** Signs in a user who may rent and pay for many rides, with bikes around the device; keeps the first parking area. */
    private int riderNearBikes() throws Exception {
        int userId = rider("13900000013");
        // The large balance lets every ride below be paid.
        server.setBalance(userId, 100000, 0);
        server.setCentre(LNG, LAT);
        room = api("GET", "/v1/charge_room", null).getJSONArray("charge_room").getJSONObject(0);
        return userId;
    }

    /** Rides bike 100001 from the device position into the first parking area; the finished ride. */
    private JSONObject ride(int couponId) throws Exception {
        // Rents at the device position and returns the bike inside the parking area; the callers
        // pass a couponId of 0 when no coupon is used.
        api("POST", "/v1/bike/rent", "{\"bike_id\":100001,\"lng\":" + LNG + ",\"lat\":" + LAT + "}");
        return api("POST", "/v1/bike/revert", "{\"bike_id\":100001,\"lng\":" + room.getDouble("lng")
                + ",\"lat\":" + room.getDouble("lat") + ",\"user_coupon_id\":" + couponId + "}").getJSONObject("ride");
    }

    /**
     * Reads a text view in the row bound at that position; the row must already be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void tripListRefreshesPagesAndOpensTheTripMapWhichPagesOnAndShares() throws Exception {
        riderNearBikes();
        JSONObject last = null;
        // page is the page size, so page + 2 rides make one full page and a second page of two.
        int page = HttpUrl.COUNT;
        for (int i = 0; i < page + 2; i++) {
            last = ride(0);
        }
        // A cached ride whose id no server ride has, which shows that the first page replaces the
        // cache instead of adding to it.
        Ride stale = new Ride();
        stale.setId(9999);
        RideDBUtil.insert(app, stale);

        TripActivity trips = start(TripActivity.class);
        RecyclerView list = trips.findViewById(R.id.recyclerview);
        SmartRefreshLayout refresh = trips.findViewById(R.id.refreshLayout);
        // the first page replaces the cache: the stale ride is gone
        waitUntil(() -> list.getAdapter().getItemCount() == page);
        assertTrue(refresh.isEnableLoadmore());
        // advance(0) runs the posted tasks so that the rows are bound before they are read.
        advance(0);
        assertEquals(last.getString("created"), rowText(list, 0, R.id.item_trip_time_tv));
        // Distance is divided by 1000 and shown with two decimals, e.g. 1234 becomes "1.23".
        assertEquals(String.format("%.2f公里", last.getDouble("distance") / 1000), rowText(list, 0, R.id.item_trip_distance_tv));
        assertEquals("1.00元", rowText(list, 0, R.id.item_trip_fee_tv));

        // Loading more brings in the last two rides and leaves load-more disabled; a refresh then
        // shrinks the list back to one page.
        refresh.autoLoadmore();
        waitUntil(() -> list.getAdapter().getItemCount() == page + 2);
        assertFalse(refresh.isEnableLoadmore());
        refresh.autoRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == page);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = nextStarted(TripDetailActivity.class);

        TripDetailActivity detail = start(TripDetailActivity.class, open);
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        RecyclerView cards = detail.findViewById(R.id.recycler_view);
        // the centred card (position 1) is drawn: start and end markers and the track between them
        waitUntil(() -> map.getMarkers().size() == 2);
        List<Marker> markers = map.getMarkers();
        assertEquals(new LatLng(LAT, LNG), markers.get(0).getPosition());
        assertEquals(new LatLng(room.getDouble("lat"), room.getDouble("lng")), markers.get(1).getPosition());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertTrue(map.getPolylines().get(0).isDottedLine());

        // Clearing the map and then clicking card 2 must draw two markers again, which shows that
        // a card click draws its own ride.
        map.clear();
        cards.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitUntil(() -> map.getMarkers().size() == 2);

        // reaching the last card asks for the page after the cached full page
        cards.getLayoutManager().scrollToPosition(page - 1);
        waitUntil(() -> cards.getAdapter().getItemCount() == page + 2);

        // Long-clicks the share button on the last card and picks the first share choice; the
        // share fails in the test, and the failure toast is expected.
        cards.findViewHolderForAdapterPosition(page - 1).itemView.findViewById(R.id.item_bike_detail_share_btn).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败", lastToast());
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
        riderNearBikes();
        for (int i = 0; i < HttpUrl.COUNT + 2; i++) {
            ride(0);
        }
        TripActivity trips = start(TripActivity.class);
        RecyclerView list = trips.findViewById(R.id.recyclerview);
        SmartRefreshLayout refresh = trips.findViewById(R.id.refreshLayout);
        waitUntil(() -> list.getAdapter().getItemCount() == HttpUrl.COUNT);
        // failOnce makes the next request fail; the load-more that follows must ask for the same
        // page, so the list reaches exactly COUNT + 2.
        failOnce(refresh::autoLoadmore);
        // autoLoadmore returns false while the layout will not take a new load, so it is retried
        // until one starts.
        waitUntil(refresh::autoLoadmore);
        waitUntil(() -> list.getAdapter().getItemCount() == HttpUrl.COUNT + 2);
    }

    /** Starts the result screen for the ride and lets its level check (sent as the animation goes on) come back. */
    private RideResultActivity result(Ride ride) {
        // The count before the start; the level reply is awaited as a rise above this value, so
        // replies from an earlier screen do not count.
        int replies = levelReplies;
        RideResultActivity result = start(RideResultActivity.class, new Intent(app, RideResultActivity.class).putExtra("ride", ride));
        // 700 ms lets the animation run far enough for the level request to be sent.
        advance(700);
        waitUntil(() -> levelReplies > replies);
        return result;
    }

    @Test
    public void rideResultShowsTheRideThenItsLevelUpOnceAndShares() throws Exception {
        int userId = riderNearBikes();
        MyApplication.getHttpQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("/v1/user/level")) levelReplies++;
        });
        User bronze = new Gson().fromJson(api("GET", "/v1/user", null).getString("user"), User.class);
        UserDBUtil.insertUser(app, bronze);
        // These nine rides and the couponed one make ten rides at 10 points each, which gives the
        // 100 points the dialog reports.
        for (int i = 0; i < 9; i++) {
            ride(0);
        }
        // The coupon created with 50 takes 0.50 off, shown on the coupon line, while the cost
        // stays at 1.00.
        JSONObject last = ride(server.addCoupon(userId, "half off", 50, 0, 7));
        // The fixed times are 1 h 2 min 5 s apart, which shows as 01:02:05.
        last.put("time_from", "2018-07-01 10:00:00").put("time_to", "2018-07-01 11:02:05");
        Ride ride = new Gson().fromJson(last.toString(), Ride.class);

        RideResultActivity result = result(ride);
        assertEquals("1.00", text(result, R.id.activity_return_cost_tv));
        assertEquals("优惠券抵扣0.50元", text(result, R.id.activity_return_coupon_tv));
        assertEquals("获得10积分", text(result, R.id.activity_return_points_tv));
        assertEquals("骑行时长：01:02:05", text(result, R.id.activity_return_time_tv));
        // 100 points: the stored Bronze user has become Silver
        Dialog level = ShadowDialog.getLatestDialog();
        assertTrue(level.isShowing());
        assertEquals("恭喜您升级为Silver", ((TextView) level.findViewById(R.id.dialog_level_title_tv)).getText().toString());
        // The user now has 100 points and is 199 short of the next level.
        assertEquals("当前积分100，距离下一等级还差199积分", ((TextView) level.findViewById(R.id.dialog_level_content_tv)).getText().toString());
        level.findViewById(R.id.dialog_level_action_ok_btn).performClick();
        assertFalse(level.isShowing());
        // After OK, a share list opens; its first choice fails in the test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败", lastToast());

        // The share button opens an invite dialog; closing then finishes the screen with
        // slide_push_in as the enter animation.
        click(result, R.id.activity_return_action_share_btn);
        Dialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invite.isShowing());
        click(result, R.id.activity_return_ride_close_tv);
        assertTrue(result.isFinishing());
        assertEquals(R.anim.slide_push_in, shadowOf(result).getPendingTransitionEnterAnimationResourceId());

        // the stored user is Silver now: no dialog
        result(ride);
        // The invite dialog is still the latest dialog, so no level-up dialog was made this time.
        assertSame(invite, ShadowDialog.getLatestDialog());

        // Storing the Bronze user again brings the level-up dialog back; this time it is dismissed
        // with cancel.
        UserDBUtil.insertUser(app, bronze);
        result(ride);
        level = ShadowDialog.getLatestDialog();
        level.findViewById(R.id.dialog_level_action_cancel_tv).performClick();
        assertFalse(level.isShowing());
    }

    @Test
    public void rideResultWithoutAStoredUserRowShowsNoLevelUp() throws Exception {
        signIn("13900000041");
        MyApplication.getHttpQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("/v1/user/level")) levelReplies++;
        });
        // Even once the level reply has come back, no dialog is made when no user row is stored.
        result(null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

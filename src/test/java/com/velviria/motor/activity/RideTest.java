/*
 * Tests the ride flow on the clustering map: Bluetooth and unlock prompts, bike lookup, renting,
 * the riding sheet's controls, returning with a coupon, the server's error codes and a reservation
 * made elsewhere. The map field holds the screen across the helpers, so rideBike starts it only
 * once per test and reuses it after a sign-in switch. Most steps click a view and then wait on the
 * latest dialog or popup window. The dialog helpers return null or an empty string while nothing
 * is showing, so those waits can poll without failing.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.Station;
import com.velviria.motor.db.StationDBUtil;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The ride on the map home: bike lookup, rent, the riding controls, return and reservation. */
public class RideTest extends ScreenTest {

    /**
     * Kept across one test's helpers; each test gets a new instance, so it starts null.
     */
    private MarkerClusteringActivity map;

    @Test
    public void scannedBikeIsRentedAndDrivenFromTheRidingSheet() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // lets the chronometer tick
        try {
            rider("13900000010");
            map = start(MarkerClusteringActivity.class);
            // Lets the map's start-up loads finish before the first click.
            advance(3000);

            // Bluetooth off: the start button asks to turn it on, and asks again when refused.
            click(map, R.id.activity_map_start_iv);
            // With Bluetooth off, the start button asks to enable it through a request-for-result.
            ShadowActivity.IntentForResult enable = shadowOf(map).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
            assertEquals(MapsActivity.REQUEST_ENABLE_BT, enable.requestCode);
            // The usage rules popup is taken now, so it can be pressed after Bluetooth has been
            // enabled.
            PopupWindow use = shadowOf(app).getLatestPopupWindow();
            // A refusal makes the map ask again, shown by a second enable request.
            shadowOf(map).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
            enable = shadowOf(map).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
            // The adapter must really be enabled before RESULT_OK is delivered.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(map).receiveResult(enable.intent, Activity.RESULT_OK, null);

            // The usage rules lead on to the unlock screen, whose result looks the bike up.
            use.getContentView().findViewById(R.id.popup_use_start_btn).performClick();
            ShadowActivity.IntentForResult unlock = shadowOf(map).getNextStartedActivityForResult();
            assertEquals(UnlockActivity.class.getName(), unlock.intent.getComponent().getClassName());
            // The unlock screen's result carries the scanned bike number, and the map looks that
            // bike up.
            shadowOf(map).receiveResult(unlock.intent, Activity.RESULT_OK,
                    new Intent().putExtra("bike_id", "100001").putExtra("isScan", true));
            // The bike detail popup replaces the usage popup; comparing with the captured one
            // shows it has opened.
            waitUntil(() -> shadowOf(app).getLatestPopupWindow() != use);
            View bike = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals("车辆编号：100001", ((TextView) bike.findViewById(R.id.popup_bike_detail_id_tv)).getText().toString());

            bike.findViewById(R.id.popup_bike_detail_confirm_btn).performClick();
            // Renting shows the riding bottom sheet.
            waitUntil(() -> map.findViewById(R.id.design_bottom_sheet).getVisibility() == View.VISIBLE);
            assertEquals("车辆编号：100001", text(map, R.id.popup_riding_bike_id_tv));
            assertEquals("1.00元", text(map, R.id.popup_riding_cost_tv));
            assertEquals("骑行中", text(map, R.id.popup_riding_bike_status_tv));

            // Ring: the controller folds away, the camera goes to the bike, the bell shows.
            click(map, R.id.popup_riding_ring_iv);
            waitUntil(() -> dialogView(R.id.dialog_ringing_title_tv) != null);
            assertEquals(20f, map.getMap().getCameraPosition().zoom, 0);
            assertEquals(View.GONE, map.findViewById(R.id.popup_riding_control_ly).getVisibility());
            // Tapping the status row brings the folded controller back.
            click(map, R.id.popup_riding_status_rl);
            assertEquals(View.VISIBLE, map.findViewById(R.id.popup_riding_control_ly).getVisibility());

            // Unlocking an unlocked bike succeeds at once; a lock runs the progress, then the query.
            click(map, R.id.popup_riding_unlock_iv);
            dialogClick(R.id.dialog_unlock_confirm_action_ok_btn);
            // The bike is already unlocked here, so the success dialog appears without a progress
            // step.
            waitUntil(() -> dialogText(R.id.dialog_unlock_success_title_tv).equals("开锁成功"));
            click(map, R.id.popup_riding_lock_iv);
            dialogClick(R.id.dialog_lock_confirm_action_ok_btn);
            waitUntil(() -> dialogText(R.id.rpc_loading_action_tv).equals("正在锁车…"));
            // The progress dialog's thread counts one step per update the main looper takes.
            waitUntil(() -> dialogText(R.id.dialog_unlock_success_title_tv).equals("锁车成功"), 30000);
            assertEquals("已临时锁车", text(map, R.id.popup_riding_bike_status_tv));

            // At minute 1 of the running clock the sheet takes the ride time from the server again.
            advance(60000);
            // Time sync happens once the clock has passed a minute, so the test waits for the
            // reset reading.
            waitUntil(() -> text(map, R.id.popup_riding_time_chronometer).startsWith("00:"));
            String synced = text(map, R.id.popup_riding_time_chronometer);
            advance(2000);
            // Two seconds later the reading has changed, so the chronometer kept running after the
            // reset.
            assertNotEquals(synced, text(map, R.id.popup_riding_time_chronometer));

            // A frame the bike sends over Bluetooth goes up to the server.
            UUID service = UUID.fromString(MapsActivity.serviceUUID);
            UUID character = UUID.fromString(MapsActivity.characterUUID);
            // The frame arrives in two notifications; only the joined frame reaches the server, so
            // the map joins the chunks before uploading.
            BluetoothClient.receiveForTest(service, character, "$BAT,9".getBytes(StandardCharsets.UTF_8));
            BluetoothClient.receiveForTest(service, character, "0!".getBytes(StandardCharsets.UTF_8));
            waitUntil(() -> "$BAT,90!".equals(server.lastBikeData(100001)));
        } finally {
            // Cleared in finally so that later tests do not inherit visible windows, even when
            // this one fails.
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    @Test
    public void returnWithACouponEndsTheRideThenTheNegativeBalanceAsksForARecharge() throws Exception {
        int uid = rideBike("13900000011", "100001");
        server.addCoupon(uid, "half off", 50, 0, 7);
        // Stations load after the rent, so the test waits for the local station table before
        // reading it.
        waitUntil(() -> !StationDBUtil.queryList(map).isEmpty());
        Station parking = StationDBUtil.queryList(map).get(0); // the nearest, 300 m away
        // Standing on the nearest station puts the return inside a parking area.
        setLocation(parking.getLat(), parking.getLng());
        advance(6000); // the map takes a new position at most every 5 s

        // The return confirmation leads to the coupon picker because the user has a coupon.
        slideToReturn();
        dialogClick(R.id.dialog_return_confirm_action_ok_btn);
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("selectCoupon", false));
        CouponActivity coupons = start(CouponActivity.class, pick.intent);
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Picking a coupon asks for confirmation; accepting it finishes the picker with its
        // result.
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertTrue(coupons.isFinishing());
        // Drains the started queue so that later nextStarted checks see only the result screen.
        latestStarted();
        // The picker's result is delivered to the map by hand, as the test framework does not do
        // it.
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());

        waitUntil(() -> dialogText(R.id.rpc_loading_action_tv).equals("正在还车…"));
        // The progress dialog is held so the test can check later that it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Lets the return's timed steps run so the result screen is started.
        advance(2600);
        waitForNextStarted();
        Intent result = nextStarted(RideResultActivity.class);
        Ride ride = (Ride) result.getSerializableExtra("ride");
        // A fee of 100 with the 50 coupon discount is recorded on the ride passed to the result
        // screen.
        assertEquals(100, ride.getFee(), 0);
        assertEquals(50, ride.getDiscount_fee(), 0);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.design_bottom_sheet).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.activity_map_start_iv).getVisibility());
        // The static current ride is cleared once the return is done.
        assertNull(MapsActivity.currentRide);
        waitUntil(() -> !progress.isShowing(), 30000);

        // 403003: the ride left the balance below zero, so the next rent asks for a recharge.
        lookUp("100002");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_bike_detail_confirm_btn).performClick();
        // The negative balance makes renting fail with the insufficient-balance dialog.
        waitUntil(() -> dialogText(android.support.v7.appcompat.R.id.alertTitle).equals("余额不足"));
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(RechargeActivity.class, latestStarted());
    }

    @Test
    public void errorBranchesOfTheRide() throws Exception {
        // 403002: a user without deposit gets the deposit dialog; the popup closes by its button.
        signIn("13900000012");
        map = start(MarkerClusteringActivity.class);
        lookUp("100002");
        View bike = shadowOf(app).getLatestPopupWindow().getContentView();
        bike.findViewById(R.id.popup_bike_detail_confirm_btn).performClick();
        // A user who has paid no deposit gets the deposit dialog; its positive button opens the
        // deposit screen.
        waitUntil(() -> dialogText(android.support.v7.appcompat.R.id.alertTitle).equals("未交保证金"));
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(PutDepositActivity.class, latestStarted());
        // The bike popup is still there after the dialog and closes only by its close button.
        bike.findViewById(R.id.btn_close).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // A bike that does not answer fails the lock: help opens the FAQ, retry tries again.
        rideBike("13900000013", "100002");
        // An offline bike does not answer the lock command, so the return fails with the
        // lock-failed dialog.
        server.setBikeOffline(100002, true);
        slideToReturn();
        dialogClick(R.id.dialog_return_confirm_action_ok_btn);
        waitUntil(() -> dialogView(R.id.dialog_lock_failed_action_cancel_tv) != null);
        // Its cancel action opens the web FAQ screen.
        dialogClick(R.id.dialog_lock_failed_action_cancel_tv);
        assertEquals(HtmlActivity.class, latestStarted());
        slideToReturn();
        dialogClick(R.id.dialog_return_confirm_action_ok_btn);
        waitUntil(() -> dialogView(R.id.dialog_lock_failed_action_ok_btn) != null);
        // The bike comes back online before retry, so the retried lock passes and the return
        // reaches the parking check.
        server.setBikeOffline(100002, false);
        dialogClick(R.id.dialog_lock_failed_action_ok_btn);

        // 404006: outside any parking area; navigation draws the route to the nearest one.
        waitUntil(() -> dialogView(R.id.dialog_out_parking_action_ok_btn) != null);
        // Returning outside parking keeps the ride open.
        assertTrue(MapsActivity.currentRide != null);
        dialogClick(R.id.dialog_out_parking_action_ok_btn);
        // Navigation has started once the route polyline appears on the map.
        waitUntil(() -> !map.getMap().getPolylines().isEmpty());
        assertEquals(View.GONE, map.findViewById(R.id.popup_riding_control_ly).getVisibility());
        click(map, R.id.popup_riding_nearby_parking_ly);
        // The nearby-parking row moves the camera out to zoom 15.
        assertEquals(15f, map.getMap().getCameraPosition().zoom, 0);

        // 400010: the server knows no ride for this session, so the sheet is cleared.
        signIn("13900000014");
        click(map, R.id.activity_map_refresh_iv);
        waitUntil(() -> MapsActivity.currentRide == null);
        // The sheet goes back to its idle state: sheet hidden, start button shown.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.design_bottom_sheet).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.activity_map_start_iv).getVisibility());
    }

    @Test
    public void reservationFromTheServerCanRingAndBeCancelled() throws Exception {
        rider("13900000015");
        // Puts the server's centre at the test coordinates before the reservation is made.
        server.setCentre(LNG, LAT);
        // A reservation made at the server by another client (the map's reserve icon is off).
        assertEquals(200, api("POST", "/v1/bike/reserve", "{\"bike_id\":100003}").getInt("status"));
        map = start(MarkerClusteringActivity.class);
        // The map finds the server-side reservation on load and shows the reserve card.
        waitUntil(() -> map.findViewById(R.id.popup_reserve_cardview).getVisibility() == View.VISIBLE);
        assertEquals("车辆编号：100003", text(map, R.id.popup_reserve_bike_id_tv));
        assertEquals("扫码用车", text(map, R.id.activity_map_start_tv));
        advance(1000);
        // One second in, the countdown shows minute 14, so the card counts down rather than up.
        assertTrue(text(map, R.id.popup_reserve_count_timer).startsWith("14:"));

        click(map, R.id.popup_reserve_ring_iv);
        waitUntil(() -> dialogView(R.id.dialog_ringing_title_tv) != null);
        assertEquals(20f, map.getMap().getCameraPosition().zoom, 0);
        advance(3100);

        // The first cancel is dismissed by the dialog's cancel link, so the reservation stays.
        click(map, R.id.popup_reserve_cancel_btn);
        dialogClick(R.id.dialog_reserve_confirm_action_cancel_tv);
        click(map, R.id.popup_reserve_cancel_btn);
        // The second cancel is confirmed, which ends the reservation at the server.
        dialogClick(R.id.dialog_lock_confirm_action_continue_btn);
        waitForToast("已取消预约！");
        // Lets the card's hide step run after the toast.
        advance(500);
        assertEquals(View.GONE, map.findViewById(R.id.popup_reserve_cardview).getVisibility());
        // With no reservation the start button's label is empty again.
        assertEquals("", text(map, R.id.activity_map_start_tv));
    }

    // ---- helpers ----

    /** Signs in a rider, opens the map if needed and rents the bike through the bike popup. */
    private int rideBike(String phone, String bikeId) throws Exception {
        // Signs in the phone with a rider account and keeps the id it returns for the caller.
        int uid = rider(phone);
        if (map == null) {
            map = start(MarkerClusteringActivity.class);
        }
        lookUp(bikeId);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_bike_detail_confirm_btn).performClick();
        waitUntil(() -> map.findViewById(R.id.design_bottom_sheet).getVisibility() == View.VISIBLE);
        return uid;
    }

    /** The start button goes straight to the unlock screen, whose result looks the bike up. */
    private void lookUp(String bikeId) {
        // Enabling the adapter and storing the unlock tip count keeps the Bluetooth and usage
        // prompts from the first test away.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MyPreference.getInstance(app).putUnlockTip(6);
        // Captured so the wait below sees the bike popup as new, even if an older popup is still
        // recorded.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        click(map, R.id.activity_map_start_iv);
        Intent unlock = shadowOf(map).getNextStartedActivityForResult().intent;
        // Stands in for the unlock screen by returning the scanned bike number straight away.
        shadowOf(map).receiveResult(unlock, Activity.RESULT_OK, new Intent().putExtra("bike_id", bikeId).putExtra("isScan", true));
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != before);
    }

    /** Drags the return slider to its end, then waits for the return confirmation. */
    private void slideToReturn() {
        View slider = map.findViewById(R.id.popup_riding_return_btn);
        Dialog before = ShadowDialog.getLatestDialog();
        // All three events share one down time, as a gesture needs; the move and up come 50 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        // Dragging 200 px past the slider's width makes sure it reaches its end.
        float end = slider.getWidth() + 200;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end, 10, 0));
        // Needs a dialog newer than the one before the drag, so an old return confirmation cannot
        // satisfy the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && dialogView(R.id.dialog_return_confirm_action_ok_btn) != null);
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A hidden dialog counts as absent, so dismissed dialogs do not match later lookups.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    private static String dialogText(int id) {
        View view = dialogView(id);
        // Returns an empty string when the view is absent, so equality waits poll without a null
        // error.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The screen started last; the ones before it are dropped. */
    private Class<?> latestStarted() {
        // Takes the next started class and then drains the rest, so later checks start from an
        // empty queue.
        Class<?> latest = nextStartedClass();
        while (nextStarted() != null) {
            // dropped
        }
        return latest;
    }

    private void dialogClick(int id) {
        View view = dialogView(id);
        assertNotNull(view);
        // Clicks the dialog button, then lets posted main-thread work run.
        view.performClick();
        advance(0);
    }
}

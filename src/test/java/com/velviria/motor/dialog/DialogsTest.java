/*
 * Opens each dialog and popup a screen can use on a started GuideActivity, anchoring the popup
 * kinds to its decor view. Every dialog shows itself when built; the test finds it as
 * Robolectric's latest popup or dialog, taps one control, records the callback in calls and then
 * checks the recorded order. It also checks that each one closes after its tap or on its own
 * timer, and that LoadingDialog calls back on the main looper from a count that runs on another
 * thread.
 */
package com.velviria.motor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.activity.GuideActivity;
import com.velviria.motor.db.Bike;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialog classes a screen may use: each shows and reports its buttons to the caller. */
public class DialogsTest extends ScreenTest {

    /**
     * Callback names in firing order; JUnit builds a new test instance for each method, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void eachDialogShowsAndCallsBack() throws Exception {
        GuideActivity screen = start(GuideActivity.class);
        View anchor = screen.getWindow().getDecorView();

        Bike bike = new Bike();
        bike.setId(100004);
        bike.setPrice(150);
        bike.setDuration(1800);
        // Price 150 and duration 1800 must read as 1.50 per 30 minutes, so the fee text divides
        // the price by 100 and the duration by 60.
        BikeDetailDialog detail = new BikeDetailDialog(screen, bike, anchor);
        detail.setOnRentConfirmListener(new BikeDetailDialog.OnRentConfirmListener() {
            @Override
            public void onConfirmClick() {
                calls.add("rent");
            }

            @Override
            public void onCancelClick() {
                calls.add("close");
            }
        });
        // This dialog is a PopupWindow, not a Dialog, so it is read from the application shadow
        // rather than from ShadowDialog.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("收费标准：《1.50元/30分钟》",
                ((TextView) popup.getContentView().findViewById(R.id.popup_bike_detail_fee_tv)).getText().toString());
        popup.getContentView().findViewById(R.id.popup_bike_detail_confirm_btn).performClick();
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());

        new RentBikeDialog(screen, anchor).setStartCallback(() -> calls.add("start"));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_use_start_btn).performClick();

        new CancelReserveDialog(screen).setOnReserveListener(() -> calls.add("cancelReserve"));
        tap(R.id.dialog_lock_confirm_action_continue_btn);
        new LockConfirmDialog(screen).setLockConfirmListener(() -> calls.add("lock"));
        tap(R.id.dialog_lock_confirm_action_ok_btn);
        new UnlockConfirmDialog(screen).setOnUnlockConfirmListener(() -> calls.add("unlock"));
        tap(R.id.dialog_unlock_confirm_action_ok_btn);
        new ReturnConfirmDialog(screen, true).setOnReturnConfirmListener(hasCoupon -> calls.add("return " + hasCoupon));
        tap(R.id.dialog_return_confirm_action_ok_btn);

        LockFailedDialog failed = new LockFailedDialog(screen, "jammed");
        failed.setLockFailedListener(new LockFailedDialog.OnLockFailedListener() {
            @Override
            public void onFailedClick() {
                calls.add("retry");
            }

            @Override
            public void onHelperClick() {
                calls.add("help");
            }
        });
        assertEquals("jammed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lock_failed_content_tv)).getText().toString());
        // The cancel text view must reach onHelperClick: the expected list holds "help" and never
        // "retry".
        tap(R.id.dialog_lock_failed_action_cancel_tv);

        new OutParkingDialog(screen).setOnParkingListener(new OutParkingDialog.OnParkingListener() {
            @Override
            public void onNavigationClick() {
                calls.add("navigate");
            }

            @Override
            public void onServiceClick() {
                calls.add("service");
            }
        });
        // The ok button maps to onNavigationClick, not onServiceClick.
        tap(R.id.dialog_out_parking_action_ok_btn);

        TextView status = new TextView(screen);
        new UnlockSuccessDialog(screen, 2, status, new ImageView(screen));
        assertEquals("锁车成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unlock_success_title_tv)).getText().toString());
        assertEquals("已临时锁车", status.getText().toString());
        Dialog success = ShadowDialog.getLatestDialog();
        // No tap here: the success dialog must close itself once the clock has moved on 3000 ms.
        advance(3000);
        assertFalse(success.isShowing());

        new RingDialog(screen);
        tap(R.id.dialog_ringing_title_tv);

        new LoadingDialog(screen, 1).setCallback(() -> calls.add("loaded"));
        // At this point "loaded" must still be absent, and "retry" and "service" never appear
        // because those controls are never tapped.
        assertEquals(Arrays.asList("rent", "close", "start", "cancelReserve", "lock", "unlock", "return true",
                "help", "navigate"), calls);
        waitUntil(() -> calls.contains("loaded"), 30000); // the count runs on its own thread
        assertEquals("loaded", calls.get(calls.size() - 1));
    }

    /** At 100 % the loading dialog calls back on the UI thread; one without a callback just closes. */
    @Test
    public void loadingDialogEndsOnTheUiThread() {
        GuideActivity screen = start(GuideActivity.class);
        // Kept in bare because the next LoadingDialog becomes the latest dialog; with no callback
        // set, this one must still close by itself.
        new LoadingDialog(screen, 0);
        Dialog bare = ShadowDialog.getLatestDialog();
        // Records whether the callback runs on the main looper, so "main true" shows that it was
        // handed to the UI thread.
        new LoadingDialog(screen, 2).setCallback(() -> calls.add("main " + (Looper.myLooper() == Looper.getMainLooper())));
        waitUntil(() -> !calls.isEmpty() && !bare.isShowing(), 30000);
        assertEquals(Arrays.asList("main true"), calls);
    }

    /** Taps the view in the dialog on screen, which then closes. */
    private void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Advancing by zero before the check lets a close that the click only queues take effect.
        advance(0);
        assertFalse(dialog.isShowing());
    }
}

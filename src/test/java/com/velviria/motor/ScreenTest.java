package com.velviria.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.database.sqlite.SQLiteOpenHelper;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.inuker.bluetooth.library.BluetoothClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velviria.motor.activity.MapsActivity;
import com.velviria.motor.activity.MarkerClusteringActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.DBManager;
import com.velviria.motor.server.BackendStandIn;
import com.velviria.motor.utils.MyPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric against the backend stand-in on this machine, with a
 * device position set through LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    public static final double LAT = 31.2304;
    public static final double LNG = 121.4737;

    protected BackendStandIn server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = new BackendStandIn();
        // Port 0 lets the system pick a free port, so baseUrl is only known after start.
        server.start(0);
        // The app's requests follow this property, which failOnce relies on to cut them off.
        System.setProperty("api.base", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the fix is set, so screens that read the position are not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(LAT, LNG);
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("api.base");
        // The pay results set by a test are cleared, so the next test starts without them.
        PayTask.setResultForTest(null);
        WXAPIFactory.setSupportAPIForTest(0);
        // Static fields survive from one test to the next, so they are reset after each.
        resetSingletons();
    }

    /**
     * Closes the database and forgets the preferences, the image loader and its disk cache, the
     * ride, the bike, the first back press and the Bluetooth notify callbacks, which outlive one
     * test's application.
     */
    public static void resetSingletons() {
        MapsActivity.currentRide = null;
        ReflectionHelpers.setStaticField(MapsActivity.class, "currentBike", null);
        ReflectionHelpers.setStaticField(MarkerClusteringActivity.class, "isExit", false);
        DBManager manager = ReflectionHelpers.getStaticField(DBManager.class, "mInstance");
        if (manager != null) {
            // The helper is closed before its manager is dropped, so the next test opens the
            // database afresh.
            ReflectionHelpers.<SQLiteOpenHelper>getField(manager, "helper").close();
        }
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MyPreference.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        // The map is emptied in place rather than replaced.
        ReflectionHelpers.<Map<?, ?>>getStaticField(BluetoothClient.class, "notifyResponses").clear();
    }

    protected void setLocation(double lat, double lng) {
        setLocation(lat, lng, System.currentTimeMillis());
    }

    /** Sets the device position as a fix taken at this time (milliseconds since the epoch). */
    protected void setLocation(double lat, double lng, long time) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        // The elapsed-realtime stamp is taken now, so checks based on SystemClock see the fix as
        // fresh.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Logs a user in at the backend and stores the token as the login screen does. */
    protected int signIn(String phone) throws Exception {
        String token = server.signInForTest(phone);
        int userId = server.userId(phone);
        // The values go into the same preferences the app reads its token and user from.
        MyPreference.getInstance(app).putToken(token);
        MyPreference.getInstance(app).putUserId(userId);
        return userId;
    }

    /** Logs a user in with deposit paid and identity verified, so that it may rent. */
    protected int rider(String phone) throws Exception {
        int userId = signIn(phone);
        // signIn comes first because the deposit and verification need its user id.
        server.setDeposit(userId, BackendStandIn.DEPOSIT);
        server.setIdentityVerified(userId, true);
        return userId;
    }

    /** Calls the backend as the signed-in user, the way another client would; the JSON reply. */
    protected JSONObject api(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + MyPreference.getInstance(app).getToken());
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an HTTP error status, so a rejected call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds, letting replies from the backend arrive. */
    protected void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 10000);
    }

    /** As waitUntil, for conditions that take longer, such as a dialog counting on its own thread. */
    protected void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // Each pass drains the main looper, then checks. The 10 ms sleep lets network threads
        // deliver replies.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The test fails after the timeout.
        fail("condition not reached");
    }

    /** Runs the action with the backend out of reach and waits until the request it sent has failed. */
    protected void failOnce(Runnable action) {
        int[] failed = {0};
        // Any finished request counts, but with the backend out of reach the one the action sends
        // can only fail.
        RequestQueue.RequestFinishedListener<Object> listener = request -> failed[0]++;
        MyApplication.getHttpQueue().addRequestFinishedListener(listener);
        // The address is changed before the action so its request goes nowhere, and restored
        // afterwards for later calls.
        System.setProperty("api.base", "http://127.0.0.1:1");
        action.run();
        waitUntil(() -> failed[0] > 0);
        System.setProperty("api.base", server.baseUrl());
        MyApplication.getHttpQueue().removeRequestFinishedListener(listener);
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(lastToast()));
    }

    /** Waits until the app has started another screen. */
    protected void waitForNextStarted() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    protected void advance(long millis) {
        // This moves the looper clock forward by millis, running the tasks that fall due in that
        // span.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the screen through create, start, resume and visible.
        return controller.setup().get();
    }

    /**
     * Leaves the screen and comes back (Home, then back to the app) before the reply to the request
     * just sent has arrived, then waits until the progress dialog it showed is gone.
     */
    protected void leaveAndReturn(ActivityController<?> screen) {
        // The dialog is captured before the round trip, so the wait concerns the one shown for
        // that request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        screen.pause().stop().restart().resume();
        waitUntil(() -> !dialog.isShowing());
    }

    /** Launches an exported screen as a push or a link from outside the app does. */
    protected <T extends Activity> T launchFromOutside(Class<T> cls) {
        return start(cls, new Intent().setClassName(app.getPackageName(), cls.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        // Reading this removes the intent from the queue, whereas peekNextStartedActivity leaves
        // it in place.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app started, which must be the screen given. */
    protected Intent nextStarted(Class<?> screen) {
        Intent intent = nextStarted();
        // The helper fails if no screen was started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected Class<?> nextStartedClass() {
        Intent intent = nextStarted();
        // null is returned when nothing was started or the intent names no component.
        return intent == null || intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling lets the work the click posted run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text one character at a time, as the keyboard does. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        for (char c : text.toCharArray()) {
            // Appending one character at a time gives text watchers one change per keystroke.
            field.append(String.valueOf(c));
        }
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog on screen. */
    protected static void pressDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        // This is the text of the most recent toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}

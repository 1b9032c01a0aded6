/*
 * Robolectric tests for the splash and guide screens, which use advance to move time forward so
 * that the splash timers fire in order. On a first launch, the splash moves to the guide after
 * about a second. Once putFirstLogin(false) is stored, the splash opens the map screen at the end
 * of its countdown, on a skip tap, on an advert tap, or shortly after a stored token is refused.
 * The signed-in test also checks the analytics sign-in record and that the stored device token
 * reaches the server. The guide test checks that only the last of its three pages opens the map
 * and clears the first-login flag.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;

public class StartTest extends ScreenTest {

    @Test
    public void firstRunLeavesForTheGuideAfterOneSecond() {
        SplashActivity splash = start(SplashActivity.class);
        // 1100 ms passes the one-second wait with some margin to spare.
        advance(1100);
        assertEquals(GuideActivity.class, nextStartedClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInRunShowsTheStartupCountdownThenTheMap() throws Exception {
        MyPreference.getInstance(app).putFirstLogin(false);
        int userId = signIn("13900000001");
        // The push SDK that stores the device token is not in the tree; its preference is set here.
        app.getSharedPreferences("motor_preference", 0).edit().putString("device_token", "dt-1").commit();
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(MobclickAgent.getRecordedCalls().contains("onProfileSignIn:VELVIRIA_" + userId));
        // The device token is uploaded in the background, so the test waits until the server has
        // stored it for this user.
        waitUntil(() -> "dt-1".equals(server.deviceToken(userId)));
        // A click listener on the logo marks the advert as loaded; the timed steps below count
        // from this point.
        waitUntil(() -> splash.findViewById(R.id.activity_splash_logo_iv).hasOnClickListeners());
        // Nothing has started after 2000 ms, and 1100 ms more does start the map, so the countdown
        // ends between 2 and 3.1 seconds after this point.
        advance(2000);
        assertEquals(null, nextStartedClass());
        advance(1100);
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
    }

    @Test
    public void skipTapLeavesAtOnce() {
        MyPreference.getInstance(app).putFirstLogin(false);
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.start_skip_count_down);
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
        // a second tap and the countdown's own end open nothing more
        click(splash, R.id.start_skip_count_down);
        advance(1100);
        assertEquals(null, nextStartedClass());
    }

    @Test
    public void loginTheServerNoLongerKnowsLeavesAfterOneSecond() {
        MyPreference.getInstance(app).putFirstLogin(false);
        MyPreference.getInstance(app).putToken("expired");
        SplashActivity splash = start(SplashActivity.class);
        // Time moves in 100 ms steps until the splash finishes, because the moment the expired
        // token is refused is not known in advance.
        waitUntil(() -> {
            advance(100);
            return splash.isFinishing();
        });
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
    }

    @Test
    public void advertTapOpensTheMap() throws Exception {
        MyPreference.getInstance(app).putFirstLogin(false);
        signIn("13900000002");
        SplashActivity splash = start(SplashActivity.class);
        waitUntil(() -> splash.findViewById(R.id.activity_splash_logo_iv).hasOnClickListeners());
        click(splash, R.id.activity_splash_logo_iv);
        // nextStarted(class) checks the class and returns the intent; the advert path marks it
        // with a true "skipAction" extra.
        Intent map = nextStarted(MarkerClusteringActivity.class);
        assertTrue(map.getBooleanExtra("skipAction", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlyTheLastGuidePictureLeavesForTheMap() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // A click on the first page must start nothing.
        pageView(pager).performClick();
        assertEquals(null, nextStartedClass());
        // Jumps to the third and last page without animation; the 100 ms advance lets the pager
        // lay out its pages so that pageView can find the one shown.
        pager.setCurrentItem(2, false);
        advance(100);
        pageView(pager).performClick();
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
        assertFalse(MyPreference.getInstance(app).getFirstLogin());
        assertTrue(guide.isFinishing());
    }

    /** The page the pager shows. */
    private static View pageView(ViewPager pager) {
        // The page shown is the child whose left edge sits at the pager's scroll offset; the pages
        // beside it lie a full page width to either side.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        // If no child lines up, for example before layout, the test fails here instead of clicking
        // the wrong page.
        throw new AssertionError("no page shown");
    }
}

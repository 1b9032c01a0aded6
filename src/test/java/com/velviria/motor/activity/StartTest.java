package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.MobclickAgent;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;

public class StartTest extends ScreenTest {

    @Test
    public void firstRunLeavesForTheGuideAfterOneSecond() {
        SplashActivity splash = start(SplashActivity.class);
        advance(1100);
        assertEquals(GuideActivity.class, nextStartedClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInRunShowsTheStartupCountdownThenTheMap() throws Exception {
        MyPreference.getInstance(app).putFirstLogin(false);
        int userId = signIn("13900000001");
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(MobclickAgent.getRecordedCalls().contains("onProfileSignIn:VELVIRIA_" + userId));
        waitUntil(() -> splash.findViewById(R.id.activity_splash_logo_iv).hasOnClickListeners());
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
    }
}

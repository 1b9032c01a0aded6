package com.velviria.motor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.motor.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as a phone would, against the backend stand-in on this machine, and
 * prints each screen it reaches with its visible texts, until a screen waits for the user. The
 * first launch ends on the guide; after the guide is finished, a second launch ends on the map.
 * Run it with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends ScreenTest {

    @Test
    public void run() {
        // Each marked step below is printed first, so the screens that follow can be told apart in
        // the output.
        System.out.println("== first launch");
        Activity last = follow(start(SplashActivity.class));
        System.out.println("== the last guide picture is tapped");
        ViewGroup pager = last.findViewById(R.id.pager);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
        // Index 2 is the last guide page. The clock runs so the page switch finishes before the
        // tap.
        advance(500);
        clickVisibleImage(pager);
        // Passing null prints nothing first and only picks up the screens the tap started.
        follow(null);
        System.out.println("== second launch");
        follow(start(SplashActivity.class));
    }

    /** Prints this screen, then runs the clock and opens each screen the app starts. */
    private Activity follow(Activity activity) {
        Activity current = activity;
        if (current != null) {
            print(current);
        }
        while (true) {
            // The scheduled clock moves 4 s for timed steps, then 2 s of wall time pass for work
            // off the main thread.
            advance(4000);
            waitFor(2000);
            Intent next = nextStarted();
            // A pass that starts no screen means the current one waits for the user, so the loop
            // ends here.
            if (next == null) {
                return current;
            }
            try {
                // This needs an explicit component: an intent without one would fail on
                // getComponent().
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            print(current);
        }
    }

    /**
     * This waits on the wall clock, not the scheduled one. It returns once more than millis have
     * passed.
     */
    private void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Taps the pages the pager holds; only the last picture leaves the guide. */
    private static void clickVisibleImage(ViewGroup pager) {
        for (int i = pager.getChildCount() - 1; i >= 0; i--) {
            pager.getChildAt(i).performClick();
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // Hidden and gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

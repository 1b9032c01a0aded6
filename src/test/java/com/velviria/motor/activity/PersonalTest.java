/*
 * Tests the personal screen: its summary after sign-in, where each row leads, and the logout when
 * the server rejects the stored token. Each test signs in or plants stored credentials, starts the
 * screen, waits for its asynchronous load, then clicks views and checks the next started intent
 * through the helpers at the end. The started-activity queue is read in click order, so each click
 * is checked before the next one.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;

public class PersonalTest extends ScreenTest {

    @Test
    public void summaryAndEveryRowsTarget() throws Exception {
        // The phone number doubles as the nickname, which the summary shows as it stands.
        int userId = signIn("13900000004");
        // The 1234 set on the server shows as "12.34元", so the wallet line divides the stored
        // amount by 100 and keeps two decimals.
        server.setBalance(userId, 1234, 0);
        PersonalActivity personal = start(PersonalActivity.class);
        // The level text arrives with the user load, so waiting for it makes the other summary
        // fields safe to read.
        waitUntil(() -> text(personal, R.id.activity_personal_level_tv).equals("Lv.1"));
        assertEquals("13900000004", text(personal, R.id.activity_personal_nickname_tv));
        assertEquals("Bronze", text(personal, R.id.activity_personal_level_name_tv));
        assertEquals("12.34元", text(personal, R.id.activity_personal_wallet_amount_tv));
        assertEquals(app.getString(R.string.user_unverified), text(personal, R.id.activity_personal_verify_tv));

        click(personal, R.id.activity_personal_verify_tv);
        // Verification opens the identity screen in add mode, shown by the addIdentity extra set
        // to true.
        Intent identity = nextStarted(IdentityActivity.class);
        assertTrue(identity.getBooleanExtra("addIdentity", false));
        opens(personal, R.id.activity_personal_avatar_iv, UserActivity.class);
        opens(personal, R.id.activity_personal_wallet_rl, WalletActivity.class);
        opens(personal, R.id.activity_personal_trip_rl, TripActivity.class);
        opens(personal, R.id.activity_personal_settings_rl, SettingsActivity.class);
        opens(personal, R.id.activity_personal_credits_rl, CreditsActivity.class);
        opens(personal, R.id.activity_personal_point_rl, PointsActivity.class);
        opens(personal, R.id.activity_personal_medal_rl, MedalActivity.class);
        page(personal, R.id.activity_personal_invite_rl, "/static/invitation/inviteFriend.html");
        page(personal, R.id.activity_personal_guide_rl, "/static/guide/index.html");
        page(personal, R.id.activity_personal_cooperation_rl, "/static/cooperation/index.html");
        // The points mall URL is built after the click rather than at once, so the test waits for
        // the start before reading the intent.
        click(personal, R.id.activity_personal_points_mall_rl);
        waitForNextStarted();
        // The mall link carries the signed-in user's id as the uid query value.
        assertTrue(nextStarted().getStringExtra("url").contains("/static/dbmall/index.html?uid=" + userId));

        click(personal, R.id.close_btn);
        assertTrue(personal.isFinishing());
    }

    @Test
    public void staleTokenLogsOutToTheLoginScreen() {
        MyPreference pref = MyPreference.getInstance(app);
        // A token the test server does not know, so the screen's first request is rejected.
        pref.putToken("stale");
        pref.putUserId(42);
        PersonalActivity personal = start(PersonalActivity.class);
        // Logout empties the stored token, which is the signal that the rejection has been
        // handled.
        waitUntil(() -> pref.getToken().isEmpty());
        // Logout also resets the stored user id from 42 to -100.
        assertEquals(-100, pref.getUserId());
        assertEquals(app.getString(R.string.login_retry), lastToast());
        assertEquals(LoginActivity.class, nextStartedClass());

        // Once logged out, even the verify row sends the user to login instead of the identity
        // screen.
        click(personal, R.id.activity_personal_verify_tv);
        assertEquals(LoginActivity.class, nextStartedClass());
    }

    /**
     * Clicks a row and expects exactly the given screen as the next started activity.
     */
    private void opens(PersonalActivity personal, int row, Class<?> screen) {
        click(personal, row);
        assertEquals(screen, nextStartedClass());
    }

    /**
     * Clicks a row and expects the web screen, whose url extra must end with the given static page
     * path.
     */
    private void page(PersonalActivity personal, int row, String path) {
        click(personal, row);
        Intent html = nextStarted(HtmlActivity.class);
        assertTrue(html.getStringExtra("url").endsWith(path));
    }
}

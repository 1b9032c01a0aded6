/*
 * Checks the identity screen: its step icons, the order of its input checks, the failed and the
 * passed verification, the dial for foreign users, and where a passed check leads. Each test signs
 * in through ScreenTest and drives the activity with the click and type helpers, then reads toasts
 * and the next activity started.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;

import org.junit.Test;

public class IdentityTest extends ScreenTest {
    /**
     * The number the tests expect to pass; the number typed first, which differs only in its last
     * character, is expected to fail.
     */
    private static final String VALID_ID = "11010519491231002X";

    @Test
    public void checksNameThenNumberAndReturnsOnceVerified() throws Exception {
        // Because the local user holds a deposit, the deposit step shows done and the identity
        // step shows waiting.
        int userId = signIn("13900000006");
        User local = new User();
        local.setId(userId);
        local.setDeposit(299);
        UserDBUtil.insertUser(app, local);
        IdentityActivity identity = start(IdentityActivity.class,
                new Intent(app, IdentityActivity.class).putExtra("addIdentity", true));
        assertEquals(R.drawable.icon_process_deposit, icon(identity, R.id.activity_process_deposit_status_iv));
        assertEquals(R.drawable.icon_process_waiting, icon(identity, R.id.activity_process_identify_status_iv));

        // The checks run in order: an empty name first, then an empty number, and only then the
        // server's verdict.
        click(identity, R.id.activity_identity_tocheck_btn);
        assertEquals(app.getString(R.string.realname_is_null), lastToast());
        type(identity, R.id.activity_identity_name_et, "Li Lei");
        click(identity, R.id.activity_identity_tocheck_btn);
        assertEquals(app.getString(R.string.identity_is_null), lastToast());
        type(identity, R.id.activity_identity_idcard_et, "110105194912310021");
        click(identity, R.id.activity_identity_tocheck_btn);
        waitForToast(app.getString(R.string.authentication_not_passed));

        ((EditText) identity.findViewById(R.id.activity_identity_idcard_et)).setText("");
        type(identity, R.id.activity_identity_idcard_et, VALID_ID);
        click(identity, R.id.activity_identity_tocheck_btn);
        // With addIdentity set, a passed check finishes the screen; the next test, started without
        // it, opens the map instead.
        waitUntil(identity::isFinishing);
        assertEquals(app.getString(R.string.authentication_success), lastToast());
    }

    @Test
    public void foreignUsersDialAndVerifyingOutsideTheProfileOpensTheMap() throws Exception {
        signIn("13900000007");
        // Started without the addIdentity extra.
        IdentityActivity identity = start(IdentityActivity.class);
        click(identity, R.id.activity_identity_foreign_ly);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        type(identity, R.id.activity_identity_name_et, "Han Meimei");
        type(identity, R.id.activity_identity_idcard_et, VALID_ID);
        click(identity, R.id.activity_identity_tocheck_btn);
        // The wait is needed because the map starts only after the verification reply, not during
        // the click.
        waitForNextStarted();
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
    }

    private static int icon(IdentityActivity identity, int id) {
        // Robolectric's drawable shadow records the resource id the drawable came from, so the
        // icon can be compared with an R.drawable id.
        return shadowOf(((ImageView) identity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

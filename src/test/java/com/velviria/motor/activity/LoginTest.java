/*
 * Drives the SMS-code sign-in: phone validation, the code request and its countdown, a wrong code
 * and the right one, a reply that arrives while the screen is paused, and the agreement link and
 * back button. The screen acts on the code once it is typed, with no submit tap: a wrong code
 * empties the field, and the right code finishes the screen, opens the map and stores the user id,
 * token and a local user.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends ScreenTest {
    private static final String PHONE = "13900000003";

    @Test
    public void smsCodeLogsInOnTheSixthDigitAfterAWrongCodeIsCleared() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_get_code_btn);
        // Tapping before a phone is typed gives the invalid-number toast.
        assertEquals(app.getString(R.string.invalid_phone_number), lastToast());

        type(login, R.id.login_input_phone_et, PHONE);
        click(login, R.id.login_get_code_btn);
        waitForToast(app.getString(R.string.login_pin_send_success));
        // The button text turns into a seconds count such as "59s", and the button stays disabled
        // while the count runs.
        waitUntil(() -> text(login, R.id.login_get_code_btn).matches("\\d+s"));
        assertFalse(login.findViewById(R.id.login_get_code_btn).isEnabled());

        // The server records the code it sent, and the wrong code is chosen to differ from it:
        // "111111" when the real code is "000000", otherwise "000000".
        String code = server.lastSmsCode(PHONE);
        type(login, R.id.login_input_code_et, code.equals("000000") ? "111111" : "000000");
        // A wrong code empties the field and shows the backend's message as a toast.
        waitUntil(() -> text(login, R.id.login_input_code_et).isEmpty());
        assertEquals("wrong verification code", lastToast());

        type(login, R.id.login_input_code_et, code);
        waitUntil(login::isFinishing);
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
        MyPreference pref = MyPreference.getInstance(app);
        // After login, the stored user id matches the server's id for this phone, and the local
        // database holds a user with that phone.
        assertEquals(server.userId(PHONE), pref.getUserId());
        assertFalse(pref.getToken().isEmpty());
        assertEquals(PHONE, UserDBUtil.queryUser(app, pref.getUserId()).getPhone());
    }

    @Test
    public void smsCodeReplyWhileTheAppIsLeftClosesTheDialogOnReturn() {
        // Built with a controller so leaveAndReturn can pause and resume the same instance while
        // the code request is pending.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.login_input_phone_et, PHONE);
        login.findViewById(R.id.login_get_code_btn).performClick();
        leaveAndReturn(controller);
        assertEquals(app.getString(R.string.login_pin_send_success), lastToast());
    }

    @Test
    public void codeWithoutRequestAgreementLinkAndBack() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_input_phone_et, PHONE);
        // A code typed before any code was requested is refused with the illegal-operation toast.
        type(login, R.id.login_input_code_et, "123456");
        assertEquals(app.getString(R.string.illegal_operation), lastToast());

        TextView agreement = login.findViewById(R.id.login_register_agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        // The agreement text holds a ClickableSpan; its first span is invoked directly, just as a
        // tap on that part of the text would invoke it.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent html = nextStarted(HtmlActivity.class);
        assertEquals(app.getString(R.string.setting_register_agreement), html.getStringExtra("title"));
        assertTrue(html.getStringExtra("url").endsWith("/static/agreement/register_protocol.html"));

        click(login, R.id.back_btn);
        assertTrue(login.isFinishing());
    }
}

/*
 * Robolectric tests for the settings screen. One checks the version label, that each contact row
 * starts the expected intent, and that each agreement row does the same. The other puts a file in
 * Glide's photo cache and drives the clear-cache dialog. After each click, the private helpers
 * take the next started intent, so every row is checked against its own intent in turn.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SettingsTest extends ScreenTest {

    @Test
    public void contactsAgreementsAndVersion() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("V1.0", text(settings, R.id.activity_about_version_tv));

        // The phone row must dial the text it shows: the intent data is "tel:" followed by the
        // TextView's text, so changing the shown number needs no change here.
        contact(settings, R.id.activity_settings_phone_tv, Intent.ACTION_DIAL, "tel:");
        contact(settings, R.id.activity_settings_email_tv, Intent.ACTION_SENDTO, "mailto:");
        contact(settings, R.id.activity_settings_website_tv, Intent.ACTION_VIEW, "http://");
        agreement(settings, R.id.activity_settings_register_agreement_rl, R.string.setting_register_agreement,
                "register_protocol.html");
        agreement(settings, R.id.activity_settings_recharge_agreement_rl, R.string.setting_charge_agreement,
                "recharge_protocol.html");
        agreement(settings, R.id.activity_settings_deposit_refound_rl, R.string.setting_deposit_agreement,
                "deposit_instruction.html");
    }

    @Test
    public void clearingTheImageCacheShowsItsSizeAndEmptiesIt() throws Exception {
        File cache = Glide.getPhotoCacheDir(app);
        File image = new File(cache, "cached.0");
        // 2048 zero bytes make the cache exactly 2 KB, which the dialog must show as "2.00KB"
        // (2048 / 1024 = 2, with two decimals).
        Files.write(image.toPath(), new byte[2048]);
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.activity_settings_clear_cache_rl);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.setting_cache_size) + "2.00KB", message.getText().toString());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.setting_clear_cache_success), lastToast());
        // The file's removal is waited for rather than checked at once, so the deletion may finish
        // after the toast has been shown.
        waitUntil(() -> !image.exists());
    }

    /**
     * Clicks a contact row and checks the intent it starts: the given action, and data built from
     * the scheme plus the row's shown text, e.g. "mailto:" followed by the e-mail address shown.
     */
    private void contact(SettingsActivity settings, int id, String action, String scheme) {
        click(settings, id);
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertEquals(scheme + text(settings, id), intent.getDataString());
    }

    /**
     * Clicks an agreement row and checks that the started intent carries the row's title string
     * under "title". Its "url" extra must end in /static/agreement/ plus the page name; only this
     * suffix is checked, so the host part may vary.
     */
    private void agreement(SettingsActivity settings, int row, int title, String page) {
        click(settings, row);
        Intent html = nextStarted();
        assertEquals(app.getString(title), html.getStringExtra("title"));
        assertTrue(html.getStringExtra("url").endsWith("/static/agreement/" + page));
    }
}

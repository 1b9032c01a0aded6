/*
 * Robolectric tests for the user screen and the nickname editor, signed in with a single phone
 * number against the test server. They check the profile rows, the medal list and the intent each
 * row starts, and that logout clears the token and user id. They check that the identity row still
 * works while the server is stopped. They also upload an avatar from the camera (through a crop
 * step) and from the gallery and compare it byte for byte with what the server stores.
 * MediaProvider is registered under the media store authority so that the camera intent's output
 * uri resolves.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class UserTest extends ScreenTest {
    private static final String PHONE = "13900000005";

    @Test
    public void profileMedalsRowsAndLogout() throws Exception {
        signIn(PHONE);
        UserActivity user = start(UserActivity.class);
        waitUntil(() -> PHONE.equals(text(user, R.id.activity_user_phone_tv)));
        assertEquals(app.getString(R.string.user_unverified), text(user, R.id.activity_user_identity_tv));
        RecyclerView medals = user.findViewById(R.id.recyclerView);
        // Five medals are listed; the 100 ms advance lays out the rows so that child 0 can be
        // clicked.
        assertEquals(5, medals.getAdapter().getItemCount());
        advance(100);
        medals.getChildAt(0).performClick();
        assertEquals(MedalActivity.class, nextStartedClass());

        click(user, R.id.activity_user_nick_rl);
        assertEquals(NickActivity.class, nextStartedClass());
        click(user, R.id.activity_user_identity_rl);
        Intent identity = nextStarted(IdentityActivity.class);
        assertTrue(identity.getBooleanExtra("addIdentity", false));
        click(user, R.id.activity_user_setting_tv);
        assertEquals(SettingsActivity.class, nextStartedClass());

        // Confirming logout leaves an empty token and a user id of -100, shows the logout toast
        // and opens the map.
        click(user, R.id.activity_user_exit_btn);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", MyPreference.getInstance(app).getToken());
        assertEquals(-100, MyPreference.getInstance(app).getUserId());
        assertEquals(app.getString(R.string.setting_logout_success), lastToast());
        assertEquals(MarkerClusteringActivity.class, nextStartedClass());
    }

    @Test
    public void identityRowOpensVerificationWhileNoProfileIsLoaded() throws Exception {
        signIn(PHONE);
        // With the server stopped, the profile load fails with the no-connection toast; the
        // identity row must still open verification with addIdentity set.
        server.stop();
        UserActivity user = start(UserActivity.class);
        waitForToast(app.getString(R.string.NoConnectionError));
        click(user, R.id.activity_user_identity_rl);
        assertTrue(nextStarted(IdentityActivity.class).getBooleanExtra("addIdentity", false));
    }

    @Test
    public void avatarFromCameraThroughCropThenFromGalleryIsUploaded() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        int userId = signIn(PHONE);
        UserActivity user = start(UserActivity.class);
        ShadowActivity screen = shadowOf(user);

        click(user, R.id.activity_user_avator_iv);
        // The negative button picks the camera, with request code 128; the positive one later
        // picks the gallery, with request code 127.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(128, camera.requestCode);
        byte[] photo = jpeg(0xff0000);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the camera would write it, at the EXTRA_OUTPUT path, before
        // RESULT_OK is returned.
        Files.write(new File(output.getPath()).toPath(), photo);
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries no data, yet the server must end up with exactly the photo bytes
        // written above.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast(app.getString(R.string.upload_success));
        assertArrayEquals(photo, server.avatar(userId));

        click(user, R.id.activity_user_avator_iv);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertEquals(127, gallery.requestCode);
        byte[] picked = jpeg(0x0000ff);
        File file = File.createTempFile("picked", ".jpg");
        Files.write(file.toPath(), picked);
        // The gallery result hands back a file uri as its data; the upload is awaited until the
        // server holds those bytes.
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> Arrays.equals(picked, server.avatar(userId)));
    }

    @Test
    public void nicknameEditRefusesEmptyThenSavesAndShows() throws Exception {
        signIn(PHONE);
        UserActivity user = start(UserActivity.class);
        waitUntil(() -> PHONE.equals(text(user, R.id.activity_user_phone_tv)));

        NickActivity nick = start(NickActivity.class);
        // Saving an empty nickname is refused with a toast. After typing, saving finishes the
        // screen, and a new nickname screen and a new user screen both show the saved name.
        click(nick, R.id.activity_nick_save_tv);
        assertEquals(app.getString(R.string.nickname_is_null), lastToast());
        type(nick, R.id.activity_nick_input_et, "Rider");
        click(nick, R.id.activity_nick_save_tv);
        waitUntil(nick::isFinishing);
        assertEquals(app.getString(R.string.nickname_edit_success), lastToast());
        assertEquals("Rider", text(start(NickActivity.class), R.id.activity_nick_input_et));

        UserActivity again = start(UserActivity.class);
        assertEquals("Rider", text(again, R.id.activity_user_nick_tv));
    }

    /**
     * Android's media provider, which Robolectric lacks, as far as a camera intent meets it: for an
     * app targeting below 30 the framework has a file:// EXTRA_OUTPUT scanned into a content uri,
     * here one whose path is the file's.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
            return out;
        }

        /**
         * The remaining members return empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * Builds an 8 × 8 JPEG with a single pixel set to rgb, so that two colours give different
     * bytes and the two avatars can be told apart.
     */
    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}

/*
 * Robolectric tests for the two pages of the unlock screen. With camera permission granted, a
 * frame drawn by ZXing is passed through the camera's preview callback and must finish the screen
 * with the bike id taken from its url. The typed-number test registers a camera with CameraManager
 * so that the flashlight's torch mode can be read back. It also checks the logo on each page, and
 * that search needs six characters. qrFrame builds the frame at the preview size the camera
 * reports.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The unlock screen: a QR code seen by the camera, or a typed number, goes back to the map. */
public class UnlockTest extends ScreenTest {

    @Test
    public void qrCodeInAPreviewFrameGivesTheScannedNumber() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UnlockActivity unlock = start(UnlockActivity.class);
        // The fragment's camera field is read by reflection so that its preview callback can be
        // driven through Robolectric's camera shadow.
        Camera camera = ReflectionHelpers.getField(unlock.getQrCodeUnlockFragment(), "camera");

        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the reported preview size so that its byte layout matches what the
        // callback expects.
        shadowOf(camera).invokePreviewCallback(qrFrame("https://bikes.example/bike?bike_id=100003", size.width, size.height));
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        Intent result = shadowOf(unlock).getResultIntent();
        // The id is the bike_id query parameter of the scanned url, and isScan marks the result as
        // coming from a scan.
        assertEquals("100003", result.getStringExtra("bike_id"));
        assertTrue(result.getBooleanExtra("isScan", false));
    }

    @Test
    public void typedNumberNeedsSixCharactersAndPagesSwitch() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is added so that its torch mode can be read back after the flashlight taps.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        UnlockActivity unlock = start(UnlockActivity.class);
        ImageView logo = unlock.findViewById(R.id.activity_unlock_logo_iv);

        click(unlock, R.id.fragment_qrcode_unlock_input_btn);
        // The input page shows icon_map_logo and the flashlight turns the torch on; going back to
        // the QR page switches the logo and turns the torch off.
        assertEquals(R.drawable.icon_map_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        click(unlock, R.id.fragment_input_unlock_flashlight_iv);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        click(unlock, R.id.fragment_input_unlock_qrcode_iv);
        assertEquals(R.drawable.icon_sharego_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        click(unlock, R.id.fragment_qrcode_unlock_input_btn);
        EditText number = unlock.findViewById(R.id.fragment_input_unlock_bike_id_et);
        // Five characters leave search disabled; six enable it, and the typed id comes back with
        // isScan set to false.
        number.setText("10000");
        assertFalse(unlock.findViewById(R.id.fragment_input_unlock_bike_search_btn).isEnabled());
        number.setText("100002");
        click(unlock, R.id.fragment_input_unlock_bike_search_btn);
        assertTrue(unlock.isFinishing());
        Intent result = shadowOf(unlock).getResultIntent();
        assertEquals("100002", result.getStringExtra("bike_id"));
        assertFalse(result.getBooleanExtra("isScan", true));

        // A fresh screen closed with close_btn finishes with RESULT_CANCELED.
        UnlockActivity closed = start(UnlockActivity.class);
        click(closed, R.id.close_btn);
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    /** An NV21 preview frame (grey-level plane, neutral colour) showing the QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // Encoding at the full frame size scales the code to fill the whole frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds width × height grey bytes followed by half as many colour bytes, so its size
        // is 3/2 of the pixel count; e.g. 640 × 480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 in the colour bytes means no colour; the grey bytes are overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become grey level 0 and light ones 255, written row by row into the
                // first width × height bytes.
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}

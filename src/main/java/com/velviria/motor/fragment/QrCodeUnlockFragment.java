package com.velviria.motor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velviria.motor.R;
import com.velviria.motor.utils.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the bike's QR code with the back camera and returns its number to the host exactly as
 * InputUnlockFragment returns a typed one, with isScan true. The input button hands over to
 * typing through OnButtonClick.
 */
public class QrCodeUnlockFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code for the camera permission. A grant is acted on in onResume rather than in a
     * result callback.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Example: "x?bike_id=123&v=9" gives "123".
     */
    private static final Pattern BIKE_ID_PARAM = Pattern.compile("bike_id=(\\d+)");
    /**
     * Takes the last run of digits followed only by non-digits. Example: "AB-00421/" gives
     * "00421", with the leading zeros kept because the result stays a String.
     */
    private static final Pattern TRAILING_DIGITS = Pattern.compile("(\\d+)\\D*$");

    private SurfaceView fragment_qrcode_unlock_preview;
    private Button fragment_qrcode_unlock_input_btn;
    private OnButtonClick onButtonClick;

    /**
     * null means the camera is not held. startCamera and stopCamera both key on it.
     */
    private Camera camera = null;
    private Camera.Size previewSize;
    /**
     * The camera may open before the surface exists. In that case surfaceCreated attaches the
     * display later.
     */
    private boolean surfaceReady = false;
    /**
     * Stays true after the first result so later frames are ignored. It is cleared on each resume.
     */
    private boolean scanned = false;
    /**
     * One reader is reused for every frame and reset after each decode.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked once: a refusal is not asked again on every resume.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_unlock, container, false);
        fragment_qrcode_unlock_preview = (SurfaceView) view.findViewById(R.id.fragment_qrcode_unlock_preview);
        fragment_qrcode_unlock_input_btn = (Button) view.findViewById(R.id.fragment_qrcode_unlock_input_btn);

        fragment_qrcode_unlock_preview.getHolder().addCallback(this);

        fragment_qrcode_unlock_input_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener set means the tap does nothing.
                if (onButtonClick != null) {
                    onButtonClick.onClick(fragment_qrcode_unlock_input_btn);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanned = false;
        // A grant from the permission dialog is picked up here, as the dialog closing resumes
        // the page.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is shared with the torch and other apps, so it is only held while this page
        // is in front.
        stopCamera();
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    /**
     * Implemented by the host to switch to typing; the input button is passed as the view.
     */
    public interface OnButtonClick {
        public void onClick(View view);
    }

    private void startCamera() {
        // Opening a camera this app already holds throws, so a second start is skipped.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            // This rotates only the on-screen preview. The bytes passed to onPreviewFrame keep the
            // sensor orientation.
            camera.setDisplayOrientation(90);
            // Read once and used to interpret every frame's bytes. It must match the preview size
            // actually in use.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            if (surfaceReady) {
                camera.setPreviewDisplay(fragment_qrcode_unlock_preview.getHolder());
            }
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the camera after a partial start and sets camera to null, so the next
            // resume tries again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera == null) {
            return;
        }
        try {
            // The callback is cleared first, so no frame arrives for a camera being stopped.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The camera is released even if stopping the preview threw.
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera keeps running until onPause. This flag only stops startCamera from attaching
        // a holder that is gone.
        surfaceReady = false;
    }

    /**
     * Each NV21 preview frame is searched for a QR code until one gives a bike number.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after a result or after the fragment is detached, when
        // getActivity() is null.
        if (scanned || data == null || previewSize == null || getActivity() == null) {
            return;
        }
        String text = decode(data, previewSize.width, previewSize.height);
        if (text == null) {
            return;
        }
        String bike_id = bikeIdFromText(text);
        if (StringUtil.isBlank(bike_id)) {
            return;
        }
        // Set before finishing so that frames already queued cannot set a second result.
        scanned = true;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Same result as a typed number, with isScan true because the number was scanned.
        bundle.putString("bike_id", bike_id);
        bundle.putBoolean("isScan", true);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // In NV21 the first width*height bytes are luminance. For 1280x720 that is 921,600
            // bytes, read here uncropped and unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on success and on failure, so the shared reader starts clean for each frame.
            reader.reset();
        }
    }

    /**
     * The code holds the bare bike number or a link carrying it: the digits of a "bike_id="
     * parameter when there is one, else the last run of digits.
     */
    static String bikeIdFromText(String text) {
        // The parameter is checked first so that later digits in a link do not win.
        // "x?bike_id=12&v=3" gives "12", not "3".
        Matcher matcher = BIKE_ID_PARAM.matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // Returns null when the text holds no digits, and the caller then skips the frame.
        matcher = TRAILING_DIGITS.matcher(text.trim());
        return matcher.find() ? matcher.group(1) : null;
    }
}

package com.velviria.motor.utils.uploadimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Builds the camera, gallery and crop intents for a CropParams and turns their results into
 * CropHandler calls. Request code 128 is the camera, 127 the gallery and the crop step.
 */
public class CropHelper {

    /**
     * Both codes must not be reused by the handler's screen for other requests, since handleResult
     * takes over these two.
     */
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    private static final String CROP_CACHE_FOLDER = "PhotoCropper";

    private static File getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
    }

    /**
     * A new file uri in the crop cache folder, named after the current time.
     */
    public static Uri generateUri() {
        File cacheFolder = getCacheDir();
        if (!cacheFolder.exists()) {
            // The result of mkdirs is ignored. If it fails, there is no file to write to, and the
            // crop path ends in data's uri or "No image returned".
            cacheFolder.mkdirs();
        }
        // Named by the millisecond, so two calls in the same millisecond give the same file. The
        // format uses the default locale for the digits.
        String name = String.format("image-%d.jpg", System.currentTimeMillis());
        return Uri.fromFile(new File(cacheFolder, name));
    }

    /**
     * Deletes every file in the crop cache folder.
     */
    public static void clearCacheDir() {
        File cacheFolder = getCacheDir();
        File[] files = cacheFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only top-level files go. Delete results are ignored, and a non-empty subfolder
                // stays.
                file.delete();
            }
        }
    }

    /**
     * The camera writes the full photo to params.uri.
     */
    public static Intent buildCameraIntent(CropParams params) {
        // handleResult reads the photo from params.uri, not from the returned data.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Picks an image; with params.enable the picker is asked to crop it into params.uri.
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        // Without enable, the picker only returns the chosen image's uri in data.
        if (params.enable) {
            putCropExtras(intent, params);
        }
        return intent;
    }

    /**
     * Crops the image at source into params.uri.
     */
    private static Intent buildCropFromUriIntent(Uri source, CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, params.type);
        // The read grant lets the crop app open a source uri it could not reach otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        putCropExtras(intent, params);
        return intent;
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Cancel gives onCancel. A camera photo goes on to the crop step through handleIntent(…, 127)
     * when params.enable, otherwise it is the result. A gallery or crop result is params.uri when
     * the crop wrote it, else the picked image. The result is handed to onPhotoCropped.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) return;
        // Other request codes are left to the caller, so this can be called from every
        // onActivityResult.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) return;

        // Cancel is checked before the params, so a cancel never reports a failure.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onFailed("resultCode " + resultCode);
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        Uri result;
        if (requestCode == REQUEST_CAMERA) {
            if (params.enable) {
                // Source and output are both params.uri, so the crop overwrites the photo in
                // place. The final result arrives later under 127.
                handler.handleIntent(buildCropFromUriIntent(params.uri, params), REQUEST_CROP);
                return;
            }
            result = params.uri;
        } else {
            // After a camera photo this file already holds the photo, so the test passes even when
            // the crop wrote nothing.
            File cropped = new File(params.uri.getPath());
            if (cropped.exists() && cropped.length() > 0) {
                result = params.uri;
            } else if (data != null && data.getData() != null) {
                result = data.getData();
            } else {
                handler.onFailed("No image returned");
                return;
            }
        }
        handler.onPhotoCropped(result);
    }
}

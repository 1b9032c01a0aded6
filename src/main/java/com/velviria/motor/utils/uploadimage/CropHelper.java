package com.velviria.motor.utils.uploadimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the camera, gallery and crop intents for a CropParams and turns their results into
 * CropHandler calls. Request code 128 is the camera, 127 the gallery and the crop step.
 */
public class CropHelper {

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
            cacheFolder.mkdirs();
        }
        String name = String.format("image-%d.jpg", System.currentTimeMillis());
        return Uri.fromFile(new File(cacheFolder, name));
    }

    /**
     * Deletes every file in the crop cache folder; true when all of them are gone.
     */
    public static boolean clearCacheDir() {
        File cacheFolder = getCacheDir();
        boolean allDeleted = true;
        File[] files = cacheFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                allDeleted &= file.delete();
            }
        }
        return allDeleted;
    }

    /**
     * The camera writes the full photo to params.uri.
     */
    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Picks an image; with params.enable the picker is asked to crop it into params.uri.
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        if (params.enable) {
            putCropExtras(intent, params);
        }
        return intent;
    }

    /**
     * Crops the image at source into params.uri.
     */
    public static Intent buildCropFromUriIntent(Uri source, CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, params.type);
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
     * the crop wrote it, else the picked image. The result is handed to onCompressed after
     * compression when params.compress, else to onPhotoCropped.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) return;
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) return;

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
                handler.handleIntent(buildCropFromUriIntent(params.uri, params), REQUEST_CROP);
                return;
            }
            result = params.uri;
        } else {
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
        if (params.compress) {
            Uri compressed = compress(params, result);
            if (compressed == null) {
                handler.onFailed("Compress failed");
            } else {
                handler.onCompressed(compressed);
            }
        } else {
            handler.onPhotoCropped(result);
        }
    }

    /**
     * Scales the image down to fit compressWidth x compressHeight and writes it as a JPEG of
     * compressQuality to a new cache uri; null on failure.
     */
    private static Uri compress(CropParams params, Uri source) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = params.context.getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= params.compressWidth
                    && options.outHeight / (sample * 2) >= params.compressHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = params.context.getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, Math.min((float) params.compressWidth / bitmap.getWidth(),
                    (float) params.compressHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            Uri target = generateUri();
            OutputStream out = new FileOutputStream(new File(target.getPath()));
            bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
            out.close();
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

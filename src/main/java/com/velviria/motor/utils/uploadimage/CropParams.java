/*
 * Holds the mutable settings for an image crop-and-compress request, filled with defaults by the
 * constructor. The defaults are a 1:1 aspect, 300x300 output, and JPEG at quality 90 with a
 * 640x854 compress size. Compression and rotation correction start off. Callers change the public
 * fields directly after construction. The uri comes from CropHelper.generateUri when the object is
 * built and can be replaced later through refreshUri.
 */
package com.velviria.motor.utils.uploadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {
    public static final String CROP_TYPE = "image/*";
    /**
     * Enum toString gives the constant name, so this holds "JPEG".
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;

    public static final int DEFAULT_ASPECT = 1;
    public static final int DEFAULT_OUTPUT = 300;

    public Uri uri;
    public Context context;
    public String type;
    public String outputFormat;
    public String crop;
    public boolean scale;
    public boolean noFaceDetection;
    public boolean returnData;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public boolean compress;
    public boolean rotateToCorrectDirection;

    public int compressQuality;
    public int compressWidth;
    public int compressHeight;

    public int aspectX;
    public int aspectY;

    public int outputX;
    public int outputY;

    public CropParams(Context context) {
        this.context = context;
        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        // Stored as a string flag rather than a boolean.
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        enable = true;
        rotateToCorrectDirection = false;
        compress = false;

        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;

        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;

        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;

        refreshUri();
    }

    /**
     * Overwrites uri with a new result of CropHelper.generateUri, for reusing the same params.
     */
    public void refreshUri() {
        uri = CropHelper.generateUri();
    }


}

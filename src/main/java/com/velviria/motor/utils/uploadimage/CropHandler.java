package com.velviria.motor.utils.uploadimage;

import android.content.Intent;
import android.net.Uri;

/**
 * Receives the outcome of a camera or gallery pick run through CropHelper.handleResult.
 */
public interface CropHandler {

    /**
     * Gets either params.uri or the picker's own content uri.
     */
    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    /**
     * Starts a follow-up intent (the crop step) for a result that comes back to handleResult.
     */
    void handleIntent(Intent intent, int requestCode);

    /**
     * Returning null makes handleResult report failure.
     */
    CropParams getCropParams();
}

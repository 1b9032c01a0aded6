package com.velviria.motor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version and screen unit helpers.
 */
public class DeviceUtil {

    /**
     * The installed version name, or "" when the package cannot be read.
     */
    public static String GetVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without a version name gives null here; callers get "" instead.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to nearest instead of truncating: 5 dp at density 1.5 is 7.5, giving 8
        // px.
        return (int) (dp * scale + 0.5f);
    }
}

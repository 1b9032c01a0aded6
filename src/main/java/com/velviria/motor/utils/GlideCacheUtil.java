package com.velviria.motor.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the image loader's caches.
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Size of the image disk cache, e.g. "0B", "12.50KB", "3.20MB".
     */
    public String getCacheSize(Context context) {
        return formatSize(getFolderSize(Glide.getPhotoCacheDir(context)));
    }

    /**
     * Clears the disk cache on a background thread (the loader forbids it on the main thread) and
     * the memory cache here, so it must be called on the main thread.
     */
    public void clearImageAllCache(Context context) {
        // The application context keeps the thread from holding an Activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
        // This runs while the disk clear may still be going, so getCacheSize called right after
        // can still show the old size.
        Glide.get(appContext).clearMemory();
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for an unreadable folder, which then counts as 0.
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // The unit stops at TB, e.g. 1536 gives "1.50KB" and 5242880 gives "5.00MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal separator in every device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}

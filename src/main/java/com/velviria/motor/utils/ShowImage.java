package com.velviria.motor.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads a remote image into an ImageView; the given drawable shows while loading and stays when
 * the load fails.
 */
public class ShowImage {

    /**
     * @param skipMemoryCache true keeps the image out of the memory cache
     * @param diskCache       true keeps the downloaded image on disk for the next start
     * @param placeholder     drawable shown while loading and on error
     */
    public static void show(String url, ImageView imageView, boolean skipMemoryCache, boolean diskCache, int placeholder) {
        // With diskCache false, every load that misses the memory cache downloads the image again.
        // With skipMemoryCache true as well, every load downloads.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .skipMemoryCache(skipMemoryCache)
                .diskCacheStrategy(diskCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .into(imageView);
    }
}

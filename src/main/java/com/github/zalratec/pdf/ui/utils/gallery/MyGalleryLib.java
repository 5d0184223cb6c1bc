/*
 * Forwards gallery opening and cache cleanup to GalleryFinal.
 */
package com.github.zalratec.pdf.ui.utils.gallery;

import android.app.Activity;

import cn.finalteam.galleryfinal.GalleryFinal;

/**
 * The app's entry to the gallery picker.
 */
public class MyGalleryLib {
    /**
     * Opens the picker, with multiple choice when isMultiple is true, and hands its result to the
     * callback under requestCode.
     */
    public static void display(Activity activity, boolean isMultiple,
                               GalleryFinal.OnHanlderResultCallback callback, int requestCode) {
        // GalleryFinal takes the request code first and the multiple flag before the callback, so
        // the arguments are reordered here.
        GalleryFinal.openGallery(activity, requestCode, isMultiple, callback);
    }

    public static void cleanCacheFile() {
        // HomeTest expects destroying the home screen to remove files under GalleryFinal/cache.
        GalleryFinal.cleanCacheFile();
    }
}

/*
 * Lists the device's mounted storage roots as StorageBean entries.
 */
package com.github.zalratec.pdf.bean;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;

public class StorageUtils {
    /**
     * The device's mounted storage roots: the primary external storage first, then each removable
     * one, found through the app's folder on it (root/Android/data/package/files).
     */
    public static ArrayList<StorageBean> getStorageData(Context context) {
        ArrayList<StorageBean> storages = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storages.add(new StorageBean(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        // Starts at 1 because entry 0 is the primary storage's app folder, already added above;
        // null entries stand for storage that is currently unavailable.
        for (int i = 1; i < appDirs.length; i++) {
            File appDir = appDirs[i];
            if (appDir != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(appDir))) {
                String path = appDir.getAbsolutePath();
                // Cuts the app folder back to its storage root:
                // /storage/sdcard1/Android/data/pkg/files gives /storage/sdcard1. When the marker
                // is missing, or sits at index 0, the whole path is kept.
                int android = path.indexOf("/Android/data/");
                storages.add(new StorageBean(android > 0 ? path.substring(0, android) : path));
            }
        }
        return storages;
    }
}

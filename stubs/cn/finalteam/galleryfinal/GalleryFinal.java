/*
 * Lists every image path that MediaStore returns and shows the file names in a plain dialog
 * instead of the library's own picker screen: in single mode a tap reports that image at once, in
 * multiple mode OK reports the ticked ones, no images gives onHanlderFailure, and Cancel calls
 * neither callback.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Stand-in for the GalleryFinal picker: lists the device's images (MediaStore.Images) in a plain
 * dialog, one or many to choose, and hands the chosen paths to the callback. Its editing and
 * camera screens, which fill the cache folder, are not rebuilt.
 */
public class GalleryFinal {
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallery(Activity activity, final int requestCode, boolean multiple,
                                   final OnHanlderResultCallback callback) {
        final List<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        if (paths.isEmpty()) {
            callback.onHanlderFailure(requestCode, "No images on the device");
            return;
        }
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        final boolean[] checked = new boolean[names.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (multiple) {
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checked[which] = true;
                    callback.onHanlderSuccess(requestCode, chosen(paths, checked));
                }
            });
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onHanlderSuccess(requestCode, chosen(paths, checked));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }

    private static List<PhotoInfo> chosen(List<String> paths, boolean[] checked) {
        List<PhotoInfo> result = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) result.add(new PhotoInfo(paths.get(i)));
        }
        return result;
    }

    /** Deletes the files in the picker's cache folder, GalleryFinal/cache in storage. */
    public static void cleanCacheFile() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "GalleryFinal/cache").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

package com.c.crossapps;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.appcheck.utils.PackageChecker;

/**
 * Stand-in for the promotion library's helper: the installed check is real, and the promotion is
 * a plain dialog naming the promoted package.
 */
public class Promotion {
    public static boolean isInstalled(String packageName, PackageManager packageManager) {
        return PackageChecker.isInstalled(packageName, packageManager);
    }

    public static void show(Activity activity, String packageName, int frequency) {
        new AlertDialog.Builder(activity)
                .setTitle("Promotion (stand-in)")
                .setMessage("Try " + packageName)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

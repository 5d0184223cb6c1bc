package com.appcheck.utils;

import android.content.pm.PackageManager;

/**
 * Replacement for the package checking library: asks the PackageManager.
 */
public class PackageChecker {
    public static boolean isInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Holds the preferences file opened by init; it stays null until then, and each later init
 * replaces it.
 */
package com.github.zalratec.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, opened once with the application context.
 */
public class SharedPrefsInitializer {
    private static SharedPreferences preferences;

    public static void init(Context context, String name, int mode) {
        preferences = context.getApplicationContext().getSharedPreferences(name, mode);
    }
}

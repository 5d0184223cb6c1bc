/*
 * Eager singleton that stores the application context of whatever context init receives; the field
 * stays null until init has run.
 */
package com.github.zalratec.app.model.data;

import android.content.Context;

/**
 * The app's shared data holder, set up once with the application context.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();
    private Context context;

    public static DataManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

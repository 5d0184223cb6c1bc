package com.a.a;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;

/**
 * Replacement for the shortened rate-this-app dialog: hands on to android-rate's AppRate.
 */
public class a {
    private final AppRate appRate;

    private a(AppRate appRate) {
        this.appRate = appRate;
    }

    public static a a(Context context) {
        return new a(AppRate.with(context));
    }

    /** Days after install before the dialog may show. */
    public a b(int days) {
        appRate.setInstallDays(days);
        return this;
    }

    /** Launches before the dialog may show. */
    public a a(int times) {
        appRate.setLaunchTimes(times);
        return this;
    }

    /** Days before the dialog shows again after "later". */
    public a c(int days) {
        appRate.setRemindInterval(days);
        return this;
    }

    public a f(boolean showLaterButton) {
        appRate.setShowLaterButton(showLaterButton);
        return this;
    }

    public a a(g listener) {
        appRate.setOnClickButtonListener(listener);
        return this;
    }

    /** Counts this launch. */
    public void c() {
        appRate.monitor();
    }

    /** Shows the dialog when its conditions are met, and says whether it did. */
    public static boolean a(Activity activity) {
        return AppRate.showRateDialogIfMeetsConditions(activity);
    }
}

/*
 * Builds the intents behind sharing, feedback and the store links, and starts each one through the
 * given context; the share and feedback intents go through a chooser.
 */
package com.github.zalratec.pdf.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.farshghshapps.reader.pdf.viewer.R;
import com.google.android.gms.ads.AdView;

public class AppUtil {
    /**
     * Prefix of the store's web page for an app; the package name is appended to it.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=";

    /**
     * Puts an ad banner into the slot.
     */
    public static void initAd(Context context, FrameLayout admod) {
        // Each call adds one more child to the slot.
        admod.addView(new AdView(context));
    }

    public static void shareFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type limits the chooser to apps that accept PDF streams.
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the store web address for this app's own package.
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app)));
    }

    /**
     * Opens an email to the given address, with the package name in its subject.
     */
    public static void showFeedbackDialog(Context context, String packageName, String email) {
        // ACTION_SENDTO with a mailto URI keeps the chooser to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback) + ": " + packageName);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback)));
    }

    /**
     * Opens the app's store page: the store app first, else the web page.
     */
    public static void rateApp(Context context) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the market
            // scheme, and that exception is what triggers the web-page branch.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName())));
        }
    }
}

package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner: a plain view that says what it stands in for.
 */
public class AdView extends TextView {
    /**
     * Shows fixed text at once; AdMob's AdView stays blank until an ad is loaded.
     */
    public AdView(Context context) {
        super(context);
        setText("Ad banner (stand-in)");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setPadding(0, 24, 0, 24);
    }
}

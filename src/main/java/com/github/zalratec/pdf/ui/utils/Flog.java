/*
 * Wraps android.util.Log's debug, info, error and verbose calls behind one static switch, so each
 * call does nothing unless show is true. The one-argument forms log under the fixed TAG.
 */
package com.github.zalratec.pdf.ui.utils;

import android.util.Log;

public class Flog{
    /**
     * Nothing in the shown code sets this, so it stays false and nothing reaches Logcat; setting
     * it to true turns on all eight methods at once.
     */
    private static boolean show = false;
    private static String TAG = "PhotoGallery";

    public static void d(String tag, String msg){
        if(show){
            Log.d(tag, msg);
        }
    }

    public static void d(String msg){
        if(show){
            Log.d(TAG, msg);
        }
    }

    public static void i(String tag, String msg){
        if(show){
            Log.i(tag, msg);
        }
    }

    public static void i(String msg){
        if(show){
            Log.i(TAG, msg);
        }
    }

    public static void e(String tag, String msg){
        if(show){
            Log.e(tag, msg);
        }
    }

    public static void e(String msg){
        if(show){
            Log.e(TAG, msg);
        }
    }

    public static void v(String tag, String msg){
        if(show){

            Log.v(tag, msg);
        }
    }

    public static void v(String msg){
        if(show){

            Log.v(TAG, msg);
        }
    }
}

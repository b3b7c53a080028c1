package com.qsfan.qsfutils.utils;

import android.util.Log;

/**
 * Stand-in for the qsfutils library's LogUtils, which no registry serves: the two calls the app
 * makes, written to android.util.Log.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

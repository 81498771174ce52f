/*
 * Writes debug, info and error lines to Logcat, all under one tag separate from FcmLog's.
 */
package com.fenvabex.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "WJUtilsAndroid";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }

    public static void I(String msg) {
        Log.i(TAG, msg);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }
}

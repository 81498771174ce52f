/*
 * Writes debug and error lines to Logcat under one fixed tag.
 */
package com.fenvabex.fcm.utils

import android.util.Log

object FcmLog {
    private const val TAG = "WJUtilsFcm"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}

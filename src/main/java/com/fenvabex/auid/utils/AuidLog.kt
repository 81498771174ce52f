/*
 * Writes debug messages to the platform log under one fixed tag.
 */
package com.fenvabex.auid.utils

import android.util.Log

object AuidLog {
    private const val TAG = "WJUtilsAuid"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}

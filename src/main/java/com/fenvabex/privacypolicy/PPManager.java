/*
 * Stores the privacy-policy answer as an int in a private preferences file opened through
 * ModuleProvider's Application, so both methods need ModuleProvider.init to have run first.
 */
package com.fenvabex.privacypolicy;

import android.content.Context;

import com.fenvabex.modules.ModuleProvider;

/**
 * The player's answer to the privacy policy: 1 agreed, 0 until an answer is recorded.
 */
public final class PPManager {
    private static final String SP_NAME = "privacy_policy";
    private static final String KEY_STATUS = "status";

    public static int getStatus() {
        return ModuleProvider.get().getApplication()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_STATUS, 0);
    }

    /**
     * apply saves in the background; a getStatus right after already sees the new value.
     */
    public static void setStatus(int status) {
        ModuleProvider.get().getApplication()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_STATUS, status).apply();
    }
}

/*
 * Joins six Build fields and the ANDROID_ID, read through ModuleProvider's Application, into one
 * "|"-separated string, brand first and ID last; the same device gives the same string while those
 * values stay unchanged.
 */
package com.fenvabex.utils;

import android.os.Build;
import android.provider.Settings;

import com.fenvabex.modules.ModuleProvider;

public final class DeviceUtils {
    /**
     * The device's hardware and system identifiers in one string; FcmUtils.generateUserId hashes it.
     */
    public static String getDeviceIdentifiers() {
        String androidId = Settings.Secure.getString(
                ModuleProvider.get().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE
                + "|" + Build.BOARD + "|" + Build.HARDWARE + "|" + androidId;
    }
}

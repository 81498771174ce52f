package com.appsflyer.lvl;

import android.content.Context;

/**
 * Stand-in for AppsFlyer's optional licence-check library, which no app of this SDK ships.
 * af-android-sdk refers to it from a class that every logEvent loads: a device verifies that class
 * lazily, while the JVM under Robolectric refuses to load it when this library is missing. The check
 * always fails, as on a device without the library, and AppsFlyer goes on without it.
 */
public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        throw new NoClassDefFoundError("com/appsflyer/lvl/AppsFlyerLVL");
    }
}

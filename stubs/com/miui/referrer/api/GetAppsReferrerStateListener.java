package com.miui.referrer.api;

/**
 * Stand-in for the one interface of Xiaomi's GetApps referrer library that AppsFlyer's init needs
 * loaded; Maven Central serves no copy of that library, and the app does not ship it. As with
 * Google Play's (see InstallReferrerStateListener), the JVM refuses AppsFlyer's listener class
 * without it. The library's client is left out, so AppsFlyer finds no GetApps referrer and goes on
 * without it, as on a device without the library.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

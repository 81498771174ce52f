package com.android.installreferrer.api;

/**
 * Stand-in for the one interface of Google Play's Install Referrer library that AppsFlyer's init
 * needs loaded; Maven Central serves no copy of that library, and the app does not ship it. A device
 * verifies AppsFlyer's listener class lazily, while the JVM under Robolectric refuses to load it
 * without this interface. The library's client is left out, so AppsFlyer finds no install referrer
 * and goes on without it, as on a device without the library.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}

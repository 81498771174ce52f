package com.appsflyer;

/**
 * Stand-in for the one AppsFlyer enum that no served af-android-sdk holds; the rest of AppsFlyer is
 * the real package. Its names become the "af_adrev_ad_type" value of the revenue event.
 */
public enum AppsFlyerAdNetworkEventType {
    REWARDED, INTERSTITIAL
}

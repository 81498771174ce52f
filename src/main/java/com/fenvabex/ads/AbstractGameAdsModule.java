/*
 * Turns integer messages from the native game into ad calls. Messages that need no answer go
 * through onReceiveCppMessage, and questions go through onReceiveCppMessageAndReturn, which
 * returns a string. A concrete module supplies the readiness, show and banner calls for one ad
 * network. An interstitial request first offers the slot to showPromoteInterstitial, while
 * feed-list ads and all lifecycle hooks do nothing by default. Message codes outside each switch
 * are ignored, or answered with null.
 */
package com.fenvabex.ads;

import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.modules.IModule;

/**
 * An ads module: maps the game's ad messages to the ad calls that a concrete module implements.
 * Every lifecycle call does nothing unless overridden.
 */
public abstract class AbstractGameAdsModule implements IModule {
    /** The game's ad messages; data is the interstitial type or the ad's position. */
    public static final int MSG_SHOW_INTERSTITIAL = 101;
    public static final int MSG_SHOW_REWARDED_AD = 102;
    public static final int MSG_SHOW_BANNER = 103;
    public static final int MSG_HIDE_BANNER = 104;
    public static final int MSG_SHOW_FEED_LIST_AD = 105;
    public static final int MSG_HIDE_FEED_LIST_AD = 106;
    /** Questions that answer "true" or "false", and the banner's size "{w,h}". */
    public static final int MSG_IS_INTERSTITIAL_READY = 107;
    public static final int MSG_IS_REWARDED_AD_READY = 108;
    public static final int MSG_BANNER_IS_SHOWN = 109;
    public static final int MSG_GET_BANNER_SIZE = 110;

    @Override
    public void onReceiveCppMessage(int what, String data) {
        switch (what) {
            case MSG_SHOW_INTERSTITIAL:
                // data must hold a decimal integer, with surrounding spaces allowed: " 3 " gives
                // type 3. A null or non-numeric string throws out of this method.
                showInterstitial(Integer.parseInt(data.trim()));
                break;
            case MSG_SHOW_REWARDED_AD:
                showRewardedAd();
                break;
            case MSG_SHOW_BANNER:
                // The position string is passed on as is, without any parsing here.
                showBanner(data);
                break;
            case MSG_HIDE_BANNER:
                hideBanner();
                break;
            case MSG_SHOW_FEED_LIST_AD:
                showFeedListAd(data);
                break;
            case MSG_HIDE_FEED_LIST_AD:
                hideFeedListAd();
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int what, String data) {
        switch (what) {
            case MSG_IS_INTERSTITIAL_READY:
                // Booleans come back as the literal strings "true" or "false" from String.valueOf.
                return String.valueOf(isInterstitialReady());
            case MSG_IS_REWARDED_AD_READY:
                return String.valueOf(isRewardedAdReady());
            case MSG_BANNER_IS_SHOWN:
                return String.valueOf(bannerIsShown());
            case MSG_GET_BANNER_SIZE:
                // The string is returned unchanged, so its format is whatever the subclass builds.
                return getBannerSize();
            default:
                // Unknown codes answer null, which the caller must tell apart from a "false"
                // answer.
                return null;
        }
    }

    /**
     * The promote ad when it takes this slot, otherwise the monetized one when ready.
     */
    protected void showInterstitial(int interType) {
        // A promote ad that takes the slot ends the call, so it is never followed by a monetized
        // ad for the same request.
        if (showPromoteInterstitial(interType)) {
            return;
        }
        // With no promote ad and nothing loaded, the request is dropped, not queued: if
        // showPromoteInterstitial is false and isInterstitialReady is false, nothing shows.
        if (isInterstitialReady()) {
            showMonetizeInterstitial(interType);
        }
    }

    protected abstract boolean isInterstitialReady();

    protected abstract void showMonetizeInterstitial(int interType);

    /**
     * @return true when the promote ad was shown
     */
    protected boolean showPromoteInterstitial(int interType) {
        // By default nothing is promoted, so every request goes down the monetized path.
        return false;
    }

    protected abstract boolean isRewardedAdReady();

    protected abstract void showRewardedAd();

    protected abstract void showBanner(String position);

    protected abstract void hideBanner();

    protected abstract boolean bannerIsShown();

    protected abstract String getBannerSize();

    /**
     * Does nothing unless overridden, so feed-list messages are ignored by modules that have no
     * feed ads.
     */
    protected void showFeedListAd(String position) {
    }

    protected void hideFeedListAd() {
    }

    /**
     * The lifecycle hooks below are empty, so subclasses override only the ones they need.
     */
    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}

/*
 * Keeps at most one loaded CSJ full-screen video for one slot id and shows it as an interstitial.
 * isLoading and mAd together gate doCacheCheck, so a load starts only when nothing is held or in
 * flight. A failed load schedules doCacheCheck after RELOAD_DELAY_MS rather than loading again
 * directly. Each show takes the ad out first, and the close callback starts the next load.
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * Interstitial over the CSJ full-screen video ad. It loads at construction, again after each show,
 * and again a while after a failed load. Show, click and close reach the game as 119, 122 and 120
 * with "1"; the revenue goes through CSJEventUtils.
 */
public class ChuanSJInteraction implements IGameInterstitial {
    /**
     * 30 s, also used by the other CSJ classes in this package for their load retries.
     */
    static final long RELOAD_DELAY_MS = 30_000L;
    static final int AD_FORMAT_INTERSTITIAL = 2;

    protected final Activity mActivity;
    private final String mCodeId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TTFullScreenVideoAd mAd;
    private boolean isLoading;
    private CDCalculator mCdCalculator;

    public ChuanSJInteraction(Activity activity, String codeId) {
        mActivity = activity;
        mCodeId = codeId;
        loadAd();
    }

    private void loadAd() {
        // Set before the request, so doCacheCheck calls made while it is in flight start nothing.
        isLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setOrientation(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        TTAdSdk.getAdManager().createAdNative(mActivity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.E("CSJ inter load failed " + code + " > " + message);
                isLoading = false;
                // Retries through doCacheCheck, so if a load has started or succeeded by then, the
                // retry does nothing.
                mHandler.postDelayed(() -> doCacheCheck(), RELOAD_DELAY_MS);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                isLoading = false;
                mAd = ad;
            }
        });
    }

    @Override
    public void showInterstitial() {
        final TTFullScreenVideoAd ad = mAd;
        if (ad == null) {
            // Asking to show with nothing loaded only starts a load; the show request itself is
            // not kept for later.
            doCacheCheck();
            return;
        }
        // Cleared before showing, so isInterstitialReady is false and a second call cannot show
        // the same ad.
        mAd = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (mCdCalculator != null) {
                    // The show is counted when the ad appears, not when it is requested.
                    mCdCalculator.recordShow();
                }
                WJUtils.sendMessageToCppOnlyUnity(119, "1");
                CSJEventUtils.sendEvent(mActivity, ad.getShowEcpm(), AD_FORMAT_INTERSTITIAL);
            }

            @Override
            public void onAdVideoBarClick() {
                WJUtils.sendMessageToCppOnlyUnity(122, "1");
            }

            @Override
            public void onAdClose() {
                WJUtils.sendMessageToCppOnlyUnity(120, "1");
                // Loads the next ad at close rather than at show, so nothing is loaded while one
                // is on screen.
                loadAd();
            }
        });
        ad.showFullScreenVideoAd(mActivity);
    }

    @Override
    public void destroyInterstitial() {
        // Drops any retry still pending from onError, then forgets the loaded ad.
        mHandler.removeCallbacksAndMessages(null);
        mAd = null;
    }

    @Override
    public boolean isInterstitialReady() {
        return mAd != null;
    }

    @Override
    public void doCacheCheck() {
        if (mAd == null && !isLoading) {
            loadAd();
        }
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        mCdCalculator = cdCalculator;
    }
}

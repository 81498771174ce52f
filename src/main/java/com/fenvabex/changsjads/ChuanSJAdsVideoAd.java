/*
 * Keeps at most one loaded CSJ rewarded video for one slot id. It loads that video at construction
 * and again after each close, and a failed load retries every RELOAD_DELAY_MS until one succeeds.
 * showRewardedAd takes the loaded ad out before showing it, so isRewardedAdReady stays false for
 * the whole show. The reward result and the shown ad's eCPM are passed on from the ad's callbacks.
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * Rewarded video over the CSJ SDK. The reward reaches the game as message 121 ("1" rewarded,
 * "0" not); the revenue goes through CSJEventUtils with format 3.
 */
public class ChuanSJAdsVideoAd {
    public static final int MSG_REWARD = 121;
    static final int AD_FORMAT_REWARDED = 3;

    private final Activity mActivity;
    private final String mCodeId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TTRewardVideoAd mAd;

    public ChuanSJAdsVideoAd(Activity activity, String codeId) {
        mActivity = activity;
        mCodeId = codeId;
        loadAd();
    }

    private void loadAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setOrientation(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        TTAdSdk.getAdManager().createAdNative(mActivity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.E("CSJ rewarded load failed " + code + " > " + message);
                // Retries 30 s later on the main thread. There is no loading flag here, so each
                // failure schedules its own retry.
                mHandler.postDelayed(() -> loadAd(), ChuanSJInteraction.RELOAD_DELAY_MS);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Stored for the next showRewardedAd call; a later load overwrites it.
                mAd = ad;
            }
        });
    }

    public boolean isRewardedAdReady() {
        return mAd != null;
    }

    public void showRewardedAd() {
        final TTRewardVideoAd ad = mAd;
        if (ad == null) {
            // With nothing loaded, this returns silently and starts no load, so mAd is refilled
            // only by a pending load or retry.
            return;
        }
        // Cleared before showing, so a second call during the show does nothing.
        mAd = null;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                CSJEventUtils.sendEvent(mActivity, ad.getShowEcpm(), AD_FORMAT_REWARDED);
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // Sends "1" for a valid reward and "0" otherwise, so the game must handle both
                // values.
                WJUtils.sendMessageToCpp(MSG_REWARD, isRewardValid ? "1" : "0");
            }

            @Override
            public void onAdClose() {
                // The next ad is loaded only after the close, so no ad is ready while one is on
                // screen.
                loadAd();
            }
        });
        ad.showRewardVideoAd(mActivity);
    }
}

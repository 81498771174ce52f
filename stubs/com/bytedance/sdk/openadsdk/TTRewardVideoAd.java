/*
 * A show always grants a valid reward at once, where the CSJ SDK rewards only after the video
 * plays.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

/** Stand-in for the CSJ ad SDK's rewarded video ad (see TTAdNative): a show plays it through and rewards. */
public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onAdClose();
    }

    private final String price;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String price) {
        this.price = price;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        listener.onAdShow();
        listener.onRewardArrived(true, 0, new Bundle());
        listener.onAdClose();
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo(price);
    }
}

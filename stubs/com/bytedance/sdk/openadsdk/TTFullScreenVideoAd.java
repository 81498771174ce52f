/*
 * A show calls onAdShow and then onAdClose at once, where the CSJ SDK first plays the video.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

/** Stand-in for the CSJ ad SDK's full-screen video ad (see TTAdNative): a show plays it through. */
public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }

    private final String price;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String price) {
        this.price = price;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        listener.onAdShow();
        listener.onAdClose();
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo(price);
    }
}

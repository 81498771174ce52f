/*
 * Reports the show as soon as a listener is set, not when the ad appears as in the CSJ SDK.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Stand-in for the CSJ ad SDK's splash ad (see TTAdNative): a plain view. */
public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final View view;

    CSJSplashAd(View view) {
        this.view = view;
    }

    public View getSplashView() {
        return view;
    }

    public void hideSkipButton() {
    }

    public void setSplashAdListener(SplashAdListener listener) {
        view.setOnClickListener(v -> listener.onSplashAdClick(this));
        listener.onSplashAdShow(this);
    }
}

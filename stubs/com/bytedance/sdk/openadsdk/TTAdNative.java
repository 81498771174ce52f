/*
 * Loads never reach an ad service: each gives a local view or video at once, and the splash
 * timeout goes unused, unlike the CSJ SDK, which fetches ads from its service within that timeout.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the CSJ ad SDK's ad loader (see TTAdSdk). Loads finish on the main looper: they
 * fail when the SDK was not started or the device has no network, and otherwise give a plain ad.
 */
public class TTAdNative {
    public static final int ERROR_NOT_STARTED = 4000;
    public static final int ERROR_NO_NETWORK = 4001;

    /** The stand-in's prices (eCPM, fen per thousand shows) by kind of ad. */
    static final String PRICE_FULL_SCREEN = "1500";
    /**
     * Prices are fixed per kind of ad, while the CSJ SDK's getShowEcpm reports the price of the ad
     * actually shown.
     */
    static final String PRICE_REWARD = "3000";

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        load((code, message) -> listener.onSplashLoadFail(new CSJAdError(code, message)), () -> {
            CSJSplashAd ad = new CSJSplashAd(plainView("Splash " + slot.codeId, Color.rgb(0x2E, 0x7D, 0x32)));
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(listener::onError, () -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(PRICE_FULL_SCREEN)));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(listener::onError, () -> listener.onRewardVideoAdLoad(new TTRewardVideoAd(PRICE_REWARD)));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "Banner ", Color.rgb(0xEF, 0x6C, 0x00));
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "Feed ", Color.rgb(0x6A, 0x1B, 0x9A));
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, String label, int color) {
        load(listener::onError, () -> {
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = plainView(label + slot.codeId, color);
            view.setMinimumWidth((int) (slot.expressWidthDp * density + 0.5f));
            view.setMinimumHeight((int) (slot.expressHeightDp * density + 0.5f));
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(view)));
        });
    }

    private void load(ErrorListener error, Runnable success) {
        handler.post(() -> {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!TTAdSdk.isSdkReady()) {
                error.onError(ERROR_NOT_STARTED, "sdk not started");
            } else if (manager.getActiveNetwork() == null) {
                error.onError(ERROR_NO_NETWORK, "no network");
            } else {
                success.run();
            }
        });
    }

    private TextView plainView(String text, int color) {
        TextView view = new TextView(context);
        view.setText("AD · " + text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}

/*
 * Loads CSJ express ads for one slot id into a container added over the activity's content, which
 * stays hidden until shown. The container holds at most one ad view. Each completed load destroys
 * the previous ad and keeps the first ad of the new list. isShown links showing and loading:
 * onExpressAdLoaded puts the current ad's view on screen only while isShown is true, so a load
 * that finishes while hidden just waits in mAd. Subclasses change the request through requestAd
 * and react through onExpressAdLoaded and onExpressAdClicked.
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenvabex.utils.LogUtils;

import java.util.List;

/**
 * Feed ad over the CSJ express ad, shown in a container at the top or the bottom of the activity.
 */
public class ChuanSJNativeExpressAd {
    protected final Activity mActivity;
    private final String mCodeId;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected final FrameLayout mContainer;
    protected TTNativeExpressAd mAd;
    protected boolean isLoading;
    protected boolean isShown;

    public ChuanSJNativeExpressAd(Activity activity, String codeId) {
        mActivity = activity;
        mCodeId = codeId;
        mContainer = new FrameLayout(activity);
        mContainer.setVisibility(View.GONE);
        // Wrap-content size with bottom-center gravity; showFeedListAd later rewrites only the
        // vertical part of the gravity.
        activity.addContentView(mContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        loadAd();
    }

    protected void requestAd(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadNativeExpressAd(adSlot, listener);
    }

    protected void loadAd() {
        // Stops showFeedListAd from starting a second load while this one is pending.
        isLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setExpressViewAcceptedSize(320, 50)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        requestAd(TTAdSdk.getAdManager().createAdNative(mActivity), adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.E("CSJ express load failed " + code + " > " + message);
                isLoading = false;
                // Retries after 30 s by calling loadAd directly, so retries repeat until a load
                // succeeds or destroyFeedListAd clears the handler.
                mHandler.postDelayed(() -> loadAd(), ChuanSJInteraction.RELOAD_DELAY_MS);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                isLoading = false;
                if (mAd != null) {
                    // The old ad is destroyed before it is replaced, and when shown, its view is
                    // swapped out right after by onExpressAdLoaded.
                    mAd.destroy();
                }
                // Only the first ad of the list is kept.
                mAd = ads.get(0);
                mAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        onExpressAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }
                });
                onExpressAdLoaded();
            }
        });
    }

    protected void onExpressAdLoaded() {
        if (isShown) {
            mContainer.removeAllViews();
            mContainer.addView(mAd.getExpressAdView());
        }
    }

    protected void onExpressAdClicked() {
    }

    /**
     * @param position "top", otherwise the bottom
     */
    public void showFeedListAd(String position) {
        if (mAd == null) {
            if (!isLoading) {
                loadAd();
            }
            // With no ad yet, isShown stays false, so the load started here does not display
            // itself; a later call shows it.
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        // "top" in any letter case puts the ad at the top, and anything else, null included, at
        // the bottom; it always stays centered horizontally.
        lp.gravity = ("top".equalsIgnoreCase(position) ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        mContainer.setLayoutParams(lp);
        // Set before onExpressAdLoaded, which adds the ad view only while isShown is true.
        isShown = true;
        onExpressAdLoaded();
        // The container becomes visible only after the ad view has been placed in it.
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hideFeedListAd() {
        isShown = false;
        mContainer.setVisibility(View.GONE);
    }

    public void destroyFeedListAd() {
        // Cancels the pending retries and refreshes posted on this handler before the ad is
        // destroyed, so none of them runs afterward.
        mHandler.removeCallbacksAndMessages(null);
        hideFeedListAd();
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        // Detaches the container from the layout, so the activity no longer holds it.
        if (mContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
    }
}

/*
 * Reuses the feed-ad container and loading from ChuanSJNativeExpressAd but requests banner express
 * ads, and adds refresh and counting whenever an ad is put on screen. onExpressAdLoaded runs both
 * when showBanner displays the held ad and when a refresh load completes. Each of those counts one
 * exposure, stamps the exposure time, and records a show in the CD calculator if one is set.
 * hideBanner stops the refresh chain.
 */
package com.fenvabex.changsjads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameBanner;
import com.fenvabex.utils.AdsEventRecord;

/**
 * Banner over the CSJ express banner. While shown it loads a new banner every refresh interval (and
 * on a click when click refresh is on); each banner put on screen is recorded as a "banner"
 * exposure.
 */
public class ChuanSJBanner extends ChuanSJNativeExpressAd implements IGameBanner {
    private static final String AD_TYPE = "banner";

    private final long mRefreshMillis;
    private boolean isEnableBannerClickRefresh;
    private CDCalculator mCdCalculator;
    private final Runnable mRefresh = () -> loadAd();

    public ChuanSJBanner(Activity activity, String codeId, long refreshSeconds) {
        super(activity, codeId);
        // Converts seconds to milliseconds: 30 gives 30000, and 0 or less means no timed refresh.
        mRefreshMillis = refreshSeconds * 1000;
    }

    public void setIsEnableBannerClickRefresh(boolean enable) {
        isEnableBannerClickRefresh = enable;
    }

    @Override
    protected void requestAd(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadBannerExpressAd(adSlot, listener);
    }

    @Override
    protected void onExpressAdLoaded() {
        super.onExpressAdLoaded();
        if (isShown) {
            AdsEventRecord.get().recordAdExposureCount(AD_TYPE);
            AdsEventRecord.get().recordAdLastExposureTime(AD_TYPE);
            if (mCdCalculator != null) {
                mCdCalculator.recordShow();
            }
            // Dropping any pending refresh first keeps a single timer, even when a click or
            // showBanner causes an extra load or display.
            mHandler.removeCallbacks(mRefresh);
            if (mRefreshMillis > 0) {
                mHandler.postDelayed(mRefresh, mRefreshMillis);
            }
        }
    }

    @Override
    protected void onExpressAdClicked() {
        if (isEnableBannerClickRefresh && isShown) {
            // This happens only while the banner is shown, and the new ad replaces the clicked one
            // when its load completes.
            loadAd();
        }
    }

    @Override
    public void showBanner(String position) {
        showFeedListAd(position);
    }

    @Override
    public void hideBanner() {
        mHandler.removeCallbacks(mRefresh);
        hideFeedListAd();
    }

    @Override
    public void destroyBanner() {
        destroyFeedListAd();
    }

    @Override
    public boolean isBannerShown() {
        return isShown;
    }

    @Override
    public boolean isBannerReady() {
        return mAd != null;
    }

    @Override
    public String getBannerSize() {
        // The pixel size of the container, which is 0 by 0 before its first layout.
        return "{" + mContainer.getWidth() + "," + mContainer.getHeight() + "}";
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        mCdCalculator = cdCalculator;
    }
}

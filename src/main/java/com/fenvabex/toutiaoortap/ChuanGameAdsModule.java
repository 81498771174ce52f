/*
 * Wires one game's ad placements to concrete ad wrappers. It installs default banner, interstitial
 * and rewarded rules in AdManager and reads back the values it needs. When the activity is created
 * it builds the banner, video interstitial, rewarded, feed and promotional ads. The base module's
 * show and hide hooks are overridden to delegate to these wrappers, and AdsEventRecord supplies
 * the interstitial exposure count behind the promo turn and the last banner time behind the banner
 * cooldown. It also connects to the test server, which can open a dialog listing the configured ad
 * ids, and relays promo ad events to the native side in Unity builds.
 */
package com.fenvabex.toutiaoortap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenvabex.ads.AbstractGameAdsModule;
import com.fenvabex.ads.InterstitialMultipleAd;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;
import com.fenvabex.ads.manager.InterstitialRulesBean;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.changsjads.ChanSJID;
import com.fenvabex.changsjads.ChuanSJAdsVideoAd;
import com.fenvabex.changsjads.ChuanSJBanner;
import com.fenvabex.changsjads.ChuanSJInteraction;
import com.fenvabex.changsjads.ChuanSJInteractionAsVideo;
import com.fenvabex.changsjads.ChuanSJNativeExpressAd;
import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.libgametest.ServiceConnectionListener;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.fcm.utils.NetworkUtils;

import wj.utils.WJUtils;

/**
 * @Des 多个Ads模块
 */

public class ChuanGameAdsModule extends AbstractGameAdsModule implements IPromoteAdListener, ServiceConnectionListener {

    /**
     * Taken from ModuleProvider in the constructor, so it is available before any activity exists,
     * for example in the network check of isRewardedAdReady and the toast in showRewardedAd.
     */
    private Application application;
    /**
     * Set in onActivityCreate; every ad wrapper, the test-server connection and the id dialog are
     * built with it.
     */
    private Activity mActivity;

    private ChuanSJBanner mBanner;
    private ChuanSJInteraction mVideoInter;
    private ChuanSJInteractionAsVideo mInteractionAsRewarded;
    /**
     * Multi-source interstitial container; only mVideoInter is registered in it, under SDK_VIDEO,
     * and here it is used just for destruction.
     */
    private InterstitialMultipleAd mInter;
    private ChuanSJAdsVideoAd mRewarded;
    private ChuanSJNativeExpressAd mFeedList;

    /**
     * Promotional interstitial, shown on every promoAdShowTime-th interstitial by
     * showPromoteInterstitial.
     */
    private PromoteInterstitialAd promoInter;
    private boolean interLastStatus;
    private long interLastTime;
    private boolean videoLastStatus;
    private long videoLastTime;
    private static final long CALL_INTERREADY_LIMIT_TIME = 2000L;

    /**
     * These five values are copied from AdManager's rules in getAdsStates, so they hold the rules
     * as they were at activity creation and do not follow later changes.
     */
    private boolean isEnableBannerClickRefresh;
    private long bannerRefreshTime;
    private int promoAdShowTime;
    /**
     * Banner cooldown in seconds; showBanner multiplies it by 1000 to compare it with millisecond
     * timestamps.
     */
    private long bannerShowTime;
    private boolean isEnableRewardImmediately;

    public ChuanGameAdsModule() {
        application = ModuleProvider.get().getApplication();
    }

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();

        // SDK初始化
        initAdsSdk();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();

        // Fetched first because the test server and every ad wrapper below are constructed from
        // this activity.
        mActivity = ModuleProvider.get().getActivity();
        // Must run before the banner is built, since it fills bannerRefreshTime and
        // isEnableBannerClickRefresh, which the ChuanSJBanner constructor and setter read.
        getAdsStates();

        // If the server is already connected, onConnected is called directly instead of connecting
        // again, so the flag log and the optional id dialog still happen.
        if (!FenvabexGameTestServer.isConnected()) {
            FenvabexGameTestServer.connect(mActivity, this);
        } else {
            onConnected();
        }

        mBanner = new ChuanSJBanner(mActivity, ChanSJID.BANNER_ID, bannerRefreshTime);
        mBanner.setIsEnableBannerClickRefresh(isEnableBannerClickRefresh);

        mInter = new InterstitialMultipleAd();
        mVideoInter = new ChuanSJInteraction(mActivity, ChanSJID.INTER_ID);
        mInter.addAdElement(InterstitialMultipleAd.SDK_VIDEO, mVideoInter);

        mRewarded = new ChuanSJAdsVideoAd(mActivity, ChanSJID.VIDEO_ID);
        mInteractionAsRewarded = new ChuanSJInteractionAsVideo(mActivity, ChanSJID.INTER_AS_VIDEO_ID);
        mFeedList = new ChuanSJNativeExpressAd(mActivity, ChanSJID.FEED_ADS);

        // The promo ad starts loading at creation, so it can already be loaded when
        // showPromoteInterstitial reaches its first turn.
        promoInter = new PromoteInterstitialAd(mActivity);
        promoInter.loadAd();
        promoInter.setPromoteAdListener(this);
    }

    //初始化广告配置
    private void getAdsStates() {
        // Defaults are registered with AdManager first and then read back through its getters, so
        // the cached fields take whatever AdManager's getters return, not these literals directly.
        BannerRulesBean bannerRulesBean = new BannerRulesBean();
        bannerRulesBean.setBannerShowInterval(15);
        bannerRulesBean.setBannerRefreshInterval(10);
        bannerRulesBean.setEnableBannerClickRefresh(true);

        AdManager.get().setDefaultBannerRules(bannerRulesBean);

        InterstitialRulesBean interstitialRulesBean = new InterstitialRulesBean();
        interstitialRulesBean.setInterShowInterval(45);
        interstitialRulesBean.setPromoteAdShowTime(6);
        interstitialRulesBean.setInterRulesType("pro");
        interstitialRulesBean.setInterVacancyValue(5);
        interstitialRulesBean.setInterPriority("SDK_VIDEO|NATIVE");
        interstitialRulesBean.setApiInterProbabilityValue(0);
        interstitialRulesBean.setNativeInterProbabilityValue(15);
        interstitialRulesBean.setSdkInterProbabilityValue(0);
        interstitialRulesBean.setVideoInterProbabilityValue(15);
        interstitialRulesBean.setInterPlayDayLimit(300);
        interstitialRulesBean.setInterPlaySingleLimit(200);
        interstitialRulesBean.setInterFirstShowInterval(150);

        AdManager.get().setDefaultInterstitialRules(interstitialRulesBean);

        RewardedAdRulesBean rewardedAdRulesBean = new RewardedAdRulesBean();
        rewardedAdRulesBean.setEnableRewardImmediately(false);

        AdManager.get().setDefaultRewardedAdRules(rewardedAdRulesBean);

        // promoAdShowTime later serves as the modulus divisor in showPromoteInterstitial, so the
        // value read here must not be zero.
        bannerRefreshTime = AdManager.get().getBannerRules().getBannerRefreshInterval();
        isEnableBannerClickRefresh = AdManager.get().getBannerRules().isEnableBannerClickRefresh();
        promoAdShowTime = AdManager.get().getInterstitialRules().getPromoteAdShowTime();
        bannerShowTime = AdManager.get().getBannerRules().getBannerShowInterval();
        isEnableRewardImmediately = AdManager.get().getRewardedAdRules().isEnableRewardImmediately();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        // Null checks keep teardown from failing on wrappers that were never created.
        if (mBanner != null) {
            mBanner.destroyBanner();
        }
        if (mFeedList != null) {
            mFeedList.destroyFeedListAd();
        }
        if (mInter != null) {
            mInter.destroyInterstitial();
        }

        FenvabexGameTestServer.disConnect(mActivity);
    }

    /**
     * interstitial
     */

    @Override
    protected void showInterstitial(int interType) {
        // Types 0 to 2 are not passed to the base implementation, but every type, these included,
        // still increments the interstitial exposure count that showPromoteInterstitial reads.
        switch (interType) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                super.showInterstitial(interType);
                break;
        }
        AdsEventRecord.get().recordAdExposureCount("interstitial");
    }


    @Override
    protected boolean isInterstitialReady() {
        // Readiness depends only on the video interstitial; the promo ad is not considered.
        return mVideoInter != null && mVideoInter.isInterstitialReady();
    }

    @Override
    protected void showMonetizeInterstitial(int interType) {
        // interType is ignored and the video interstitial is always used; there is no null check,
        // so onActivityCreate must have run.
        mVideoInter.showInterstitial();
    }

    @Override
    protected boolean showPromoteInterstitial(int interType) {
        // The +1 counts the interstitial about to be shown. With promoAdShowTime 6: after 5
        // recorded exposures count is 6, 6 % 6 == 0, so the promo shows if loaded; after 4
        // recorded, count is 5 and the method returns false.
        long count = AdsEventRecord.get().getAdExposureCount("interstitial") + 1;
        if (count % promoAdShowTime == 0) {
            if (promoInter.isLoaded()) {
                promoInter.show();
                return true;
            }
            // On its turn but not loaded, a reload is started and false is returned, leaving this
            // turn to the caller.
            promoInter.loadAd();
        }

        LogUtils.D("Promote inter isn't time to show.");
        return false;
    }

    /**
     * rewarded video ad
     */


    @Override
    protected boolean isRewardedAdReady() {
        // Network is checked first; with no connection it reports false even if the wrapper
        // already holds a ready ad.
        return NetworkUtils.INSTANCE.isInternetConnected(application)
                && mRewarded != null &&
                mRewarded.isRewardedAdReady();
    }

    @Override
    protected void showRewardedAd() {
        // Readiness is checked again here, without the network test; when the ad is not ready the
        // user gets a short toast instead.
        if (mRewarded.isRewardedAdReady()) {
            mRewarded.showRewardedAd();
            return;
        }
        Toast.makeText(application, "暂无广告，请稍后再试。", Toast.LENGTH_SHORT).show();
    }

    /**
     * banner ad
     */

    @Override
    protected void showBanner(String position) {
        // 判断权限
        if (!AdManager.get().isEnableBannerAd()) {
            return;
        }

        // 距离上次展示Banner的时间
        long lastExposureTime = AdsEventRecord.get().getAdLastExposureTime("banner");
        // Skips the show until bannerShowTime seconds have passed. With 15 s, last shown at 100000
        // ms, now 110000 ms: 110000 - 15000 = 95000 < 100000, so it returns. At 116000 ms, 101000
        // is not below 100000 and the banner shows. With no recorded time the last time is 0, so
        // the first call passes.
        if (System.currentTimeMillis() - bannerShowTime * 1000 < lastExposureTime) {
            LogUtils.D("Monetize banner isn't cd finish.");
            return;
        }

        mBanner.showBanner(position);
    }

    @Override
    protected void hideBanner() {
        // No null check here or in bannerIsShown, so both need onActivityCreate to have built the
        // banner.
        mBanner.hideBanner();
    }

    @Override
    protected boolean bannerIsShown() {
        return mBanner.isBannerShown();
    }

    @Override
    protected String getBannerSize() {
        if (mBanner != null && mBanner.isBannerShown()) {
            return mBanner.getBannerSize();
        }
        // Fallback while no banner is visible: a "{100,h}" string where h is 65 dp converted to
        // pixels.
        return "{100," + ConvertUtils.dip2px(65.0F) + "}";
    }

    /**
     * 信息流
     */

    @Override
    protected void showFeedListAd(String position) {
        // Base bookkeeping runs before the wrapper shows or hides the feed ad.
        super.showFeedListAd(position);
        mFeedList.showFeedListAd(position);
    }

    @Override
    protected void hideFeedListAd() {
        super.hideFeedListAd();
        mFeedList.hideFeedListAd();
    }

    @Override
    public void onShown() {
        // Promo-ad listener callbacks each forward a fixed message code with data "2" to the
        // native side, and only in Unity builds.
        if (GameUtils.isUnityGame()) {
            WJUtils.sendMessageToCpp(119, "2");
        }
    }

    @Override
    public void onClose() {
        if (GameUtils.isUnityGame()) {
            WJUtils.sendMessageToCpp(120, "2");
        }
    }

    @Override
    public void onClick() {
        if (GameUtils.isUnityGame()) {
            WJUtils.sendMessageToCpp(122, "2");
        }
    }

    @Override
    public void onConnected() {
        // Logs the two test-server switches, then calls showIdDialog, which checks its own switch.
        StringBuilder sb = new StringBuilder();
        sb.append("enable AdmobTest: ").append(FenvabexGameTestServer.enableAdmobTestId()).append("\n");
        sb.append("enable AdIdsDialog: ").append(FenvabexGameTestServer.enableAdIdsDialog()).append("\n\n");
        LogUtils.I("ALL Builder Info :" + sb.toString());

        showIdDialog();
    }

    @Override
    public void onConnectFailed() {
        LogUtils.I("connect failed.");
    }

    private void showIdDialog() {
        // The dialog appears only when the test server enables it. Its items are display text
        // only, and the click listener does nothing.
        if (FenvabexGameTestServer.enableAdIdsDialog()) {
            LogUtils.I("Show ID Dialog");
            String[] items = new String[]{
                    "app id ：" + ChanSJID.APP_ID,
                    "splash id : " + ChanSJID.SPLASH_ID,
                    "banner id : " + ChanSJID.BANNER_ID,
                    "inter id : " + ChanSJID.INTER_ID,
                    "video id : " + ChanSJID.VIDEO_ID,
                    "native inter id : " + ChanSJID.NATIVE_INTER_ID,
                    "feed id : " + ChanSJID.FEED_ADS
            };
            // Needs mActivity, which onActivityCreate sets before it can reach onConnected.
            new AlertDialog.Builder(mActivity).setIcon(com.fenvabex.changsjads.R.drawable.ic_launcher).setTitle("id 列表")
                    .setItems(items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
        }
    }

    /**
     * Registers ad activity class names with AppHelper as ones whose navigation bar should be
     * hidden; it runs from onApplicationCreate, ahead of onActivityCreate.
     */
    private void initAdsSdk() {
        // 设置需要隐藏底部导航栏的三方广告砸网页
        AppHelper.addNeedHideNavigationBarClass(
                "com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTVideoWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity"
        );

    }

    @Override
    public void onReceiveCppMessage(int what, String data) {
        // Base handling runs first. Codes 22, 23 and 124 are only logged here, and other codes get
        // no extra handling.
        super.onReceiveCppMessage(what, data);
        switch (what) {
            case 22:
            case 23:
            case 124:
                LogUtils.D("rate dialog ...");
                break;
        }
    }
}

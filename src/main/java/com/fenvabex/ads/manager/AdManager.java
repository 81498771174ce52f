/*
 * Holds, in one process-wide instance, the rules objects for banner, interstitial, rewarded and
 * splash ads, plus two on/off switches read from app meta-data on every call. The setters swap in
 * a whole rules object, and the getters hand out that same object, so changing a returned bean
 * changes the rules in force. Until a module sets them, each rule is a bean with its default
 * values.
 */
package com.fenvabex.ads.manager;

import com.fenvabex.utils.MetaDataUtils;

/**
 * The ad rules in force and the ad switches. Each module sets its defaults; the meta-data
 * splash_ad_enabled and banner_ad_enabled set to false turn those ads off.
 */
public final class AdManager {
    private static final AdManager instance = new AdManager();

    private BannerRulesBean bannerRules = new BannerRulesBean();
    private InterstitialRulesBean interstitialRules = new InterstitialRulesBean();
    private RewardedAdRulesBean rewardedAdRules = new RewardedAdRulesBean();
    private SplashRulesBean splashRules = new SplashRulesBean();

    public static AdManager get() {
        return instance;
    }

    public boolean isEnableSplashAd() {
        // Only the exact, case-sensitive string "false" disables the ad; null, "False" or any
        // other value leaves it on.
        return !"false".equals(MetaDataUtils.getStringValue("splash_ad_enabled"));
    }

    public boolean isEnableBannerAd() {
        return !"false".equals(MetaDataUtils.getStringValue("banner_ad_enabled"));
    }

    public void setDefaultBannerRules(BannerRulesBean rules) {
        bannerRules = rules;
    }

    public void setDefaultInterstitialRules(InterstitialRulesBean rules) {
        interstitialRules = rules;
    }

    public void setDefaultRewardedAdRules(RewardedAdRulesBean rules) {
        rewardedAdRules = rules;
    }

    public void setDefaultSplashRules(SplashRulesBean rules) {
        splashRules = rules;
    }

    public BannerRulesBean getBannerRules() {
        return bannerRules;
    }

    public InterstitialRulesBean getInterstitialRules() {
        return interstitialRules;
    }

    public RewardedAdRulesBean getRewardedAdRules() {
        return rewardedAdRules;
    }

    public SplashRulesBean getSplashRules() {
        return splashRules;
    }
}

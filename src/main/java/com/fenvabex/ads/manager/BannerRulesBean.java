/*
 * Carries the banner settings with no checks. The intervals are plain seconds and stay zero until
 * set, and the priority string starts empty. Nothing in this class converts the intervals or
 * splits the priority list.
 */
package com.fenvabex.ads.manager;

public class BannerRulesBean {
    /** seconds between two banner shows */
    private int bannerShowInterval;
    /** seconds between two refreshes of a shown banner */
    private int bannerRefreshInterval;
    private boolean enableBannerClickRefresh;
    /** source types separated by '|', first tried first */
    private String bannerPriority = "";

    public int getBannerShowInterval() {
        return bannerShowInterval;
    }

    public void setBannerShowInterval(int bannerShowInterval) {
        this.bannerShowInterval = bannerShowInterval;
    }

    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public void setBannerRefreshInterval(int bannerRefreshInterval) {
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    public boolean isEnableBannerClickRefresh() {
        return enableBannerClickRefresh;
    }

    public void setEnableBannerClickRefresh(boolean enableBannerClickRefresh) {
        this.enableBannerClickRefresh = enableBannerClickRefresh;
    }

    public String getBannerPriority() {
        return bannerPriority;
    }

    /**
     * Stored as given, with no splitting of the '|' separators and no check of the source names.
     */
    public void setBannerPriority(String bannerPriority) {
        this.bannerPriority = bannerPriority;
    }
}

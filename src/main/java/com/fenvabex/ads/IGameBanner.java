package com.fenvabex.ads;

public interface IGameBanner {
    /**
     * @param position where the banner stands: "top", otherwise the bottom
     */
    void showBanner(String position);

    void hideBanner();

    void destroyBanner();

    boolean isBannerShown();

    boolean isBannerReady();

    /**
     * @return the banner's size in pixels as "{w,h}"
     */
    String getBannerSize();

    void setCDCalculator(CDCalculator cdCalculator);
}

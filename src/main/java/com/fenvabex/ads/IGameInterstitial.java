package com.fenvabex.ads;

public interface IGameInterstitial {
    void showInterstitial();

    void destroyInterstitial();

    boolean isInterstitialReady();

    /**
     * Starts a load when nothing is loaded or loading.
     */
    void doCacheCheck();

    void setCDCalculator(CDCalculator cdCalculator);
}

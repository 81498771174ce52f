package com.fenvabex.libpromo;

/** Stand-in for the promotion ad library's listener (see PromoteInterstitialAd). */
public interface IPromoteAdListener {
    void onShown();

    void onClose();

    void onClick();
}

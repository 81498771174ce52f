package com.bytedance.sdk.openadsdk.mediation.manager;

/** Stand-in for the CSJ ad SDK's price of a shown ad (see com.bytedance.sdk.openadsdk.TTAdSdk). */
public class MediationAdEcpmInfo {
    private final String ecpm;

    public MediationAdEcpmInfo(String ecpm) {
        this.ecpm = ecpm;
    }

    /**
     * @return the price per thousand shows, in fen
     */
    public String getEcpm() {
        return ecpm;
    }
}

/*
 * Holds a single rewarded-ad switch, enableRewardImmediately, which stays false until a module
 * sets it.
 */
package com.fenvabex.ads.manager;

public class RewardedAdRulesBean {
    private boolean enableRewardImmediately;

    public boolean isEnableRewardImmediately() {
        return enableRewardImmediately;
    }

    public void setEnableRewardImmediately(boolean enableRewardImmediately) {
        this.enableRewardImmediately = enableRewardImmediately;
    }
}

package com.fenvabex.ads.manager;

public class SplashRulesBean {
    private long splashCountdownMillis;

    /**
     * @param seconds how long the splash ad stays
     */
    public void setSplashCountdown(int seconds) {
        splashCountdownMillis = seconds * 1000L;
    }

    /**
     * @return how long the splash ad stays, in milliseconds
     */
    public long getSplashCountdown() {
        return splashCountdownMillis;
    }
}

/*
 * Carries the interstitial rules as plain values: numbers start at zero and strings start empty.
 * Each setter stores its argument without any range or format check. The interval fields hold
 * seconds and the limit and promote fields hold counts, all kept exactly as passed in.
 */
package com.fenvabex.ads.manager;

public class InterstitialRulesBean {
    /** seconds between two interstitial shows */
    private int interShowInterval;
    /** the promote ad takes every n-th interstitial */
    private int promoteAdShowTime;
    /** "pro" picks sources by probability, anything else by priority */
    private String interRulesType = "";
    /** vacancies after which the probabilities are scaled to 100 */
    private int interVacancyValue;
    /** source types separated by '|', first tried first */
    private String interPriority = "";
    /**
     * These are read only when the rules type is "pro". They are zero by default, so a source kind
     * that is never set keeps a probability of zero.
     */
    private int apiInterProbabilityValue;
    private int sdkInterProbabilityValue;
    private int videoInterProbabilityValue;
    private int nativeInterProbabilityValue;
    /** shows allowed in one run */
    private int interPlaySingleLimit;
    /** shows allowed in one day */
    private int interPlayDayLimit;
    /** seconds after start before the first show */
    private int interFirstShowInterval;

    public int getInterShowInterval() {
        return interShowInterval;
    }

    public void setInterShowInterval(int interShowInterval) {
        this.interShowInterval = interShowInterval;
    }

    /**
     * Zero until set, and stored as is, with no check that the count is positive.
     */
    public int getPromoteAdShowTime() {
        return promoteAdShowTime;
    }

    public void setPromoteAdShowTime(int promoteAdShowTime) {
        this.promoteAdShowTime = promoteAdShowTime;
    }

    public String getInterRulesType() {
        return interRulesType;
    }

    /**
     * A null passed here replaces the empty-string default.
     */
    public void setInterRulesType(String interRulesType) {
        this.interRulesType = interRulesType;
    }

    public int getInterVacancyValue() {
        return interVacancyValue;
    }

    public void setInterVacancyValue(int interVacancyValue) {
        this.interVacancyValue = interVacancyValue;
    }

    public String getInterPriority() {
        return interPriority;
    }

    public void setInterPriority(String interPriority) {
        // The '|'-separated list is kept as one string, and no splitting happens here.
        this.interPriority = interPriority;
    }

    public int getApiInterProbabilityValue() {
        return apiInterProbabilityValue;
    }

    public void setApiInterProbabilityValue(int apiInterProbabilityValue) {
        this.apiInterProbabilityValue = apiInterProbabilityValue;
    }

    public int getSdkInterProbabilityValue() {
        return sdkInterProbabilityValue;
    }

    public void setSdkInterProbabilityValue(int sdkInterProbabilityValue) {
        this.sdkInterProbabilityValue = sdkInterProbabilityValue;
    }

    public int getVideoInterProbabilityValue() {
        return videoInterProbabilityValue;
    }

    public void setVideoInterProbabilityValue(int videoInterProbabilityValue) {
        this.videoInterProbabilityValue = videoInterProbabilityValue;
    }

    public int getNativeInterProbabilityValue() {
        return nativeInterProbabilityValue;
    }

    public void setNativeInterProbabilityValue(int nativeInterProbabilityValue) {
        this.nativeInterProbabilityValue = nativeInterProbabilityValue;
    }

    /**
     * A count of shows, not seconds, and zero until set.
     */
    public int getInterPlaySingleLimit() {
        return interPlaySingleLimit;
    }

    public void setInterPlaySingleLimit(int interPlaySingleLimit) {
        this.interPlaySingleLimit = interPlaySingleLimit;
    }

    /**
     * Also a count of shows, kept separately from the per-run limit.
     */
    public int getInterPlayDayLimit() {
        return interPlayDayLimit;
    }

    public void setInterPlayDayLimit(int interPlayDayLimit) {
        this.interPlayDayLimit = interPlayDayLimit;
    }

    /**
     * Seconds, stored without conversion to milliseconds.
     */
    public void setInterFirstShowInterval(int interFirstShowInterval) {
        this.interFirstShowInterval = interFirstShowInterval;
    }
}

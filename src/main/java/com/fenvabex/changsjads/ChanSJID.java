package com.fenvabex.changsjads;

/**
 * The game's CSJ app id and ad slot ids. An empty SPLASH_ID or "****" turns the splash ad off.
 */
public final class ChanSJID {
    public static final String APP_ID = "5100001";
    public static final String SPLASH_ID = "887000001";
    public static final String BANNER_ID = "948000001";
    public static final String INTER_ID = "948000002";
    public static final String VIDEO_ID = "948000003";
    public static final String INTER_AS_VIDEO_ID = "948000004";
    public static final String NATIVE_INTER_ID = "948000005";
    public static final String FEED_ADS = "948000006";
}

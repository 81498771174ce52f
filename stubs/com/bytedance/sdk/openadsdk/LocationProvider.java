package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's location source (see TTAdSdk). */
public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}

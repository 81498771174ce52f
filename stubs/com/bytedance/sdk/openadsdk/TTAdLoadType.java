package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's load types (see TTAdSdk). */
public enum TTAdLoadType {
    LOAD, PRELOAD
}

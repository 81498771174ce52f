/*
 * Keeps per-ad-type statistics in memory in one process-wide instance. For each type key a small
 * inner map holds an exposure count and the last exposure time in milliseconds. Nothing is
 * persisted, so every value starts from zero in a new process.
 */
package com.fenvabex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Des 广告统计信息记录
 */

public class AdsEventRecord {
    // 广告展示次数
    private static final String EXPOSURE_COUNT = "exposure_count";
    // 广告最后一次展示时间
    private static final String EXPOSURE_TIME = "exposure_time";

    /**
     * Created eagerly when the class loads and shared through get().
     */
    private static AdsEventRecord instance = new AdsEventRecord();
    // 每种广告位的统计
    private Map<String, Map<String, Object>> mAdEventRecordMap;

    public static AdsEventRecord get() {
        return instance;
    }


    private AdsEventRecord() {
        mAdEventRecordMap = new HashMap<>();
    }

    public void recordAdExposureCount(String adTypeKey) {
        Map<String, Object> adTypeMap = mAdEventRecordMap.get(adTypeKey);
        if (adTypeMap == null) {
            adTypeMap = new HashMap<>();
        }
        // The count is kept as an Integer, which getAdExposureCount unboxes; the first call stores
        // 1, the second 2.
        Integer count = adTypeMap.containsKey(EXPOSURE_COUNT) ? (Integer) adTypeMap.get(EXPOSURE_COUNT) : 0;
        adTypeMap.put(EXPOSURE_COUNT, ++count);
        // Put back on every call so that a newly created inner map gets registered.
        mAdEventRecordMap.put(adTypeKey, adTypeMap);
    }

    public int getAdExposureCount(String adTypeKey) {
        Map<String, Object> adTypeMap = mAdEventRecordMap.get(adTypeKey);
        // An unknown key or a missing entry reads as 0, so an ad that was never shown has count 0.
        if (adTypeMap == null) {
            return 0;
        }
        return (int) adTypeMap.getOrDefault(EXPOSURE_COUNT, 0);
    }

    public void recordAdLastExposureTime(String adTypeKey) {
        Map<String, Object> adTypeMap = mAdEventRecordMap.get(adTypeKey);
        if (adTypeMap == null) {
            adTypeMap = new HashMap<>();
        }
        // Stored as a boxed Long, matching the (long) cast in getAdLastExposureTime.
        adTypeMap.put(EXPOSURE_TIME, System.currentTimeMillis());
        mAdEventRecordMap.put(adTypeKey, adTypeMap);
    }

    public long getAdLastExposureTime(String adTypeKey) {
        Map<String, Object> adTypeMap = mAdEventRecordMap.get(adTypeKey);
        // Returns 0 for a type that was never recorded, which makes any cooldown compared against
        // it already elapsed.
        if (adTypeMap == null) {
            return 0;
        }
        return (long) adTypeMap.getOrDefault(EXPOSURE_TIME, 0L);
    }

}

package com.fenvabex.ads;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ad sources of one kind, keyed by source type in the order they were added.
 */
public abstract class BaseMultipleAd<T> {
    protected final Map<String, T> mMultipleAdContainer = new LinkedHashMap<>();

    public void addAdElement(String sourceType, T ads) {
        mMultipleAdContainer.put(sourceType, ads);
    }
}

package com.landadex.lanetott_2;

/**
 * Identifies the analytics tracker to use.
 */
public enum TrackerType {
    /**
     * The only tracker type; AnalyticsApp caches one tracker per value.
     */
    APP_TRACKER
}

package com.landadex.lanetott_2;

import android.app.Application;

import java.util.HashMap;

/**
 * Holds one analytics tracker per TrackerType, created on first request.
 */
public class AnalyticsApp extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";

    HashMap trackers = new HashMap();

    // Creates each tracker once and caches it per tracker type.
    final synchronized com.google.android.gms.b.k getTracker(TrackerType trackerType) {
        // The method is synchronized, so two callers can't both create a tracker for the same
        // type. Later calls return the cached one.
        if (!this.trackers.containsKey(trackerType)) {

            com.google.android.gms.b.c analytics = com.google.android.gms.b.c.a(this);
            Object tracker = null;
            if (trackerType == TrackerType.APP_TRACKER) {
                tracker = analytics.c();
            } else {
                tracker = analytics.a(PROPERTY_ID);
            }
            ((com.google.android.gms.b.k) tracker).a(true);
            this.trackers.put(trackerType, tracker);
        }
        return (com.google.android.gms.b.k) this.trackers.get(trackerType);
    }
}

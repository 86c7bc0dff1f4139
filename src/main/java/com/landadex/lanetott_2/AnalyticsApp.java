/*
 * Builds analytics trackers lazily and caches one per tracker type, so every getTracker call for a
 * type returns the same instance.
 */
package com.landadex.lanetott_2;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsApp extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";

    /**
     * Keyed by TrackerType; it is read and written only inside the synchronized getTracker.
     */
    HashMap trackers = new HashMap();

    // Creates each tracker once and caches it per tracker type.
    final synchronized Tracker getTracker(TrackerType trackerType) {
        if (!this.trackers.containsKey(trackerType)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            // APP_TRACKER gets a tracker built without a property id; any other type uses
            // PROPERTY_ID.
            if (trackerType == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker();
            } else {
                tracker = analytics.newTracker(PROPERTY_ID);
            }
            tracker.enableExceptionReporting(true);
            this.trackers.put(trackerType, tracker);
        }
        return (Tracker) this.trackers.get(trackerType);
    }
}

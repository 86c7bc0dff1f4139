package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics client. It keeps and sends nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /**
     * True when reporting is turned off.
     */
    public boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The property id is ignored here, while the real client gives a tracker bound to that
     * property.
     */
    public Tracker newTracker(String propertyId) {
        return new Tracker();
    }

    public Tracker newTracker() {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop() {
    }
}

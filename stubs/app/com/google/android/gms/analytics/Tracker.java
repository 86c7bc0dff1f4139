package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics tracker. It keeps and sends nothing.
 */
public class Tracker {

    /**
     * Does nothing here; the real tracker reports uncaught exceptions when enabled.
     */
    public void enableExceptionReporting(boolean enabled) {
    }
}

package com.google.android.gms.b;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics client under the name the app calls. It keeps and sends nothing.
 */
public class c {
    private static c instance;

    /**
     * True when reporting is turned off.
     */
    public boolean h;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public k a(String propertyId) {
        return new k();
    }

    public k c() {
        return new k();
    }

    /**
     * Reports an activity start.
     */
    public void a(Activity activity) {
    }

    /**
     * Reports an activity stop.
     */
    public void b() {
    }
}

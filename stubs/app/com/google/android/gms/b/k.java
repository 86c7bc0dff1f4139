package com.google.android.gms.b;

/**
 * Stand-in for the analytics tracker under the name the app calls. It keeps and sends nothing.
 */
public class k {

    /**
     * Turns exception reporting on or off.
     */
    public void a(boolean enabled) {
    }
}

package android.support.v7.widget;

import android.view.MenuItem;

/**
 * Stand-in for the support library's toolbar menu click listener under the name the app calls.
 */
public interface al {
    boolean a(MenuItem item);
}

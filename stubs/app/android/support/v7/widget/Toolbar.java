/*
 * Extends the framework toolbar, unlike the support library's, which extends ViewGroup directly.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;

/**
 * Stand-in for the support library's toolbar. It hands the work to the framework's
 * android.widget.Toolbar, whose menu listener and title style the app calls.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(getContext());
    }
}

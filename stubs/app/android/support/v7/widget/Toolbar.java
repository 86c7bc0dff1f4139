package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Stand-in for the support library's toolbar under the name the app calls. It hands the work to
 * the framework's android.widget.Toolbar.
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

    /**
     * Sets the title text appearance.
     */
    public void a(Context context, int resId) {
        setTitleTextAppearance(context, resId);
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(getContext());
    }

    public void setOnMenuItemClickListener(final al listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.a(item);
            }
        });
    }
}

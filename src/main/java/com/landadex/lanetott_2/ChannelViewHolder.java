/*
 * Holds the container, title and logo views of one channel row.
 */
package com.landadex.lanetott_2;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ChannelViewHolder {
    LinearLayout container;
    TextView title;
    ImageView logo;
}

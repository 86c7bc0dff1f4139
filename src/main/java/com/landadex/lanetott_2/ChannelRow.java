/*
 * Pairs a row layout with the adapter position whose channel it shows; EpgRefresher and
 * RowTextUpdater read both.
 */
package com.landadex.lanetott_2;

import android.widget.LinearLayout;

final class ChannelRow {
    public LinearLayout layout;
    public Integer position;
	final ChannelAdapter adapter;

    ChannelRow(ChannelAdapter adapter, LinearLayout layout, Integer position) {
		this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }
}

/*
 * Runs on the adapter's UI handler and writes a channel's guide data into the text views of its
 * list row.
 */
package com.landadex.lanetott_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class RowTextUpdater implements Runnable {
    ChannelRow row;
	final ChannelAdapter adapter;

	RowTextUpdater(ChannelAdapter adapter, ChannelRow row) {
		this.adapter = adapter;
		this.row = row;
	}

	public final void run() {
        // Checked again here because state can change between posting and running; an outdated row
        // is left untouched.
        if (!adapter.isEpgOutdated(row)) {
	        Channel channel = adapter.channels.get(row.position);
		    RowHolder holder = (RowHolder)row.layout.getTag();
		    if (channel.hasEpg) {
			    Calendar cal = Calendar.getInstance();
			    // kk gives hours from 1 to 24, so a show starting at 18:05 shows "18:05"; nextTime
			    // uses epgNowEnd, the start of the next show.
			    SimpleDateFormat timeFmt = new SimpleDateFormat("kk:mm", Locale.getDefault());
			    holder.nowTitle.setText(channel.epgNow);
			    holder.nextTitle.setText(channel.epgNext);
			    cal.setTimeInMillis(channel.epgNowStart);
			    holder.nowTime.setText(timeFmt.format(cal.getTime()));
			    cal.setTimeInMillis(channel.epgNowEnd);
			    holder.nextTime.setText(timeFmt.format(cal.getTime()));
		    } else {
			    // Without a guide only the no-EPG text is set, and the other three fields are
			    // cleared so no earlier text remains in them.
			    holder.nowTitle.setText(adapter.noEpgText);
			    holder.nextTitle.setText("");
			    holder.nowTime.setText("");
			    holder.nextTime.setText("");
		    }
        }
	}
}

/*
 * Refreshes one list row's guide data: when needed it re-downloads the channel's EPG through
 * adapter.epgLoader and parses it into the Channel. It then posts a RowTextUpdater to the
 * adapter's UI handler to redraw the row.
 */
package com.landadex.lanetott_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EpgRefresher implements Runnable {
    ChannelRow row;
	final ChannelAdapter adapter;

	EpgRefresher(ChannelAdapter adapter, ChannelRow row) {
		this.adapter = adapter;
		this.row = row;
	}

	public final void run() {
		Channel channel = adapter.channels.get(row.position);
		if (channel.hasEpg || System.currentTimeMillis() > channel.epgNowEnd) {
			// Reload when the channel has EPG or its next programme has already started
		    String epgStr = adapter.epgLoader.getText(channel.getEpgUrl());
		    if (epgStr == null) {
			    channel.hasEpg = false;
		    } else {
			    JSONArray epg;
			    try {
				    epg = new JSONArray(epgStr);
			    } catch (JSONException e) {
					epg = null;
			    }
			    if (epg != null) {
				    if (epg.length() == 0) {
					    channel.hasEpg = false;
				    } else {
				        JSONObject nowEpg;
					    try {
						    // Uses the same layout as the overlay's guide: entry 0 is the current
						    // show, entry 1's start ends it, and titles come from lang.ru.title. A
						    // missing second entry leaves epgNowEnd and epgNext unchanged.
						    nowEpg = epg.getJSONObject(0);
						    channel.epgNowStart = nowEpg.getLong("start");
						    channel.epgNow = nowEpg.getJSONObject("lang").getJSONObject("ru").getString("title");
						    nowEpg = epg.getJSONObject(1);
						    channel.epgNowEnd = nowEpg.getLong("start");
						    channel.epgNext = nowEpg.getJSONObject("lang").getJSONObject("ru").getString("title");
					    } catch (JSONException e) {}
				    }
			    }
		    }
		}
        // The redraw is posted only if adapter.isEpgOutdated reports false for this row, since the
        // row's state may have changed during the download.
        if (!adapter.isEpgOutdated(row)) {
			RowTextUpdater updateTask = new RowTextUpdater(adapter, row);
            adapter.uiHandler.post(updateTask);
	    }
	}
}

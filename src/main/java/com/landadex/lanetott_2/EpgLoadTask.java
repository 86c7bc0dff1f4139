/*
 * Fetches one channel's programme guide on a background thread and writes the current and next
 * show into the Channel. It then refreshes the overlay on the UI thread. The Channel is held
 * weakly, so if it has been collected nothing is written.
 */
package com.landadex.lanetott_2;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EpgLoadTask extends AsyncTask {
	final WeakReference channelRef;
	final OverlayFragment fragment;
	final int channelIndex;
	final String epgUrl;

	EpgLoadTask(OverlayFragment fragment, String epgUrl, WeakReference channelRef, int channelIndex) {
		this.fragment = fragment;
		this.epgUrl = epgUrl;
		this.channelRef = channelRef;
		this.channelIndex = channelIndex;
	}

	private Void loadEpg() {
		// A fragment detached before the work starts has nothing to show it on.
		Activity activity = fragment.getActivity();
		if (activity == null) return null;
		DiskCache cache = new DiskCache(activity.getApplicationContext());
		String epgStr = cache.getText(epgUrl);
		if (channelRef.get() != null) {
			Channel channel = (Channel)channelRef.get();
			if (epgStr == null) {
				// This task only ever clears hasEpg; a successful parse leaves the flag as it was.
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
							// Entry 0 is the current show, and entry 1's start is when it ends.
							// With only one entry the second lookup throws, which leaves the
							// current start and title set but the end and next title unchanged.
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
		return null;
	}

    @Override
	protected final Object doInBackground(Object[] params) {
		return loadEpg();
	}

	@Override
	protected final void onPostExecute(Object aVoid) {
		super.onPostExecute(aVoid);
		// the fragment may no longer be attached to an activity
		MainActivity activity = ((MainActivity)fragment.getActivity());
		if (activity != null) {
			// we should update EPG only if user is still on same channel
			if (activity.currentChannel == channelIndex) fragment.updateEpg(fragment.getView());
		}
	}
}

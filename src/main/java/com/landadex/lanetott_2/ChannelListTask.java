/*
 * Fetches the channel list JSON through DiskCache on a background thread and builds Channel
 * objects from it. On the UI thread it then either stores the list and adapter in the activity and
 * switches to the video screen, or shows the error.
 */
package com.landadex.lanetott_2;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the channel list in the background and hands it to the activity. An empty or unreadable
 * list shows the empty list error.
 */
final class ChannelListTask extends AsyncTask {
	final MainActivity activity;

	ChannelListTask(MainActivity activity) {
		this.activity = activity;
	}

	private ArrayList loadChannels() {
		DiskCache cache = new DiskCache(activity.getApplicationContext());
		// getText downloads afresh on every call, so each run goes to the network; a failed
		// download yields null and so the error screen.
		String listStr = cache.getText("http://api.tv-provider.example/list.json");
		if (listStr != null) {
			ArrayList list = new ArrayList();
			try {
				JSONObject listJson = new JSONObject(listStr);
				String url = listJson.getString("edge");
				String urlTS = listJson.getString("plus");
				String imgPrefix = listJson.getString("img");
				JSONArray channels = listJson.getJSONArray("list");
				for (int i = 0; i < channels.length(); i++) {
					JSONObject ch = channels.getJSONObject(i);
					// Each stream URL is a prefix plus the id: app "tv" takes the "edge" prefix
					// and any other app takes "plus". For example, _id "abc" with app "tv" gives
					// the edge prefix + "abc.m3u8".
					String chUrl = ch.getString("app").equals("tv") ? url : urlTS;
					chUrl += ch.getString("_id") + ".m3u8";
					Channel ch_obj = new Channel(ch.getString("_id"), ch.getString("epg"), ch.getString("title"), ch.getString("ar"), chUrl, imgPrefix);
					list.add(ch_obj);
				}
			} catch (JSONException e) {
				// A missing key or wrong type in any entry discards the whole list, not just that
				// entry, so one bad channel leads to the error screen.
				list = null;
			}

			return list;
		}
		return null;
	}

    @Override
	protected final Object doInBackground(Object[] params) {
		return loadChannels();
	}

	@Override
	protected final void onPostExecute(Object o) {
		ArrayList channelsList = (ArrayList)o;
		super.onPostExecute(channelsList);
		if (channelsList != null) {
			if (channelsList.size() > 0) {
                activity.channels = channelsList;
                // Channels and adapter are both set before showVideoScreen runs.
                activity.channelAdapter = new ChannelAdapter(activity.getApplicationContext(), activity.channels);
                MainActivity.showVideoScreen(activity);
			} else MainActivity.showEmptyListError(activity);
		} else {
			MainActivity.showEmptyListError(activity);
		}
	}
}

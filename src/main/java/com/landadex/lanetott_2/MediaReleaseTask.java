/*
 * Resets and releases a MediaPlayer on a background thread; the player must not be used once the
 * task has run.
 */
package com.landadex.lanetott_2;

import android.media.MediaPlayer;
import android.os.AsyncTask;

final class MediaReleaseTask extends AsyncTask {
	final MediaPlayer player;
	final MainActivity activity;

	MediaReleaseTask(MainActivity activity, MediaPlayer player) {
		this.activity = activity;
		this.player = player;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// releasing the player happens off the UI thread
		player.reset();
		player.release();
		return null;
	}
}

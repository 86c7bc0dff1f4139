/*
 * Click handler for the activity's video area: a tap detaches this handler from that view, then
 * switches the activity to fullscreen.
 */
package com.landadex.lanetott_2;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
	final MainActivity activity;

	FullscreenClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// The listener removes itself first, so further taps do not call enterFullscreen again.
		activity.videoLayout.setOnClickListener(null);
		activity.enterFullscreen();
	}
}

/*
 * Fades the overlay out over 250 ms after restoring fullscreen. It attaches
 * OverlayAnimationListener to the guide's fade so that the views become GONE when the fade ends.
 */
package com.landadex.lanetott_2;

import android.view.View;

import com.mkopa.lanetotttv.R;

final class OverlayHider implements Runnable {
	View view;
	final OverlayFragment fragment;

	OverlayHider(OverlayFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	public final void run() {
		fragment.applyFullscreen();
		View epg = view.findViewById(R.id.epg);
		View buttons = view.findViewById(R.id.change_ch_buttons);
		if (!fragment.remote) {
			fragment.toolbar.animate().alpha(0).setDuration(250);
			buttons.animate().alpha(0).setDuration(250);
		}
		epg.animate().alpha(0).setDuration(250).setListener(new OverlayAnimationListener(this, buttons, epg));
	}
}

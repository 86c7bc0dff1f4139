/*
 * Completes an overlay fade-out: when the guide view's animation ends, it hides the guide and,
 * outside remote mode, the channel buttons and toolbar.
 */
package com.landadex.lanetott_2;

import android.animation.Animator;
import android.view.View;

final class OverlayAnimationListener implements Animator.AnimatorListener {
	final OverlayHider hider;
	final View epgView;
	final View buttons;

	OverlayAnimationListener(OverlayHider hider, View buttons, View epgView) {
		this.hider = hider;
		this.buttons = buttons;
		this.epgView = epgView;
	}

	public final void onAnimationCancel(Animator animation) {
		// A cancelled fade leaves the views visible at whatever alpha they had reached.
		epgView.animate().setListener(null);
	}

	public final void onAnimationEnd(Animator animation) {
		if (!hider.fragment.remote) {
			buttons.setVisibility(View.GONE);
			hider.fragment.toolbar.setVisibility(View.GONE);
		}
		epgView.setVisibility(View.GONE);
		// The listener stays on the view's animator until removed, so without this the next
		// fade-in from updateEpg would hide the overlay again when it ended.
		epgView.animate().setListener(null);
	}

	public final void onAnimationRepeat(Animator animation) {

	}

	public final void onAnimationStart(Animator animation) {

	}
}

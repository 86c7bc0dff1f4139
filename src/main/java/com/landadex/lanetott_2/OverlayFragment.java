/*
 * Shows a channel overlay over the video with the current and next programme, and hides it again
 * after 5 s without interaction. updateEpg fills the views and fades them in, and each show posts
 * an OverlayHider on hideHandler. The hider's fade-out ends in OverlayAnimationListener, which
 * sets the views to GONE. Clearing hideHandler before each post keeps at most one hide pending. In
 * remote mode a separate layout is used, the screen stays fullscreen, and the toolbar and channel
 * buttons are not shown.
 */
package com.landadex.lanetott_2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mkopa.lanetotttv.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class OverlayFragment extends BaseOverlayFragment implements View.OnClickListener {
	/**
	 * Read from the "remote" argument in onCreateView; every later branch on it relies on that
	 * having run first.
	 */
	boolean remote = false;
	Toolbar toolbar;
	Handler hideHandler = new Handler();
	/**
	 * Weak reference to the activity's channel list, taken in onCreateView; updateEpg returns
	 * early once it has been cleared.
	 */
	WeakReference channelsRef;

	/**
	 * Flags depend on the API level: KitKat and up add immersive mode, Jelly Bean and up lay out
	 * behind the hidden bars, and older versions only dim and hide navigation. getActivity must be
	 * non-null here.
	 */
	final void applyFullscreen() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getActivity().getWindow().getDecorView().setSystemUiVisibility(
			    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			        View.SYSTEM_UI_FLAG_LOW_PROFILE |
			        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			        View.SYSTEM_UI_FLAG_FULLSCREEN |
			        View.SYSTEM_UI_FLAG_IMMERSIVE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
			    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			        View.SYSTEM_UI_FLAG_LOW_PROFILE |
			        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			        View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else {
		    getActivity().getWindow().getDecorView().setSystemUiVisibility(
			    View.SYSTEM_UI_FLAG_LOW_PROFILE |
			        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	    }
	}

	void updateEpg(View fragmentView) {
		if (channelsRef.get() == null) return;

		View epg = fragmentView.findViewById(R.id.epg);
		epg.setVisibility(View.VISIBLE);
		if (!remote) {
			View buttons = fragmentView.findViewById(R.id.change_ch_buttons);
			buttons.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
			buttons.animate().alpha(1).setDuration(150);
			toolbar.animate().alpha(1).setDuration(150);
		}
		epg.animate().alpha(1).setDuration(150);

		// The entry is picked by the activity's current channel index, which must be within the
		// list's range.
		Channel channel = ((ArrayList<Channel>)channelsRef.get()).get(((MainActivity)getActivity()).currentChannel);
		Calendar cal = Calendar.getInstance();
		if (remote) {
			TextView chTitle = (TextView)fragmentView.findViewById(R.id.ch_title);
			chTitle.setText(channel.title);
			SimpleDateFormat timeFmt = new SimpleDateFormat("kk:mm", Locale.getDefault());
			cal.setTimeInMillis(System.currentTimeMillis());
			TextView currentTime = (TextView)fragmentView.findViewById(R.id.current_time);
			currentTime.setText(timeFmt.format(cal.getTime()));
		}
		// There are three cases. Without a guide it shows the no_epg text. If the current show has
		// ended, it shows get_epg and starts an EpgLoadTask, which calls back into updateEpg when
		// done. Otherwise it shows both lines with their start times.
		if (!channel.hasEpg) {
			TextView epgNow = (TextView)fragmentView.findViewById(R.id.ch_epg_now);
			epgNow.setText(getResources().getText(R.string.no_epg));
			TextView epgNext = (TextView)fragmentView.findViewById(R.id.ch_epg_next);
			epgNext.setText("");
		} else if (channel.epgNowEnd < System.currentTimeMillis()) {
			TextView epgNow = (TextView)fragmentView.findViewById(R.id.ch_epg_now);
			epgNow.setText(getResources().getText(R.string.get_epg));
			TextView epgNext = (TextView)fragmentView.findViewById(R.id.ch_epg_next);
			epgNext.setText("");
			EpgLoadTask epgTask = new EpgLoadTask(this, channel.getEpgUrl(), new WeakReference(channel), ((MainActivity)getActivity()).currentChannel);
			epgTask.execute();
		} else {
			// kk is the hour from 1 to 24, so a show starting at 18:05 reads "18:05 - " followed
			// by its title; the next line uses epgNowEnd as its start time.
			SimpleDateFormat timeFmt = new SimpleDateFormat("kk:mm - ", Locale.getDefault());
			cal.setTimeInMillis(channel.epgNowStart);
			TextView epgNow = (TextView)fragmentView.findViewById(R.id.ch_epg_now);
			epgNow.setText(timeFmt.format(cal.getTime()) + channel.epgNow);
			cal.setTimeInMillis(channel.epgNowEnd);
			TextView epgNext = (TextView)fragmentView.findViewById(R.id.ch_epg_next);
			epgNext.setText(timeFmt.format(cal.getTime()) + channel.epgNext);
		}
	}

	@Override
	public final void onChannelChanged(int id) {
		super.onChannelChanged(id);
		updateEpg(getView());
		// Restarts the 5000 ms timer so the overlay stays up for 5 s after the latest channel
		// change.
		hideHandler.removeCallbacksAndMessages(null);
		hideHandler.postDelayed(new OverlayHider(this, getView()), 5000);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public final void onClick(View v) {
		// Outside remote mode a tap first brings the system bars back; OverlayHider reapplies
		// fullscreen later.
		if (!remote) getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		View epg = v.findViewById(R.id.epg);
		hideHandler.removeCallbacksAndMessages(null);
		// A hidden guide means the overlay is down, so it is shown and a hide is scheduled;
		// otherwise the overlay is hidden at once.
		if (epg.getVisibility() == View.GONE) {
			updateEpg(v);
			hideHandler.postDelayed(new OverlayHider(this, v), 5000);
		} else {
			hideHandler.post(new OverlayHider(this, v));
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		toolbar = ((MainActivity)getActivity()).toolbar;
		channelsRef = new WeakReference(((MainActivity)getActivity()).channels);
		// getArguments must carry a "remote" flag before the fragment is added, or this call
		// fails.
		remote = getArguments().getBoolean("remote");
		if (remote) applyFullscreen();
		if (remote) {
			view = inflater.inflate(R.layout.overlay_layout_remote, container, false);
			if (toolbar != null) toolbar.setVisibility(View.GONE);
		} else {
			view = inflater.inflate(R.layout.overlay_layout, container, false);
		}
		// Fills the views before they are attached, so the overlay starts out visible.
		updateEpg(view);
		view.setOnClickListener(this);

		return view;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Drops any pending OverlayHider so none runs against a detached fragment, whose
		// getActivity would return null.
		hideHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the first 5 s hide timer once the view exists.
		hideHandler.postDelayed(new OverlayHider(this, view), 5000);
	}
}

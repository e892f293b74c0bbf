/*
 * Mirrors audio service playback on a Podcast3922 screen. It reacts only while the activity's
 * playlist comes from the same source as the service's, so progress from another playlist never
 * moves this screen's widgets. A state change redraws the list, a position change moves the seek
 * bar and the elapsed-time label, and an error message replaces the track title.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3922$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose seek bar, time label, adapter and title this receiver updates; the activity
	 * registers it in onStart and unregisters it in onStop.
	 */
	final Podcast3922 podcast;

	public Podcast3922$AudioServiceReceiver(Podcast3922 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Checked once before any action: with no bound service or no playlist it is false and
		// every broadcast is dropped.
		boolean isCurrentPlaylist = podcast.isCurrentPlaylistActive();
		if (isCurrentPlaylist) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop clears the seek bar field, so after that neither the bar nor the time
				// label changes.
				if (podcast.progressSeekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

					podcast.progressSeekBar.setProgress(position);
					String timeText = TimeFormatter.formatTime(position);
					// The label is looked up lazily and cached on the activity, and the activity's
					// setCurrentTime uses the same field.
					if (podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
					}
					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView.setText(timeText);
					}
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A null message leaves the title alone; setTrackTitle also stores the text in
				// statusText, which survives recreation.
				if (errorMessage != null) {
					podcast.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

/*
 * Mirrors playback broadcasts from the audio service into the podcast list activity. It acts only
 * while isCurrentPlaylist reports that the service holds this activity's playlist, and drops
 * broadcasts for any other playlist. State changes redraw the rows, position changes move the seek
 * bar and the elapsed-time label, and errors replace the track title text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3924$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3924 podcast;

	public Podcast3924$AudioServiceReceiver(Podcast3924 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (this.podcast.isCurrentPlaylist()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// Nothing is updated until the activity's seekBar field is set. The position extra
				// defaults to 0 when it is absent.
				if (podcast.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(seekPosition);
					// The time view is looked up on first use and cached in the activity field, so
					// later position broadcasts skip findViewById.
					if (podcast.currentTimeView == null) {
						this.podcast.currentTimeView = (TextView) this.podcast.findViewById(R.id.time_current);
					}
					if (podcast.currentTimeView != null) {
						podcast.currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
					}
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A null error message leaves the title alone, while an empty one still clears it.
				if (errorMessage != null) {
					podcast.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
}

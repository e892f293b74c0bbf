/*
 * Updates the owning activity from audio service broadcasts, but only while isPlayingThisPlaylist
 * reports that the service's playlist is the same as the activity's; otherwise every broadcast is
 * dropped. A state change redraws the list. A position change moves the seek bar and writes the
 * formatted time into the current-time view. An error message replaces the track title.
 * NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are in the filter that onStart registers, but no
 * branch here matches them.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

public class Podcast3918$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3918 activity;

	public Podcast3918$AudioServiceReceiver(Podcast3918 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast3918 activity = this.activity;

		String action = intent.getAction();

		boolean isPlaylistPlaying = activity.isPlayingThisPlaylist();

		if (isPlaylistPlaying) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

				// Redrawing the adapter is the only effect of a state change.
				BaseAdapter adapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				SeekBar seekBar = this.activity.seekBar;
				// onStop nulls the seek bar, so after that both the progress update and the time
				// text are skipped.
				if (seekBar != null) {
					int seekPosition = intent
							.getIntExtra(
									"com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
									0);
					seekBar.setProgress(seekPosition);

					TextView currentTimeView = this.activity.currentTimeView;
					// The time view is looked up once and cached on the activity, so later
					// position ticks skip findViewById.
					if (currentTimeView == null) {
						currentTimeView = this.activity.currentTimeView = (TextView) this.activity
								.findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						String currentTimeStr = TimeFormatter
								.formatTime(seekPosition);
						currentTimeView.setText(currentTimeStr);
					}
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged; an empty string still replaces it.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}

	}
	
}

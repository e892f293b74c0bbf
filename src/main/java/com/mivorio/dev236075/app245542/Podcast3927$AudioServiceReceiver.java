/*
 * Updates the list activity from audio service broadcasts, but only while the service plays this
 * activity's playlist according to isCurrentPlaylistActive; every other broadcast is dropped. A
 * state change redraws the list. A position change moves the seek bar and the time text when a bar
 * exists. An error message replaces the track title.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3927$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3927 activity;

	public Podcast3927$AudioServiceReceiver(Podcast3927 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();

		if (activity.isCurrentPlaylistActive()) {
			// The audio service uses this list's playlist. Update the UI.
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
						0);
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets positionBar to null, so position updates arriving after that take
				// the else path and change nothing on screen.
				if (this.activity.positionBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
							0);
					this.activity.positionBar.setProgress(seekPosition);
					Podcast3927.setTimeText(this.activity,
							Podcast3927.formatTime(seekPosition));
				} else {
					Podcast3927.hasSeekBar();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Podcast3927.showsNowPlaying();
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A null message leaves the title as it is. An empty message is still written.
				if (message != null) {
					Podcast3927.showStatusText(activity, message);
				}
			}
		}
	}

}

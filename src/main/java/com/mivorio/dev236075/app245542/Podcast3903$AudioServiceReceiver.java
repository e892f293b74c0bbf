/*
 * Receives the audio service's broadcasts and mirrors playback state in Podcast3903, but only
 * while that service holds a playlist the activity's isSameAs() accepts. State changes redraw the
 * list, position changes move the seek bar and time text, and errors replace the title text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3903$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3903 activity;

	public Podcast3903$AudioServiceReceiver(final Podcast3903 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Broadcasts for another playlist cause no change, and neither do the registered
		// NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED actions.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int typeValue = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.progressBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					// The same value sets the bar and, formatted by TimeFormatter, the time label;
					// onStop sets progressBar to null, which skips both.
					activity.progressBar.setProgress(seekPos);
					activity.setCurrentTimeText(TimeFormatter.formatTime(seekPos));
				}
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTitleText(msg);
				}
			}
		}
	}
}

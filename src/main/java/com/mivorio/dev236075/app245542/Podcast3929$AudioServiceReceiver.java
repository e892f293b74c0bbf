/*
 * Updates the playlist screen from audio service broadcasts. State changes redraw the list,
 * position updates move the seek bar and the elapsed-time label, and errors replace the track
 * title text. Every action is ignored unless the activity's playlist is the one the service is
 * playing, so playback of another playlist leaves these controls alone.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3929$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3929 activity;
    
	public Podcast3929$AudioServiceReceiver(final Podcast3929 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");

				int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				
				// Refresh the list whenever there's a state change:
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets seekBar to null, so position updates that arrive after that are
				// skipped instead of touching a detached view.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);

					activity.setCurrentTime(TimeFormatter.formatTime(seekPosition));
				}				
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					// setTrackTitle also stores the text as statusText, so the error stays shown
					// after a configuration change.
					activity.setTrackTitle(errorMessage);
				}
			}
		} // if (activity.isCurrentPlaylistPlaying())
	} // public void onReceive(Context context, Intent intent)

} // public class Podcast3929$AudioServiceReceiver

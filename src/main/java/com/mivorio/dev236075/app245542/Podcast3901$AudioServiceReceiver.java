/*
 * Applies AudioService broadcasts to the owning Podcast3901's list rows, seek bar, current-time
 * label and track title. Every action is gated on isPlaylistPlaying, so broadcasts about another
 * playlist leave this screen untouched.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Reacts to AudioService broadcasts. Every action is ignored unless the service is playing this
 * activity's playlist.
 */
public class Podcast3901$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and fields each handler updates.
	 */
	final Podcast3901 podcast;

	public Podcast3901$AudioServiceReceiver(Podcast3901 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		String action = intent.getAction();
        // isPlaylistPlaying is false whenever audioService or playlist is null, so nothing runs
        // before the service is bound and a playlist exists.
        if (podcast.isPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
		        // A state change only redraws the rows. The adapter is null until setupListAdapter
		        // has run.
		        BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		        if (adapter != null) {
			        adapter.notifyDataSetChanged();
		        }
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null, for example after onStop.
				if (podcast.seekBar != null) {
					// One integer drives both the seek bar progress and, through TimeFormatter,
					// the current-time label. It is 0 when the extra is absent.
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(seekPosition);
					String formattedPosition = TimeFormatter.formatTime(seekPosition);
					podcast.setCurrentTime(formattedPosition);
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra(
						"com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE"
					);
                // An error message replaces the track title, which setTrackTitle also saves for
                // recreation.
                if (errorText != null) {
					podcast.setTrackTitle(errorText);
                }
		    }
        }
	}
	
}

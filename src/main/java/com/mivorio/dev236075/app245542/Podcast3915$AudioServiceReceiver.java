/*
 * Passes player broadcasts from the audio service on to the Podcast3915 activity, but only while
 * the activity's playlist matches the one the service is playing. This keeps events from another
 * screen's playlist away from this list. State changes redraw the rows, position updates move the
 * seek bar and the elapsed-time label, and errors replace the track title text. The other actions
 * in the filter are accepted and ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3915$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity that receives the forwarded updates; set once in the constructor.
	 */
	final Podcast3915 podcast;
	
	
	public Podcast3915$AudioServiceReceiver(final Podcast3915 podcast) {
		super();
		
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlaylistPlaying is false while the service is unbound, so every broadcast is ignored
		// until the connection is made.
		if (podcast.isPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				// Both extras are read and their values discarded; the branch acts only by
				// redrawing the list.
				intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				
				BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is set to null in onStop. While it is null, position updates are dropped
				// completely, including the time label.
				if (podcast.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(position);
					
					// The same raw position sent to the seek bar is formatted for the elapsed-time
					// label, so the two always show the same moment.
					podcast.setCurrentTimeText(TimeFormatter.formatTime(position));
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (error != null) {
					// The error text takes the title's place and is also stored as statusText, so
					// it survives an instance-state save.
					podcast.setTrackTitle(error);
				}
			}
		}
	}

}

/*
 * Forwards audio service playback broadcasts into one Podcast3904 screen. State changes redraw the
 * list rows, position updates move the seek bar and the current-time text, and errors go to the
 * track title view. It reads the activity's fields when each broadcast arrives, so views cleared
 * in onStop are simply skipped.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles audio-service broadcasts. Every broadcast is ignored unless the service is playing this
 * screen's playlist.
 */
public class Podcast3904$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3904 activity;
	
	public Podcast3904$AudioServiceReceiver(Podcast3904 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlaylistPlaying needs a bound service whose playlist matches this screen's. Before the
		// service connection completes, or while another playlist is playing, every action falls
		// through with no effect.
		if (this.activity.isPlaylistPlaying()) {
	        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
	            String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
	            int formatType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
	            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
	            if (adapter != null) {
	                adapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
	            // onStop clears seekBar, so position updates are ignored until a seek bar is set
	            // again.
	            if (this.activity.seekBar != null) {
	            	int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
	                // The same int goes to the seek bar and to formatTime, so the bar's maximum
	                // has to be set in the units the service sends.
	                this.activity.seekBar.setProgress(position);
	                Podcast3904.setCurrentTimeText(this.activity, Podcast3904.formatTime(position));
	            }
	        } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
	        } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
	        	String err = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	        	// Errors are shown in the track title view, which also stores the text for
	        	// instance-state saving.
	        	if (err != null) {
	        		Podcast3904.showStatusText(this.activity, err);
	        	}
	        }
		}
	}

}

/*
 * Keeps the list activity's playback display in step with the playback service's broadcasts. Every
 * broadcast is ignored unless isPlaylistPlaying is true, that is, the service is bound and its
 * playlist has the same content as the activity's. State changes redraw the list rows. Position
 * updates move the seek bar and the elapsed-time label. Service errors go to the status text shown
 * in the track-title view.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Refresh the list, position indicator and status text in response to broadcasts from the playback service */
public class Podcast3925$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3925 podcast;

	public Podcast3925$AudioServiceReceiver(Podcast3925 activity) {
	    this.podcast = activity;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		
		Podcast3925 instance = this.podcast;
		String action = intent.getAction();
		// Without this check, broadcasts about a different playlist would move the seek bar or
		// redraw rows for tracks this list is not playing.
		if (instance.isPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				// playback state changed
			    String newState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int player = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
	            if (listAdapter != null) {
	            	listAdapter.notifyDataSetChanged();
	            }
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
			    if (podcast.seekBar != null) {
				    int seekPos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				    // SEEK_POSITION defaults to 0 when the extra is missing, which puts the bar
				    // back at the start.
				    podcast.seekBar.setProgress(seekPos);
				    if (podcast.currentTimeView == null) {
				       	// Looked up once and cached on the activity; a layout without time_current
				       	// leaves it null and the label is skipped.
				       	podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
				    }
				    if (podcast.currentTimeView != null) { 
						podcast.currentTimeView.setText(TimeFormatter.formatPosition(seekPos));
				    }

				} else {
				    // With no seek bar attached, the activity's seek bar refresh helper is called
				    // instead.
				    Podcast3925.refreshSeekBar();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Podcast3925.refreshNowPlaying();

			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			    if (errorMessage != null) {
			        // Goes to the track-title view rather than a toast, and is remembered for
			        // onSaveInstanceState.
			        Podcast3925.showStatusText(instance, errorMessage);
			    }
			}
		}
	}
}

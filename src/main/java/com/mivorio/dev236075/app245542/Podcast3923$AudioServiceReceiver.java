/*
 * Updates the Podcast3923 screen from AudioService playback broadcasts, but only while the service
 * holds this screen's playlist, which is rechecked on every broadcast. State changes redraw the
 * list, position changes move the seek bar and the current-time label, and errors replace the
 * status text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3923$AudioServiceReceiver	extends BroadcastReceiver {

	final Podcast3923 podcast;

	public Podcast3923$AudioServiceReceiver(Podcast3923 episodeActivity) {
		podcast = episodeActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about any other playlist are dropped entirely, errors included.
		if (podcast.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				int trackOffset = 0;
				// Position updates are skipped while the seek bar is null, which is the case after
				// onStop clears it.
				if (podcast.progressSeekBar != null) {
					trackOffset = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					podcast.progressSeekBar.setProgress(trackOffset);
					// The label is looked up lazily and kept on the activity for later updates.
					if (podcast.timeCurrentView == null)
						podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView.setText(TimeFormatter.format(trackOffset));
					}
				}
				
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (message != null) {
					podcast.setStatusText(message);
				}
			}
		}
	}
}

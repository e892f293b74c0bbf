/*
 * Forwards player broadcasts to the Podcast3940 screen, but only while the bound service is
 * playing this screen's playlist, which isPlayingPlaylist checks again on every broadcast. A state
 * change redraws the list rows. A position change moves the seek bar and the elapsed-time label.
 * An error message replaces the track title text. The time label is looked up lazily and kept in
 * the activity's timeCurrentView field.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3940$AudioServiceReceiver extends BroadcastReceiver
{
   	final Podcast3940 activity;
   	
   	public Podcast3940$AudioServiceReceiver(Podcast3940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast3940 activity = this.activity;
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped whole, so a player running a different
		// list never moves this screen's seek bar or title.
		if(activity.isPlayingPlaylist())
		{
			if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is nulled in onStop; while it is null the time label is skipped too.
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION counts as 0, so the bar and label then show the
					// start of the track.
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);

					String currentPositionText = TimeFormatter.formatTime(seekPosition);
					if (activity.timeCurrentView == null) {
						activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null) {
						activity.timeCurrentView.setText(currentPositionText);
					}
				}
			}
			else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					activity.showTrackTitle(errorMessage);
				}
			}
		}
	}
}

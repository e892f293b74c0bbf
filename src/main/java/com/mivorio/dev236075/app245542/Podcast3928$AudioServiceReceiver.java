/*
 * Updates the list screen from audio service broadcasts, but only while the service holds the same
 * playlist this screen shows; all other broadcasts are dropped. A state change redraws the rows, a
 * position change moves the seek bar and the time label, and an error message replaces the track
 * title. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3928$AudioServiceReceiver extends BroadcastReceiver
	{
	final Podcast3928 activity;

	public Podcast3928$AudioServiceReceiver(Podcast3928 a)
		{
		activity = a;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		// Checked once for every action, so playback of another list never moves this screen's
		// controls.
		if (activity.isCurrentPlaylistPlaying())
			{
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
				{
				intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				}
			else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
				{
				// onStop sets seekBar to null, so position broadcasts that arrive after that
				// change nothing; one SEEK_POSITION value drives both the bar and the label.
				if (activity.seekBar != null)
					{
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);

					String positionText = TimeFormatter.formatTime(seekPosition);

					// The time label is looked up on first use and kept in the activity field.
					if (activity.currentTimeView == null)
						activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
					if (activity.currentTimeView != null)
						activity.currentTimeView.setText(positionText);
					}
				}
			else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
				}
			else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
				{
				}
			else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
				{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// setTrackTitle also stores the text in statusText, which onSaveInstanceState
				// keeps, so the error stays visible after the activity is recreated.
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

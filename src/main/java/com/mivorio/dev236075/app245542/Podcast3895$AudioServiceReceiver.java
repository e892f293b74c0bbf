/*
 * Passes playback broadcasts from the audio service to the list activity, but only while the
 * service holds the same playlist the activity shows. Broadcasts for another playlist, and any
 * that arrive before the service is bound, change nothing. State changes redraw the rows, position
 * updates move the seek bar and the time label, and an error message replaces the activity's track
 * title.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3895$AudioServiceReceiver extends BroadcastReceiver
	{
	final Podcast3895 activity;
	
	public Podcast3895$AudioServiceReceiver(Podcast3895 podcast)
		{
		super();
		activity = podcast;
		}
	
	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action=intent.getAction();
				
		// Checked before the action is examined. With audioService or playlist null it is false,
		// so every action is dropped.
		boolean isCurrentPlaylist=activity.isCurrentPlaylistPlaying();
		
		if (isCurrentPlaylist)
			{
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
				{
				intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				
				// Cause ListView to redraw its rows so that state is displayed
				BaseAdapter listAdapter =(BaseAdapter)activity.getListAdapter();
				if (listAdapter!=null) listAdapter.notifyDataSetChanged();
				}
			else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
				{
				// Skipped while seekBar is null; onStop sets it to null.
				if (activity.seekBar!=null)
					{
					// Get the current position
					int currentPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					
					// Display position on the seekBar
					activity.seekBar.setProgress(currentPosition);
					
					// Display current time
					if (activity.currentTimeView==null) activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
					// The time view is looked up once and cached on the activity. The text comes
					// from TimeFormatter.formatTime, the same call access$2800 and the activity's
					// time helper use.
					if (activity.currentTimeView!=null) activity.currentTimeView.setText(TimeFormatter.formatTime(currentPosition));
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
				
				if (errorMessage!=null)
					{
					// Goes to showTrackTitle, which also stores the text in statusText. That means
					// the error is saved as StatusText and shown again after the activity is
					// recreated.
					Podcast3895.access$5500(activity, errorMessage);
					}
				}
			}
		} 
	}

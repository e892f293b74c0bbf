/*
 * Mirrors the audio service's playback broadcasts into the list activity, but only while that
 * activity's playlist is the one the service is playing. A state change redraws the rows. A
 * position tick moves the seek bar and rewrites the elapsed-time label. An error message replaces
 * the track title. The time label view is looked up on first use and cached in the activity's
 * field.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3907$AudioServiceReceiver extends BroadcastReceiver 
{
	final Podcast3907 activity;
	public Podcast3907$AudioServiceReceiver(Podcast3907 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent i)
	{
		String action = i.getAction();
		// Broadcasts about a different playlist are dropped before the action is examined, so
		// positions and errors from it never reach this screen.
		if (!activity.isPlayingCurrentPlaylist()) {
			return;
		}
	    if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
	    {			    				    
	    	// New status from audio service
	    	String stateString = i.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
	    	int playerTypeNum = i.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
	    }
	    else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
	    {
	    	// Update seekbar
	    	if (activity.seekBar != null) {
		    	// Get and set the seek position
		    	int seekPosition = i.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
		    	// Position ticks are ignored while seekBar is null, which is the state onStop
		    	// leaves it in.
		    	activity.seekBar.setProgress(seekPosition);
		    	
		    	// Update the time
		    	String timeStr = TimeFormatter.format(seekPosition);
		    	if (activity.timeCurrentView == null)
		    	{
		    		activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
		    	}
		    	
		    	if (activity.timeCurrentView != null)
		    	{
		    		activity.timeCurrentView.setText(timeStr);
		    	}
	    	}		    	
	    }
	    else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	    {
	    }
	    else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
	    }
	    else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
	    	String errorMessage = i.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	    	if (errorMessage != null) {
	    		// The error text goes through setTrackTitle, which also stores it as statusText so
	    		// it is saved with the instance state.
	    		activity.setTrackTitle(errorMessage);
	    	}
	    }
	}
}

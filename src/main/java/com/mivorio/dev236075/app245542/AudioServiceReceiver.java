/*
 * Receives playback broadcasts from the audio service and updates the owning Podcast3893 screen.
 * Only broadcasts that arrive while the service is playing the activity's own playlist are
 * handled. State changes redraw the list, position updates move the seek bar and the elapsed-time
 * text, and errors become the status text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AudioServiceReceiver extends BroadcastReceiver {
	
	public AudioServiceReceiver(Podcast3893 owner) {
		this.owner = owner;
	}
	
	final Podcast3893 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked first for every action: if the service is playing a different playlist, or
		// either side is missing, the broadcast is ignored.
		if (owner.isPlayingCurrentPlaylist()) {
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
		    	intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
		    	intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
    			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
	    		// progressSeekBar is cleared in the owner's onStop, so position updates only take
	    		// effect while the owner holds a seek bar.
	    		if (owner.progressSeekBar != null) {
		    		int seekPos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0); 
		    		owner.progressSeekBar.setProgress(seekPos);
	    			// The same position is also shown as text through TimeFormatter; the view
	    			// lookup is cached in owner.currentTimeView.
	    			String formattedTime = TimeFormatter.formatTime(seekPos);
	    			if (owner.currentTimeView == null) {
	    				owner.currentTimeView = (TextView)owner.findViewById(R.id.time_current);
	            	}
	            	if (owner.currentTimeView != null) {
	            		owner.currentTimeView.setText(formattedTime);
	            	}
	            }
			} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// The error replaces the track-title text through setStatusText, which also keeps
				// it for saved instance state.
				if (error != null) {
			    	owner.setStatusText(error);
				}
			}
		}
	}

}

/*
 * Updates the list screen's playback widgets from audio service broadcasts. Every broadcast is
 * dropped unless isCurrentPlaylistPlaying reports that the service holds the screen's playlist, so
 * progress from another list does not move this screen's seek bar. State changes redraw the rows,
 * position changes move the seek bar and the elapsed-time label, and errors replace the status
 * text. Now-playing and track-change broadcasts are received but change nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3926$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3926 podcast;

	public Podcast3926$AudioServiceReceiver(Podcast3926 podcast) {
		this.podcast = podcast;
	}

	public void onReceive(Context context, Intent intent) {
       	String action = intent.getAction();

       	if(podcast.isCurrentPlaylistPlaying()) {                     
            if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            	String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            	int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}                        
            } else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {           
            	// onStop clears progressBar, so a position broadcast that arrives without a bar
            	// skips the label update as well.
            	if(podcast.progressBar != null) {
	            	// A missing extra reads as 0. The same value feeds both the bar and the
	            	// formatted label.
	            	int pos = intent.getIntExtra(
	                    "com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
	                                        	                                        	
			      	podcast.progressBar.setProgress(pos);                                
					// The label is looked up lazily and cached in the screen's field, so later
					// ticks skip findViewById.
					if(podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
					}
			      	if(podcast.timeCurrentView != null) {
			      		podcast.timeCurrentView.setText(TimeFormatter.formatSeconds(pos));
			      	}                            	            	
            	}
            } else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {              
            } else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {                
            } else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            	String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            	// A null message leaves the current status text alone, while an empty string does
            	// replace it.
            	if(message != null) {
		            podcast.setStatusText(message);
            	}                                  
            } 
       	}
	}
}

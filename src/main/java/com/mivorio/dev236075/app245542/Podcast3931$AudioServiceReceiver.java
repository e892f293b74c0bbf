/*
 * Updates the list screen from the audio service's playback broadcasts, but only while
 * isCurrentPlaylist says the activity's playlist matches the one the service holds. A state change
 * redraws every list row through the adapter. A position update moves the seek bar and the
 * elapsed-time label. An error replaces the track title text. The receiver reads and writes
 * package-visible fields of the Podcast3931 it was built with, and null-checks the views that the
 * activity drops in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Receives playback broadcasts from the audio service.
 */
public class Podcast3931$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose list, seek bar and labels this receiver updates; it is set once, in the
	 * constructor.
	 */
	final Podcast3931 podcast;
	
	public Podcast3931$AudioServiceReceiver(Podcast3931 activity) {
		super();
		
		podcast = activity;
	}
	
  /**
   * Process broadcasted Intents.
   * @param context The task context for this receiver.
   * @param intent The received intent.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
	  final String action = intent.getAction();

	  // Don't bother processing if this is for a different playlist
	  if (podcast.isCurrentPlaylist() == true) {
	      // Any state change redraws all rows through notifyDataSetChanged, so each row can show
	      // its new play state.
	      if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
	    	  @SuppressWarnings("unused")
	    	  String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
	    	  @SuppressWarnings("unused")
		      int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

		      BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		      if (adapter != null) {
		    	  adapter.notifyDataSetChanged();
		      }
	      	  
	      } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
		      // Position updates are ignored while seekBar is null, which onStop sets. The value
		      // goes to the bar and, formatted by TimeFormatter, to the time label.
		      if (podcast.seekBar != null) {
		          // The seek bar is dropped when the activity stops
		          int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0); 
		          podcast.seekBar.setProgress(position);
		          
		          String text = TimeFormatter.format(position);
		          
		          // The label is looked up once and cached in the activity's field, so later ticks
		          // skip findViewById.
		          if (podcast.timeCurrentView == null) {
		        	  podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
		          }
		          
		          if (podcast.timeCurrentView != null) {
		        	  podcast.timeCurrentView.setText(text);
		          }
		      }
		      
	      } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    	  
	      } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
		      
	      } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
	    	  String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	          
	          // A null message leaves the title unchanged; an empty string would blank it.
	          if (errorMessage != null) {
	        	  podcast.setTrackTitle(errorMessage);
	           }
	      }
	  }
  }
}

/*
 * Mirrors audio service playback broadcasts onto the activity's list, seek bar, time label and
 * track title, but only while isPlayingThisPlaylist is true when the broadcast arrives; broadcasts
 * for any other playlist are dropped. The receiver holds the activity given at construction and is
 * registered in onStart and unregistered in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3912$AudioServiceReceiver
extends BroadcastReceiver
{
  public Podcast3912$AudioServiceReceiver (Podcast3912 activity) {
    super ();
    this.activity = activity;
  }
  
  // Reacts to broadcasts from the audio service while it plays this activity's playlist.
  @Override
  public void onReceive (Context context, Intent intent) {
    String action = intent.getAction ();
    // Evaluated for each broadcast; it is false while the service is unbound or the activity has
    // no playlist.
    boolean playerPlaylist = this.activity.isPlayingThisPlaylist ();
	if (playerPlaylist) {
      if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals (action)) {
		String state = intent.getStringExtra ("com.mivorio.dev236075.app245542.extra.STATE");
		int playerType = intent.getIntExtra ("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
		BaseAdapter arrayAdapter = (BaseAdapter) this.activity.getListAdapter ();
		if (arrayAdapter != null) {
		  arrayAdapter.notifyDataSetChanged ();
		}
      } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals (action)) {
	  	// The activity sets seekBar to null in onStop, so position updates are skipped once the
	  	// views are dropped.
	  	if (this.activity.seekBar != null) {
	  	  int progress = intent.getIntExtra ("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
	  	  this.activity.seekBar.setProgress (progress);
	  	  // The same progress value drives both the bar and the time label, so both use one unit.
	  	  this.activity.setTimeCurrentText (TimeFormatter.formatTime (progress));
	  	}
      } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action)) {

      } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals (action)) {

      } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals (action)) {
		// Show the error message in the track title.
		String status = intent.getStringExtra ("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
		if (status != null) {
		  // setTrackTitle also stores the text in statusText, so the error survives a rotation
		  // through onSaveInstanceState.
		  this.activity.setTrackTitle (status);
		}
      }
    }
  }
  
  final Podcast3912 activity;
}

/*
 * Routes audio cache service broadcasts to the owning list activity. Status changes and cache
 * loads redraw the list adapter, and a finished or already cached download can start playback of
 * the matching track. Deletions of a track in the playlist and error messages show as long toasts,
 * and cancellations change nothing. The receiver reads the activity's playlist, audioService and
 * adapter directly, so it is created and registered in the activity's onStart and unregistered in
 * onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3912$AudioCacheServiceReceiver
extends BroadcastReceiver
{
  /**
   * The activity is kept for the receiver's whole life and every handled action dereferences it,
   * so it must not be null.
   */
  public Podcast3912$AudioCacheServiceReceiver (Podcast3912 activity) {
    super ();
    this.activity = activity;
  }
  
  // Reacts to broadcasts from the audio cache service.
  @Override
  public void onReceive (Context context, Intent intent) {
    String action = intent.getAction ();
    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals (action)) {
      // The adapter is null until updateListView first creates it, so early broadcasts only skip
      // the redraw; notifyDataSetChanged makes the rows redraw their cache status.
      BaseAdapter arrayAdapter = (BaseAdapter) this.activity.getListAdapter ();
      if (arrayAdapter != null) {
      	arrayAdapter.notifyDataSetChanged ();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals (action) ||
    			 ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals (action))) {
      String fromUri = intent.getStringExtra ("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (fromUri != null && fromUri.length () > 0) {
		// A null playlist is treated like a URI that is not in the list, so broadcasts for
		// downloads started from other screens are ignored.
		int trackIndex = (this.activity.playlist != null ? this.activity.playlist.indexOfUri (fromUri) : -1);
		if (trackIndex != -1) {
		  // AUTOPLAY defaults to false, so a plain download only updates the rows; the activity's
		  // download-and-play request sends true.
		  if (intent.getBooleanExtra ("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
			// When the service is already bound it gets this playlist before the PLAY intent
			// arrives, so the TRACK_INDEX below refers to this list.
			if (this.activity.audioService != null) {
			  this.activity.audioService.setPlaylist (this.activity.playlist);
			  this.activity.audioService.refresh ();
			  this.activity.audioService.setStartedByUser (true);
			}
			Intent serviceIntent = new Intent ("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
			serviceIntent.putExtra ("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			serviceIntent.putExtra ("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			// The PLAY intent goes out first; startAudioService then binds only when neither a
			// binding nor a pending bind already exists.
			this.activity.startService (serviceIntent);
			this.activity.startAudioService ();
		  }
		}
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals (action)) {
      String fromUri = intent.getStringExtra ("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (fromUri != null && fromUri.length () > 0) {
		if (this.activity.playlist != null && this.activity.playlist.indexOfUri (fromUri) != -1) {
		  Toast.makeText (this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show ();
		}
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals (action)) {
      String filename = intent.getStringExtra ("com.mivorio.dev236075.app245542.extra.FILENAME");
      // Only the load of this activity's own cache data file triggers work; LOADED broadcasts
      // naming any other file are ignored.
      if (filename != null && filename.equals ("Podcast3912_cache.dat")) {
		// This replaces the activity's cacheLoadTask, which onStop cancels.
		this.activity.startCacheRefreshTask ();
		BaseAdapter arrayAdapter = (BaseAdapter) this.activity.getListAdapter ();
		if (arrayAdapter != null) {
		  arrayAdapter.notifyDataSetChanged ();
		}
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals (action)) {
      // Nothing to do when a download is cancelled.
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals (action)) {
      String error = intent.getStringExtra ("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
      if (error != null && error.length () > 0) {
		Toast.makeText (this.activity, error, Toast.LENGTH_LONG).show ();
      }
    }
  }
  
  final Podcast3912 activity;
}

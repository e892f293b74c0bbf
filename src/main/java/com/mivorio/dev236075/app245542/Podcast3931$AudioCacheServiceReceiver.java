package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Podcast3931$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity this receiver updates. It is registered in onStart and unregistered in onStop,
	 * so it only runs while the activity is started.
	 */
	final Podcast3931 podcast;
	
	public Podcast3931$AudioCacheServiceReceiver(Podcast3931 value) {
		super();
		
		podcast = value;
	}
  /**
   * Process broadcasted Intents.
   * @param context The task context for this receiver.
   * @param intent The received intent.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
      final Podcast3931 podcast = this.podcast;
      final String action = intent.getAction();
      
      // Any download status change redraws every row.
      if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    	 BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
         if (adapter != null) {
     		// Refresh the list to show the change
        	 adapter.notifyDataSetChanged();
         }
         
      } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
    		  || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
          String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
          
          // Playback starts only for a URL that belongs to this playlist and a download that was
          // requested with AUTOPLAY true.
          if (fromUri != null && fromUri.length() > 0) {
              // Get the index of the track this file that was just downloaded
           	  int trackIndex = (podcast.playlist != null) ? podcast.playlist.indexOf(fromUri) : -1;
        	
        	  // If this track's index is valid and the user had asked to start it
	          if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false) == true) {
	        	  // Set the playlist to the requested service
	        	  if (podcast.audioService != null) {
			          // Give the service the latest copy of the playlist
	        		  podcast.audioService.setPlaylist(podcast.playlist);

	        		  // Reset current position and state
	        		  podcast.audioService.updatePlaylist();
					  podcast.audioService.setPlayOnLoad(true);
			     }
	        	  
				  // The play intent is sent even when the service is unbound; startPlayerService
				  // below then binds to it.
				  Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);

				  // Send the track index as an extra
				  intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
				  intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				  
				  // Ask the service to start playback for a valid, downloaded file
				  podcast.startService(intent2);
				  
				  // Does nothing if a binding exists or is already pending.
				  podcast.startPlayerService();
	    	 }
         }
    	 
      } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
          String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
          
          if (fromUri != null && fromUri.length() > 0) {
        	  final Playlist playlist = podcast.playlist;
              
        	  // Only mention files that belong to this playlist
        	  if (playlist != null && playlist.indexOf(fromUri) != -1) {
        		  // Only deletions of files in this playlist are announced.
        		  Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	    	 }
         }
    	 
      } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
    	  String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
    	  
    	  // Only this screen's cache file triggers the background refresh; onStop cancels it.
    	  if (filename != null && filename.equals("Podcast3931_cache.dat") == true) {
	      	  // Refresh the cached data in the background
	      	  podcast.fetchTask = new CacheRefreshTask5(podcast);
	      	  if (podcast.fetchTask != null) {
	      		  podcast.fetchTask.execute();
	      	  }

	    	  BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	          if (adapter != null) {
	      		// Refresh the list to show the change
	         	 adapter.notifyDataSetChanged();
	          }
    	  }
         
      } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {

      } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
          
          // An empty or missing message shows no toast.
          if (errorMessage != null && errorMessage.length() > 0) {
       		  Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
          }
       }
  }
}

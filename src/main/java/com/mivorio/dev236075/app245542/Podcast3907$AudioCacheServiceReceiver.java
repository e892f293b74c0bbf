/*
 * Reacts to the audio cache service's broadcasts for the list activity it holds, registered in
 * that activity's onStart and dropped in its onStop. Status changes and a reload of the activity's
 * own cache file redraw the rows. A finished or already cached download carrying the autoplay flag
 * hands the playlist to the audio service and starts the matching track. Deleting a playlist track
 * and a service error each show a toast. Every branch reads the activity's fields directly, and
 * each of those fields may still be null when a broadcast arrives.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3907$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	final Podcast3907 activity;
	public Podcast3907$AudioCacheServiceReceiver(Podcast3907 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent i)
	{
		String action = i.getAction();
	    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// getListAdapter returns null until setupList has installed an adapter, so the redraw
			// is skipped before the first playlist arrives.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    	String fromUri = i.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0) {	
	    		// The playlist is searched by URI string. -1 means either that there is no
	    		// playlist or that the file is not in this screen's playlist, and in both cases
	    		// nothing is played.
	    		int indexInPlaylist = activity.playlist != null ? activity.playlist.indexOf(fromUri) : -1;
	    		// AUTOPLAY defaults to false, so a plain download never starts playback. The
	    		// activity's download-and-play intent fallback sets it to true.
	    		if (indexInPlaylist != -1 && i.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {	
		    		if (activity.audioService != null) {
		    			activity.audioService.setPlaylist(activity.playlist);
		    			activity.audioService.prepare();
		    			activity.audioService.setAutoPlay(true);
		    		}
		    		
	    			// The PLAY intent carries the track's position in the playlist.
	    			// startAudioService binds only when the activity is neither bound nor already
	    			// binding.
	    			Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
	    			playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", indexInPlaylist);
	    			playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);						
					activity.startService(playIntent);
					activity.startAudioService();
	    		}
	    	}
	    }
	    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
	    	String fromUri = i.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0) {
	    		if (activity.playlist != null && activity.playlist.indexOf(fromUri) != -1) {
	    			Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }
	    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
	    	String fileName = i.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
	    	// Only this activity's cache file triggers a rescan of the row states. Loads of other
	    	// files by the service are ignored.
	    	if (fileName != null && fileName.equals(Podcast3907.FILENAME_CACHE)) {
		        activity.startCacheRefreshTask();

		        BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
	    	}
	    }
	    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
	    }
	    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
	    	String message = i.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	    	if (message != null && message.length() > 0) {
	    		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	    	}
	    }
	}
}

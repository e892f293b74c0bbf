/*
 * Reacts to the cache service's broadcasts for the podcast list activity it is given. Status
 * changes redraw the list. A finished or already-cached download of a playlist item can start
 * playback of that item. Deleting a listed file is announced with a toast, and a LOADED broadcast
 * for the cache data file starts a cache sync task. Error messages are shown as toasts. It reads
 * and writes the activity's package-visible fields (playlist, audioService, loadTask) directly,
 * which is why the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/** Receives the broadcasts of the audio cache service */
public class Podcast3925$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The owning activity; every piece of state read or changed here lives on it.
	 */
	final Podcast3925 podcast;

	public Podcast3925$AudioCacheServiceReceiver(Podcast3925 activity) {
	    this.podcast = activity;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {

	    Podcast3925.isUserAction();

	    String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries no data; notifying the adapter makes every row read its cache
			// status again.
			BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
            if (listAdapter != null) {
            	listAdapter.notifyDataSetChanged();
            }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// FROM_URI ties the broadcast to a track; a missing or empty URI is ignored.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				int fileIndex;
				if (podcast.playlist != null) {
					// Only URIs in the activity's current playlist matter; -1 means the file is
					// not listed here or no playlist is held.
					fileIndex = podcast.playlist.indexOfUri(uri);
				} else {
					fileIndex = -1;
				}
				if (fileIndex != -1) {
					// AUTOPLAY defaults to false; context-menu group 11 sends true and group 12
					// sends false when they start the cache service by intent.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoPlay) {
						if (podcast.audioService != null) {
				    		// The service gets the activity's playlist before the PLAY intent, so
				    		// TRACK_INDEX refers to the same list of items.
				    		podcast.audioService.setPlaylist(podcast.playlist);
				    		podcast.audioService.syncPlaylist();
				    		podcast.audioService.setUserAction(Podcast3925.isUserAction());
						}
			        	Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
			        	playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", fileIndex);
			        	playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						// startService delivers the PLAY request; startAudioService then binds,
						// unless a bind is done or pending, so the activity can follow playback.
						podcast.startService(playIntent);
						podcast.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				int fileIndex;
				if (podcast.playlist != null) {
					fileIndex = podcast.playlist.indexOfUri(uri);
				} else {
					fileIndex = -1;
				}
				if (fileIndex != -1) {
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
	    	String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
	    	// Only the cache data file with exactly this name triggers a resync; other LOADED
	    	// broadcasts are ignored.
	    	if (fileName != null && fileName.equals("Podcast3925_cache.dat")) {
		        // onStop cancels whichever task is stored in loadTask.
		        podcast.loadTask = new Podcast3925CacheSyncTask(podcast);
				if (podcast.loadTask != null) {
					podcast.loadTask.execute();
				}
			    BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
	            if (listAdapter != null) {
	            	listAdapter.notifyDataSetChanged();
	            }
	    	}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// Empty messages are dropped, so no blank toast appears.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}

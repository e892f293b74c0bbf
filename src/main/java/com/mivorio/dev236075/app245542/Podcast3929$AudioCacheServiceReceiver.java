/*
 * Reacts to broadcasts from the audio cache service on behalf of the playlist activity it was
 * built with. It dispatches on the action string. Status changes redraw the list, and a finished
 * or already-cached download can start playback of the matching playlist track. Deletions and
 * errors show a toast, and a LOADED report for the cache data file starts a cache refresh. It
 * reads the activity's playlist, audio service and list adapter fields directly, so it only works
 * while that activity lives; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3929$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Kept for the receiver's lifetime; every branch of onReceive reads or drives this activity
	 * rather than the Context passed in.
	 */
	final Podcast3929 activity;
    
	public Podcast3929$AudioCacheServiceReceiver(final Podcast3929 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast3929 activity = this.activity;
		
		String action = intent.getAction();
		// Any cache status change can alter a row's download indicator, so the whole list is
		// redrawn; a null adapter means the list has not been built yet.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
						adapter.notifyDataSetChanged();
				}
		} else if (	"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || 
					"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			// DOWNLOADED and ALREADY_IN_CACHE take the same path; the URI is looked up in the
			// activity's own playlist, and a URI that is not in it yields -1, so nothing happens.
			if (fromUri != null && fromUri.length() > 0) {
				int position = -1;
				if (this.activity.playlist != null) {
					position = this.activity.playlist.indexOfUri(fromUri);
				}

				if (position != -1) {
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoplay) {
						if (this.activity.audioService != null) {
							// The playlist is handed to the service before the PLAY intent so that
							// TRACK_INDEX refers to this playlist's positions; with no service yet
							// the intent is still sent.
							this.activity.audioService.setPlaylist(this.activity.playlist);
							this.activity.audioService.syncPlaylist();

							this.activity.audioService.setUserRequested(true);
						}
						
						Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						
						this.activity.startService(intent2);					

						// startAudioService does nothing when a binding already exists or is
						// pending, so it only binds here if the screen was not yet connected.
						this.activity.startAudioService();
					} // if (autoplay) 
				} // if (position != -1) 
			} // if (fromUri != null && fromUri.length() > 0); 
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0) {
				int position = -1;
				if (this.activity.playlist != null) {
					position = this.activity.playlist.indexOfUri(fromUri);
				}

				// Only deletions of tracks in this playlist are reported to the user.
				if (position != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();			
				} // if (position != -1) 
			} // if (fromUri != null && fromUri.length() > 0);
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (filename != null) {
				// Only the cache data file triggers a refresh of row states; any other file name
				// reported as loaded is ignored here.
				if (filename.equals("Podcast3929_cache.dat")) {
					activity.startCacheRefresh();

					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// A null or empty message is dropped rather than shown as a blank toast.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	} // public void onReceive(Context context, Intent intent)

} // public class Podcast3929$AudioCacheServiceReceiver

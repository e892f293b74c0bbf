/*
 * Receives broadcasts from the audio cache service and reflects them in the owning Podcast3893
 * activity. A status change only redraws the list rows. A finished or already-cached download can
 * start playback, and a deletion or error is shown as a toast. Loading this activity's own cache
 * file starts a CacheRefreshTask8. Podcast3893 registers this receiver in onStart and unregisters
 * it in onStop, so it only runs while the activity is started.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	
	public AudioCacheServiceReceiver(Podcast3893 owner) {
		this.owner = owner;
	}
	
	/**
	 * Activity whose playlist, bound services and list adapter every branch reads or changes.
	 */
	final Podcast3893 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Cache status changes only affect how rows are drawn, so the adapter is told to redraw
		// them.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// The URI names the track that finished downloading; it must belong to the owner's
			// playlist, otherwise nothing happens.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int index = owner.playlist == null ? -1 : owner.playlist.indexOfUri(fromUri);
				if (index != -1) {
					boolean startPlaying = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					// AUTOPLAY is set by the "download and play" menu choice (context group 11)
					// and defaults to false.
					if (startPlaying) {
						// If the audio service is already bound, it gets the current playlist
						// first, so the PLAY request below indexes into the right list.
						if (owner.audioService != null) {
							owner.audioService.setPlaylist(owner.playlist);
					    	owner.audioService.updatePlaylist();
					    	owner.audioService.setUserRequested(true);
						}
				    	// The PLAY intent is sent even when the service is not bound; startService
				    	// creates it, and the track index found above selects the track.
				    	Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, owner, AudioService.class);
				    	intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
				    	intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				    	owner.startService(intent2);
				    	// Binds to the service afterwards; startAudioService does nothing when the
				    	// service is already bound or a bind is pending.
				    	owner.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The toast is shown only when the deleted file belongs to a track in the current
			// playlist.
			if (fromUri != null && fromUri.length() > 0
					&& owner.playlist != null
					&& owner.playlist.indexOfUri(fromUri) != -1) {
				Toast.makeText(owner, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the cache file named for this activity triggers a refresh; LOADED broadcasts
			// for other filenames are ignored.
			if (filename != null && filename.equals("Podcast3893_cache.dat")) {
				owner.playlistLoadTask = new CacheRefreshTask8(owner);
		    	if (owner.playlistLoadTask != null) {
		    		owner.playlistLoadTask.execute();
		    	}
				BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
		    }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// Null or empty error messages are dropped, so no blank toast appears.
			if (error != null && error.length() > 0) {
				Toast.makeText(owner, error, Toast.LENGTH_LONG).show();
			}
		}
	}

}

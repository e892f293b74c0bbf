/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast3915 activity it was
 * built with. Status changes and a reloaded cache file redraw the episode list. A download that
 * finished, or was already cached, starts playback of that track, but only when the broadcast
 * asked for autoplay and the track is in the activity's playlist. Deleting a playlist track and
 * cache errors show up as toasts. The receiver reads and drives the activity's package-private
 * playlist and audioService fields directly, so it relies on the activity registering it in
 * onStart and unregistering it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3915$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose playlist, services and list adapter this receiver acts on; assigned once in
	 * the constructor.
	 */
	final Podcast3915 podcast;
	
	
	public Podcast3915$AudioCacheServiceReceiver(final Podcast3915 podcast) {
		super();
		
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until the activity has built it, so early broadcasts are ignored
			// instead of failing.
			BaseAdapter baseAdapter = (BaseAdapter)podcast.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A missing or empty URI cannot be matched against the playlist, so the broadcast is
			// dropped.
			if (fromName != null && fromName.length() > 0) {
				// If the file is in our playlist and autoplay was requested, start playing it.
				int index = -1;
				if (podcast.playlist != null) {
					index = podcast.playlist.indexOf(fromName);
				}
				
				// Both conditions must hold: for example, a DOWNLOADED broadcast for a URI at
				// playlist index 3 with AUTOPLAY true plays index 3, while a plain download
				// (AUTOPLAY false) or a URI outside the playlist plays nothing.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					// If the audio service is not bound yet, the playlist is not pushed here; the
					// PLAY intent below still starts the service with the track index.
					if (podcast.audioService != null) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.updatePlaylist();
						podcast.audioService.setPlayOnLoad(true);
					}
					
					Intent startIntent = new Intent(
							"com.mivorio.dev236075.app245542.audio.action.PLAY",
							null,
							podcast,
							AudioService.class);
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
					// Player type 2 is the same value that startAudioService and the play button
					// send.
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					podcast.startService(startIntent);
					
					// Binds the service so audioService gets filled in; it does nothing if a bind
					// is already done or in progress.
					podcast.startAudioService();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromName != null && fromName.length() > 0) {
				// See if this is a file in our playlist; if so, notify the user the file has
				// been deleted
				if (podcast.playlist != null && podcast.playlist.indexOf(fromName) != -1) {
					// Only deletions of files in this playlist are reported; other deletions pass
					// silently.
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the cache file belonging to this feed triggers a reload; LOADED broadcasts for
			// other file names are ignored.
			if (fileName != null && fileName.equals("Podcast3915_cache.dat")) {
				// Recomputes the per-row cache state in the background, then redraws the rows that
				// are already visible.
				podcast.startCacheLoadTask();
				
				BaseAdapter baseAdapter = (BaseAdapter)podcast.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// Empty error texts are skipped so no blank toast appears.
			if (error != null && error.length() > 0) {
				Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
			}
		}
	}

}

/*
 * Relays audio-cache broadcasts to the owning Podcast3923 screen, which creates, registers and
 * unregisters this receiver in its onStart and onStop. A status change redraws the list. A
 * finished or already cached download whose URL is in the shown playlist starts that track when
 * the broadcast asked for autoplay. Deleting a playlist file shows a notice, loading this screen's
 * cache file starts a CacheLoadTask, and errors show as a toast. Every branch reads the activity's
 * package-visible fields directly, so it depends on that activity's current playlist and services.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3923$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, services and list adapter every branch reads; set once in the
	 * constructor.
	 */
	final Podcast3923 podcast;

	public Podcast3923$AudioCacheServiceReceiver(Podcast3923 episodeActivity) {
		podcast = episodeActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Status changes carry no extras here; notifying the adapter just makes the list
			// redraw its rows.
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();

		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String card = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (card != null && card.length() > 0) {
				// -1 also covers the case where no playlist is loaded yet, so a download for a URL
				// outside this playlist is ignored.
				int trackIndex = -1;
				if (podcast.playlist != null) {
					trackIndex = podcast.playlist.indexOfUrl(card);
				}
	        	if (trackIndex != -1) {
					// AUTOPLAY defaults to false; the screen's "download and play" intent sets it
					// to true when the cache service was not bound.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoplay) {
						if (podcast.audioService != null) {
							// The service is given this playlist first so the TRACK_INDEX sent
							// below is resolved against the same list.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.updatePlaylist();
							podcast.audioService.setNeedsPlay(true);
						}
						
			            Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
			            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			            podcast.startService(playIntent);  
			            
			            // Binds the audio service only if it is neither bound nor binding, so the
			            // activity gets its service reference.
			            podcast.startAudioService();
					}
	        	}
			}

		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String card = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The notice only appears for files in this playlist; null or empty URIs are ignored.
			if (card != null && card.length() > 0 && podcast.playlist != null
					&& podcast.playlist.indexOfUrl(card) != -1) {
				Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the load of this screen's own cache file triggers a reload; other files are
			// ignored.
			if (filename != null && filename.equals("Podcast3923_cache.dat")) {
				podcast.cacheLoadTask = new CacheLoadTask(podcast);
				if (podcast.cacheLoadTask != null)
					podcast.cacheLoadTask.execute();

	            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	            if (adapter != null)
	            	adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			if (message != null && message.length() > 0) {
				Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}

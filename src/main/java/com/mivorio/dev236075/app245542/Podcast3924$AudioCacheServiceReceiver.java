/*
 * Turns audio cache broadcasts into updates of the podcast list activity it was built with. Status
 * and load events redraw the list rows. A finished or already-cached download of a playlist entry
 * starts playback when the AUTOPLAY extra is true. Deletions and errors raise toasts. It reads and
 * writes the activity's package-visible fields playlist, audioService and cacheLoadTask, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3924$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast3924 podcast;

	public Podcast3924$AudioCacheServiceReceiver(Podcast3924 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Any item's cache status may have changed, so every visible row is redrawn rather than a
		// single row.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
				int selectionIndex = -1;
				if (podcast.playlist != null) {
					// The FROM_URI extra is matched against playlist entries by indexOf. A file
					// that is not in this playlist leaves -1, and then nothing happens.
					selectionIndex = podcast.playlist.indexOf(filename);
				}
				if (selectionIndex != -1) {
					if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
						//  Start playing once the requested file is available.
						if (podcast.audioService != null) {
							// The service is handed this playlist and put under manual control
							// before the PLAY intent is sent, so the TRACK_INDEX below refers to
							// this playlist's order.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.syncPlaylist();
							podcast.audioService.setManualControl(true);
						}
						Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
						startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", selectionIndex);
						startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						podcast.startService(startIntent);
						// Binding is also requested in case the service is not bound yet;
						// startAudioService does nothing while a binding exists or is in progress.
						podcast.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
				int selectionIndex = -1;
				if (podcast.playlist != null) {
					selectionIndex = podcast.playlist.indexOf(filename);
				}
				if (selectionIndex != -1) {
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the load of this activity's own cache file matters; LOADED broadcasts for other
			// files are ignored. A new CacheStatusRefreshTask replaces the field each time, so
			// onStop cancels the latest one.
			if (filename != null && filename.equals("Podcast3924_cache.dat")) {
				podcast.cacheLoadTask = new CacheStatusRefreshTask(podcast);
				if (podcast.cacheLoadTask != null) {
					podcast.cacheLoadTask.execute(new Void[0]);
				}
				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// Null or empty messages are dropped, so no blank toast appears.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

}

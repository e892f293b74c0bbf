/*
 * Reacts to broadcasts from the audio cache service for the Podcast3918 activity it holds, reading
 * and writing that activity's fields directly. A status change redraws the list so each row shows
 * its new cache state. A finished or already-cached download can start playback, but only when its
 * URI is in the activity's playlist and the broadcast asks for autoplay. Deletions of listed
 * tracks and error messages appear as toasts. A load of the activity's cache data file starts a
 * CacheSyncTask2 and redraws the list. The activity registers this receiver in onStart and removes
 * it in onStop, so it only acts while the activity is started.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles status change broadcasts from AudioCacheService
 */
public class Podcast3918$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	/**
	 * Activity whose adapter, playlist, services and tasks this receiver updates; set once by the
	 * constructor.
	 */
	final Podcast3918 activity;

	public Podcast3918$AudioCacheServiceReceiver(
			Podcast3918 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// STATUS_CHANGE carries no extras that are read here; the whole list is redrawn rather
		// than a single row.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.activity
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uriString = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A missing or empty URI is ignored, and so is a URI that the activity's playlist does
			// not hold (index -1), so downloads for other lists never start playback here.
			if (uriString != null && uriString.length() > 0) {
				int index = -1;
				if (this.activity.playlist != null) {
					index = this.activity.playlist
							.indexOfUri(uriString);
				}
				if (index != -1) {
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoPlay) {
						// The service is given this playlist before the PLAY intent is sent, so
						// TRACK_INDEX refers to a position in this list. If the service is not
						// bound yet, the intent is still sent and bindPlayerService connects
						// afterwards.
						if (this.activity.audioService != null) {
							this.activity.audioService
									.setPlaylist(this.activity.playlist);
							this.activity.audioService.refreshPlaylist();
							AudioService audioService = this.activity.audioService;
							audioService.setManualControl(true);
						}
						Intent serviceIntent = new Intent(
								"com.mivorio.dev236075.app245542.audio.action.PLAY", null,
								this.activity, AudioService.class);
						serviceIntent.putExtra(
								"com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
						// PLAYER_TYPE 2 is the same value that bindPlayerService and the play
						// button send.
						serviceIntent.putExtra(
								"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
								2);
						this.activity.startService(serviceIntent);
						this.activity.bindPlayerService();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String uriString = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0) {
				int index = -1;
				if (this.activity.playlist != null) {
					index = this.activity.playlist
							.indexOfUri(uriString);
				}
				if (index != -1) {
					Toast toast = Toast
							.makeText(
									this.activity,
									R.string.downloaded_file_deleted,
									Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the cache file named for this activity triggers a sync; LOADED broadcasts for
			// any other filename are ignored.
			if (filename != null
					&& filename.equals("Podcast3918_cache.dat")) {
				// The new task replaces whatever the field held; onStop cancels the task stored in
				// this field.
				this.activity.cacheLoadTask = new CacheSyncTask2(
						this.activity);
				if (this.activity.cacheLoadTask != null) {
					this.activity.cacheLoadTask.execute();
				}
				BaseAdapter adapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String errorString = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// A null or empty message shows nothing.
			if (errorString != null && errorString.length() > 0) {
				Toast toast = Toast.makeText(this.activity, errorString,
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}

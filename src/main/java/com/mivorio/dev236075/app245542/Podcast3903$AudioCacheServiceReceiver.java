/*
 * Receives the cache service's broadcasts for Podcast3903 and turns them into list redraws,
 * playback starts and toasts on the activity it was built with. Podcast3903.onStart registers it
 * for seven cache actions and onStop unregisters it, so it only runs between those calls. Each
 * branch matches the action against a fixed string and then reads the activity's playlist,
 * audioService and list adapter directly. The receiver keeps no state of its own.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3903$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity this receiver updates; set once in the constructor.
	 */
	final Podcast3903 activity;

	public Podcast3903$AudioCacheServiceReceiver(final Podcast3903 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Podcast3903 activity = this.activity;
		String action = intent.getAction();
		// A status change only asks the list adapter to redraw its rows; nothing happens when no
		// adapter is set yet.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// A finished download and an item found already cached both take this path. The URI is
			// looked up in the activity's playlist, and a URI that is null, empty or not in that
			// playlist is ignored.
			String fromURI = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromURI != null && fromURI.length() > 0) {
				int trackIndex = -1;
				if (this.activity.playlist != null) {
					trackIndex = this.activity.playlist.indexOf(fromURI);
				}
				if (trackIndex != -1) {
					// Playback starts only when the request carried AUTOPLAY true, as the unbound
					// download-and-play request in Podcast3903 sets; a missing extra counts as
					// false.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoplay) {
						if (this.activity.audioService != null) {
							// The service is given this playlist before the PLAY intent so that
							// TRACK_INDEX, found with indexOf above, refers to the same list.
							this.activity.audioService.setPlaylist(this.activity.playlist);
						    this.activity.audioService.updatePlaylist();
						    this.activity.audioService.setUserRequested(true);
						}
						Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					    intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					    this.activity.startService(intent2);
					    // Binds the audio service if it is neither bound nor already binding,
					    // after the PLAY intent has started it.
					    this.activity.startAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
				if (this.activity.playlist != null) {
					int trackIndex = this.activity.playlist.indexOf(filename);
					if (trackIndex != -1) {
						// Deletions of files for tracks outside the current playlist are not
						// reported.
						Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the load of the file named Podcast3903_cache.dat reacts; it starts the
			// activity's CacheRefreshTask11 and then redraws the list.
			if (filename != null && filename.equals("Podcast3903_cache.dat")) {
				this.activity.startTrackInfoTask();
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)
				&& "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch, since CANCELLED is excluded by the first test and
			// gets no handling. A null or empty message shows no toast.
			String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			if (status != null && status.length() > 0) {
				Toast.makeText(this.activity, status, Toast.LENGTH_LONG).show();
			}
		}
	}
}

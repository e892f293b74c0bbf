/*
 * Reacts to broadcasts from the audio cache service for the list activity it is built with. Status
 * changes and loads of the activity's cache file redraw the list. A finished or already-cached
 * download whose URI is in the activity's playlist starts that track when the broadcast asked for
 * autoplay. Deletions of playlist files and error messages appear as long toasts, and
 * cancellations are ignored. The activity registers this receiver in onStart and unregisters it in
 * onStop, and the branches read and write its playlist and audioService fields.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3927$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose list adapter, playlist and audio service the branches below act on.
	 */
	final Podcast3927 activity;
	
	public Podcast3927$AudioCacheServiceReceiver(Podcast3927 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		Podcast3927.userInitiated();
		String action = intent.getAction();
		// Actions are matched by exact string, so an action not listed here falls through every
		// branch and nothing happens.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Refresh the display.
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			// getListAdapter stays null until populateList sets an adapter, so the redraw is
			// skipped before the list is filled.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A missing or empty URI skips playback, since no playlist position can be found for
			// it.
			if (uri != null && uri.length() > 0) {
				// -1 is the not-found value the checks below test, and it stays -1 when no
				// playlist is loaded yet.
				int trackIndex = -1;
				if (this.activity.playlist != null) {
					trackIndex = this.activity.playlist
							.indexOfUri(uri);
				}
				// Playback needs both a match in this playlist and AUTOPLAY true. The default of
				// false means a plain download never plays. The context menu's download-and-play
				// fallback sends true.
				if (trackIndex != -1
						&& intent.getBooleanExtra(
								"com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					// Play the track.
					if (this.activity.audioService != null) {
						// The service gets this activity's playlist first, so TRACK_INDEX refers
						// to positions in this list.
						this.activity.audioService
								.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
						this.activity.audioService
								.setUserInitiated(Podcast3927.userInitiated());
					}
					// PLAY is delivered through startService with player type 2, the same type
					// startAudioService uses. startAudioService then binds, unless a bind already
					// exists or is pending.
					Intent playIntent = new Intent(
							"com.mivorio.dev236075.app245542.audio.action.PLAY", null,
							this.activity, AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							trackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
							2);
					this.activity.startService(playIntent);
					this.activity.startAudioService();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			// Notify user.
			String uri = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Only deletions of files that belong to the current playlist are announced. Other
			// URIs stay silent.
			if (uri != null && uri.length() > 0
					&& this.activity.playlist != null
					&& this.activity.playlist.indexOfUri(uri) != -1) {
				Toast.makeText(this.activity,
						R.string.downloaded_file_deleted,
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String name = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only a load of the activity's own CACHE_FILENAME starts a refresh task and a redraw.
			// Loads of other files are ignored.
			if (name != null && name.equals(Podcast3927.CACHE_FILENAME)) {
				Podcast3927.startCacheRefresh(this.activity);
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Ignore.
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			// Notify user.
			String message = intent
					.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// An error with no text shows nothing.
			if (message != null && message.length() > 0) {
				Toast.makeText(this.activity, message, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}

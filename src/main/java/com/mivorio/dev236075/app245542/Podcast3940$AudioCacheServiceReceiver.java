/*
 * Turns broadcasts from the audio cache service into updates on the Podcast3940 activity that owns
 * this receiver. onStart registers it for seven cache actions and onStop unregisters it. Status
 * changes and a finished cache file load redraw the list. A download or cache hit for a URI in the
 * current playlist starts playback, but only when the broadcast carries AUTOPLAY true. A deletion
 * or error becomes a long toast. Every branch reads or writes the activity's playlist,
 * audioService and loadCacheTask fields directly.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3940$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; every branch works on this activity's fields.
	 */
	final Podcast3940 activity;
	
	public Podcast3940$AudioCacheServiceReceiver(Podcast3940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast3940 activity = this.activity;
		String action = intent.getAction();
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(fileUri != null && fileUri.length() > 0) {
				int index = -1;
				Playlist playlist = activity.playlist;
				if (playlist != null) {
					// indexOf matches by URI. A result of -1 means the finished file is not in the
					// shown list, so nothing happens; the same applies while playlist is still
					// null.
					index = playlist.indexOf(fileUri);
				}
				if(index != -1) {
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev236075.app245542.extra.AUTOPLAY",
							false);
					if(autoPlay) {
						if(activity.audioService != null) {
							// The service gets this playlist before the PLAY intent, so
							// TRACK_INDEX refers to the same list. While unbound this step is
							// skipped, and the intent alone starts the service.
							activity.audioService.setPlaylist(activity.playlist);
				    		activity.audioService.refresh();
				    		activity.audioService.setActive(true);
						}
						Intent msgIntent = new Intent(
								"com.mivorio.dev236075.app245542.audio.action.PLAY",
								null,
								activity,
								AudioService.class);
						msgIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
						msgIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						
						activity.startService(msgIntent);
						// Binds only if neither bound nor already binding, so repeated autoplay
						// broadcasts do not stack bindings.
						activity.startAudioService();
					}
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(fileUri != null && fileUri.length() > 0) {
				// Only deletions of tracks in the current playlist are reported to the user.
				if(activity.playlist != null && activity.playlist.indexOf(fileUri) != -1) {
					Toast.makeText(
							activity,
							R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG)
						.show();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the load of this screen's own cache file triggers a rescan; loads for other
			// file names are ignored.
			if(filename != null && filename.equals("Podcast3940_cache.dat")) {
				// Overwrites any earlier task reference without cancelling it; onStop cancels only
				// the task stored here.
				activity.loadCacheTask = new PodcastCacheSyncTask(activity);
				if(activity.loadCacheTask != null) {
					activity.loadCacheTask.execute();
				}
				
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			if(errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(
						activity,
						errorMessage,
						Toast.LENGTH_LONG)
					.show();
			}
		}
	}
}

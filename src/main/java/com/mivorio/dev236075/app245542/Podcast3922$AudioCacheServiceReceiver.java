/*
 * Turns audio cache service broadcasts into updates on a Podcast3922 activity. A status change
 * redraws the list. A finished or already-cached download whose URI is in the activity's playlist,
 * and whose AUTOPLAY extra is true, hands that playlist to the audio service and starts the
 * matching track. A deletion of a playlist item shows a toast, and loading the cache file named
 * Podcast3922_cache.dat starts a CacheRefreshTask2 and redraws the list. An error with a non-empty
 * message is shown as a toast.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3922$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, services, adapter and cache task this receiver reads and replaces;
	 * the activity registers the receiver in onStart and unregisters it in onStop.
	 */
	final Podcast3922 podcast;

	public Podcast3922$AudioCacheServiceReceiver(Podcast3922 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until the activity's updateListAdapter has installed one, so an
			// early broadcast redraws nothing.
			BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A missing or empty URI gives nothing to match, so the broadcast is dropped.
			if (fromUri != null && fromUri.length() > 0) {
				int fromUriIndex;
				if (podcast.playlist != null) {
					// The match is by URI string against the activity's own playlist; -1,
					// including the case of no playlist, means the download belongs elsewhere and
					// is ignored.
					fromUriIndex = podcast.playlist.indexOf(fromUri);
				} else {
					fromUriIndex = -1;
				}
				if (fromUriIndex != -1) {
					// The activity sends AUTOPLAY true from its download-and-play menu entry when
					// the cache service is unbound; a plain download sends false, and a missing
					// extra counts as false.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoplay) {
						// Giving the service this playlist first means the TRACK_INDEX sent below
						// is read against the same list that produced fromUriIndex.
						if (podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.prepare();
							podcast.audioService.setAutoPlay(true);
						}
						// The PLAY intent goes out even when no service is bound; startAudioPlayer
						// then binds it unless a bind is already done or pending.
						Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
								null, podcast,
								AudioService.class);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", fromUriIndex);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						podcast.startService(playIntent);
						podcast.startAudioPlayer();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int fromUriIndex;
				if (podcast.playlist != null) {
					fromUriIndex = podcast.playlist.indexOf(fromUri);
				} else {
					fromUriIndex = -1;
				}
				if (fromUriIndex != -1) {
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only this one cache file name triggers the refresh task; LOADED broadcasts for any
			// other file are ignored.
			if (fileName != null && fileName.equals("Podcast3922_cache.dat")) {
				// The task is kept on the activity so that onStop can cancel it.
				podcast.cacheLoadTask = new CacheRefreshTask2(podcast);
				if (podcast.cacheLoadTask != null) {
					podcast.cacheLoadTask.execute();
				}
				BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// A null or empty message shows no toast.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}

/*
 * Reacts to audio cache service broadcasts on behalf of the list screen it was built with. A
 * status change, or a reload of the named cache file, redraws the list. A finished or
 * already-cached download whose source URI is in the screen's playlist starts playback when the
 * broadcast asks for autoplay. A delete of a listed item, and any error message, shows a toast.
 * The receiver keeps no state of its own and works directly on the screen's playlist, audioService
 * and playlistCacheTask fields, so it only acts between the screen's onStart registration and its
 * onStop unregistration.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3926$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose fields and methods every branch below reads and writes; set once in the
	 * constructor.
	 */
	final Podcast3926 podcast;

	public Podcast3926$AudioCacheServiceReceiver(Podcast3926 podcast) {
		this.podcast = podcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A cache status change only needs the rows redrawn. The adapter may still be absent
		// before the playlist is built, hence the null check.
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Both outcomes mean the file is usable locally, so they share one path keyed on the
			// original URI.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				int position = -1;
				if(podcast.playlist != null) {
					// indexOf with the URI string gives the track position later sent as
					// TRACK_INDEX. A result of -1 means the download is not part of this screen's
					// playlist, and the broadcast is ignored.
					position = podcast.playlist.indexOf(uri);
				}
				if(position != -1) {
					// Only downloads requested with autoplay start playback here. The extra reads
					// as false when it is absent.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if(autoplay) {
						// A bound service is handed this playlist first, so the index in the play
						// intent refers to the same list, and autoStart is set before the intent
						// arrives.
						if(podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);    
							podcast.audioService.updatePlaylist();
							podcast.audioService.setAutoStart(true);
						}
						// The play intent is sent whether or not the service was bound;
						// startService creates the service if needed. startAudioService then binds
						// it so the screen can call it directly.
						Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);   
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						podcast.startService(playIntent); 
						podcast.startAudioService(); 
					}
				}
			}
		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				if(podcast.playlist != null) {
					int index = podcast.playlist.indexOf(uri);
					// A toast appears only for files in this playlist; deletes of other URIs are
					// silent.
					if(index != -1) {
						Toast.makeText(podcast,
			                       R.string.downloaded_file_deleted, 
			                       Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the named cache file triggers a rebuild of the playlist cache task. The new
			// task replaces the reference that onStop cancels.
			if(filename != null && filename.equals("Podcast3926_cache.dat")) {
				podcast.playlistCacheTask = new PlaylistCacheTask2(podcast);
				if(podcast.playlistCacheTask != null) {
					podcast.playlistCacheTask.execute();
				}
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			//Not implemented
		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			// A missing or empty message produces no toast.
			String msg = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			if(msg != null && msg.length() > 0) {
				Toast.makeText(podcast, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}

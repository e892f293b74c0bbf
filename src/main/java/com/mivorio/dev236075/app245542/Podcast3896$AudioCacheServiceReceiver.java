/*
 * Turns the audio cache service's broadcasts into updates on the podcast list activity it is built
 * with. It redraws the list when cache state changes and starts playback of a finished download
 * when the request asked for autoplay. It also shows toasts for deletions of playlist items and
 * for errors. It reads and writes the activity's package-level playlist and audioService fields,
 * so it relies on the activity registering it in onStart and unregistering it in onStop, while
 * those fields are in use.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3896$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast3896 podcast;

	public Podcast3896$AudioCacheServiceReceiver(Podcast3896 podcast) {
		this.podcast = podcast;
	}

	
	@Override
	public void onReceive(Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	        // The adapter is refreshed rather than rebuilt. A null adapter means the list has not
	        // been set up yet, so nothing is redrawn.
	        BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	        if (adapter != null) {
		        adapter.notifyDataSetChanged();
	        }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int index = -1;
				if (podcast.playlist != null) {
					index = podcast.playlist.indexOf(fromUri);
				}
				// Autoplay applies only to URIs found in the current playlist. indexOf yields -1
				// both for an unknown URI and when no playlist has arrived yet, and either case
				// skips playback. Example: a download of the third item with AUTOPLAY true gives
				// index 2, which is sent as TRACK_INDEX.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
	        		// A bound service is handed this playlist first, so that index 2 names the
	        		// same item there. setPlayOnStart asks it to begin playing once started.
	        		if (podcast.audioService != null) {
	        			podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.updatePlaylist();
						podcast.audioService.setPlayOnStart(true);
					}
	                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
	                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	                podcast.startService(playIntent);
	                // The PLAY intent starts the service by command. startAudioService then binds
	                // to it, unless a bind is already done or pending.
	                podcast.startAudioService();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && podcast.playlist != null
					&& podcast.playlist.indexOf(fromUri) != -1) {
				Toast.makeText(podcast,
						R.string.downloaded_file_deleted,
						Toast.LENGTH_LONG
				).show();
			}
	    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
	        String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
	        // Only the load of this activity's own cache file triggers a refresh; LOADED
	        // broadcasts for other filenames are ignored.
	        if (filename != null && filename.equals("Podcast3896_cache.dat")) {
				podcast.startCacheRefresh();
	            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	            if (adapter != null) {
		            adapter.notifyDataSetChanged();
	            }
	        }
	    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
	        
	    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
	    	String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	    	if (message != null && message.length() > 0) {
		        Toast.makeText(podcast,
						message,
						Toast.LENGTH_LONG
				).show();
	    	}
		}
	}
}

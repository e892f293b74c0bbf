/*
 * Reacts to cache-service broadcasts for the owning list activity. A status change redraws the
 * rows, and a finished or already-cached download of a track in the current playlist can start
 * that track when the broadcast asks for autoplay. A deletion of a playlist track shows a toast, a
 * reload of this screen's cache data file restarts the cache sync and redraws, and an error
 * message is shown as a toast. The receiver reads and drives the activity's package-visible
 * playlist and audioService fields directly; the activity registers it in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3917$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity, whose fields every branch reads and whose methods it calls.
	 */
	final Podcast3917 activity;
	
	public Podcast3917$AudioCacheServiceReceiver(Podcast3917 activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Handles each cache action the activity's filter admits; CANCELLED matches a branch that does
	 * nothing, and any other action falls through every branch.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is cast to BaseAdapter only for notifyDataSetChanged; it is null until
            // updateListAdapter has set one, and then nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
        	String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
            	// Stays -1 when there is no playlist or the URI is not in it, and then the
            	// broadcast is ignored.
            	int index = -1;
            	if (this.activity.playlist != null) {
            		index = this.activity.playlist.indexOf(fromUri);
            	}
            	if (index != -1) {
    				// The flag defaults to false, so a broadcast without it only records the
    				// download and never plays.
    				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
    				if (autoPlay) {
                        if (this.activity.audioService != null) {
                        	// The activity's playlist is handed to a bound service first, so the
                        	// index sent below refers to the same list; with no service bound yet
                        	// this step is skipped and the PLAY intent is still sent.
                        	this.activity.audioService.setPlaylist(this.activity.playlist);
                        	this.activity.audioService.updatePlaylist();
                        	this.activity.audioService.setAutoPlay(true);
                        }
			    		Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
			    		playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
			    		// The same player type value the activity sends from startAudioService and
			    		// its play button.
			    		playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			    		this.activity.startService(playIntent);
			    		// Binds the player if it is neither bound nor binding, so audioService is
			    		// set for later broadcasts and menus.
			    		this.activity.startAudioService();
    				}
            	}
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
            	// A toast appears only when the deleted URI belongs to the current playlist;
            	// deletions of other tracks pass silently.
            	boolean deleted = false;
            	if (this.activity.playlist != null) {
            		int index = this.activity.playlist.indexOf(fromUri);
            		if (index != -1) {
            			deleted = true;
            		}
            	}
            	if (deleted) {
            		Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            	}
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of this screen's own cache data file triggers a resync; loads of other
            // files are ignored.
            if ((fileName != null) && (fileName.equals("Podcast3917_cache.dat"))) {
                // Starts a new CacheSyncTask, stored so onStop can cancel it, and redraws the list
                // at once without waiting for the task to finish.
                Podcast3917.startCacheLoad(this.activity);
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
        	// A missing or empty message shows nothing.
        	String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        	if ((error != null) && (error.length() > 0)) {
        		Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show();
        	}
        }
	}

}

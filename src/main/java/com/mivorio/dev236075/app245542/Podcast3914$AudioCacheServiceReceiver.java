/*
 * Receives broadcasts from the audio cache service for the list activity it was built with, and
 * turns each action into a list redraw, an auto-play start, a toast or a cache re-sync. The
 * receiver keeps no state of its own. It reads and writes the activity's playlist, audioService,
 * loadCacheTask and list adapter, and checks each of them for null. Download and delete actions
 * look up the FROM_URI extra in the current playlist, so broadcasts for uris outside this playlist
 * cause nothing. The activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3914$AudioCacheServiceReceiver
	extends BroadcastReceiver {
		/**
		 * Owning activity; every field the handler touches lives there.
		 */
		final Podcast3914 activity;
		
		public Podcast3914$AudioCacheServiceReceiver(Podcast3914 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
			
        	// A status change carries no payload, so redrawing through the adapter is enough for
        	// the rows to show the new cache state.
        	if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// update selected track options
				
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					   "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        		// The extra holds the source uri, so it is matched with indexOfUri rather than by
        		// file path.
        		String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        		
        		if ((fileName != null) && (fileName.length() > 0)) {
        			boolean autoPlay = false;
        			int index;
        			
        			// With no playlist the index is forced to -1, which skips the whole auto-play
        			// branch.
        			if (activity.playlist != null) {
        				index = activity.playlist.indexOfUri(fileName);
        			} else {
        				index = -1;
        			}
        			
        			if (index != -1) {
	        			// AUTOPLAY is read only for tracks in this playlist; the activity's
	        			// download-and-play intent sets it true and plain download sets it false.
	        			autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	        			
	        			if (autoPlay) {
		    				// auto play
		    				
		    				if (activity.audioService != null) {
		    					// A bound service gets this playlist first, so the TRACK_INDEX in
		    					// the play intent refers to this playlist's items.
		    					activity.audioService.setPlaylist(activity.playlist);
		    					activity.audioService.update();
								activity.audioService.setActive(true);
		    				} 
		    				
							Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", 
		    						null, activity, AudioService.class);
							
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			        		
							// The play request goes through startService whether or not the
							// service was bound, and binding afterwards lets the activity reach it
							// once connected.
							activity.startService(playIntent);
        					activity.bindAudioService();
	        			}
        			}
        		}
        	} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
        		String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        		
        		if ((fileName != null) && (fileName.length() > 0)) {
        			// The toast appears only when the deleted uri belongs to this playlist.
        			if ((activity.playlist != null) && (activity.playlist.indexOfUri(fileName) != -1)) {
	    				Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        			}
        		}
	    	} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
	    		String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
	    		
	    		// Only a load of this activity's own cache file triggers a re-sync; loads of other
	    		// files are ignored.
	    		if ((fileName != null) && fileName.equals("Podcast3914_cache.dat")) {
	    			// update list to show cache items
	    			
	    			activity.loadCacheTask = new PlaylistCacheSyncTask2(activity);
	    			
	    			if (activity.loadCacheTask != null) {
	    				activity.loadCacheTask.execute();
	    			}
				
					// The list is also redrawn at once, before the sync task finishes.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		}
	    	} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
	    		// nothing to do
	    	} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
	    		// A missing or empty message produces no toast rather than a blank one.
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	    		
	    		if ((errorMessage != null) && (errorMessage.length() > 0)) {
	    			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
	    		}
	    	}
		}
	}

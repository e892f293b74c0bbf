/*
 * Background pass over the owner's playlist that brings each cached item's saved flag and status
 * in line with storage and the playback service. If anything changed, it refreshes the list
 * adapter on the UI thread. doInBackground returns a Boolean for onPostExecute, and returns false
 * at once when the playlist or the cache service is missing. With a playback service bound, it
 * also sends queued downloads and sets PLAYING, STREAMING, PAUSED or STOPPED states; without one,
 * it only clears saved flags. The loops check isCancelled before each item.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask {

    public CacheRefreshTask8(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
    	// Becomes true on any cache write that the list rows should show.
    	boolean refresh = false;
    	if (owner.playlist == null || owner.audioCacheService == null) {
    		return new Boolean(refresh);
    	}
    	
    	// Check both free space and existence of the SD card
    	boolean freeSpace = StorageChecker.hasFreeSpace();
    	boolean sdCardExists = StorageChecker.isSdCardPresent();
    	if (owner.audioService != null) {
    		// A service is running so check carefully
        	boolean currentPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
    		AudioItem playing;
    		// When the service holds a different playlist, playing is the empty item, so no track
    		// here counts as current.
    		if (currentPlaylist ) {
    			playing = owner.audioService.getCurrentItem();
    		} else {
    			playing = AudioItem.empty();
    		}
    		int playlistSize = owner.playlist.size();
    		for (int i = 0; i < playlistSize && !isCancelled(); i++) {
    			AudioItem item = owner.playlist.getItem(i);
    			if (item != null) {
    				String file = item.getFile();
    				// Is this the currently playing item from the current playlist?
    		        boolean currentTrack = item.isSameItem(playing);
    		        // Only deal with the track state if it is held in the cache
    		        if (owner.audioCacheService.isCached(file)) {
    		        	// Get the cache item
    		        	CacheItem cacheItem = owner.audioCacheService.getCacheItem(file);
    			        if (cacheItem.isSaved()) {
    			    		// A saved item is marked unsaved when free space is short or
    			    		// access$3100 returns false for its file.
    			    		if (!freeSpace || !Podcast3893.access$3100(owner, file)) {
	    			    		owner.audioCacheService.putBoolean(file, false);
    	    					refresh = true;
	    			    	}
    			        }
    		        	
    			        // Check the download state
    			    	CacheStatus status = cacheItem.getStatus();
    		    		// Queued items go to download only when the SD card is present, the item
    		    		// is downloadable and its download is not done.
    		    		if (sdCardExists && status == CacheStatus.QUEUED) {
    		    			if (item.isDownloadable()) {
    		    				if (!item.getDownload().isDone()) {
    		    					owner.audioCacheService.download(item.getFile(), false, false);
    	    					}
    		    			}
    		    		} else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
    		    			// Check the track is still the active item if the current playlist        		 
    				    	if (!currentPlaylist || !currentTrack) {
    	    					owner.audioCacheService.setState(file, CacheStatus.STOPPED);
    	    					refresh = true;
        		        	}
    		    		}
    		        }
        			
    		        // Update the playback status if it's in the current playlist
        			if (currentPlaylist && currentTrack) {
        				// This block runs for the current track even when it is not cached. If the
        				// service is neither playing nor paused, the state is left as it was.
        				if (owner.audioService.isPlaying()) {
    		            	if(owner.audioService.isStreaming()) {
    		            		owner.audioCacheService.setState(file, CacheStatus.STREAMING);
        						refresh = true;
    		            	} else {
    			            	owner.audioCacheService.setState(file, CacheStatus.PLAYING);
        						refresh = true;
    		            	}
			        	} else if (owner.audioService.isPaused()) {
		            		owner.audioCacheService.setState(file, CacheStatus.PAUSED);
    						refresh = true;
						}
        			}
        		}
    		}
    	} else {
    		// Without a playback service, playback states are never touched. Only the saved-flag
    		// check runs.
    		int playlistSize = owner.playlist.size();
    		for (int i = 0; i < playlistSize && !isCancelled(); i++) {
    			AudioItem item = owner.playlist.getItem(i);
    			if (item != null) {
    				String file = item.getFile();
    		        if (owner.audioCacheService.isCached(file)) {
    		        	CacheItem cacheItem = owner.audioCacheService.getCacheItem(file);
				        if (cacheItem.isSaved()) {
				    		if (!freeSpace || !Podcast3893.access$3100(owner, file)) {
    			    			owner.audioCacheService.putBoolean(file, false);
		    					refresh = true;
			    			}
				        }
    		        }
        		}
        	}
    	}
		return new Boolean(refresh);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Never null, because every path of doInBackground returns a Boolean.
		Boolean refresh = (Boolean)result;
		if (!isCancelled()) {
			if (refresh) {
				// Assumes the list adapter is a BaseAdapter. notifyDataSetChanged redraws the rows
				// with the new cache states.
				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Nothing needs undoing, since each change was written to the cache service as it happened.
	 */
	@Override
	protected void onCancelled() {
	}
	
    final Podcast3893 owner;
}

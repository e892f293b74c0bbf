/*
 * Background pass that reconciles the cache service's per-file records for every item in the
 * Podcast3914 playlist. Cached flags not confirmed by isDownloaded on readable storage are
 * cleared. With an audio service, it also queues downloads, stops stale PLAYING or STREAMING
 * records and writes the player's state onto the current item. The Boolean result decides whether
 * the list adapter is refreshed.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask2 extends AsyncTask
{
	final Podcast3914 podcast;

    public PlaylistCacheSyncTask2(Podcast3914 podcast)
    {
    	this.podcast = podcast;
    }
    
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
    	// A missing playlist or cache service ends the run with false, so no refresh follows.
    	if (podcast.playlist == null ||
    		podcast.audioCacheService == null)
    	{
    		if (podcast.playlist != null)
    		{ 
	    		AudioCacheService cache = podcast.audioCacheService;
    		}
    		
    		return new Boolean(false);
    	}

    	boolean updateNeeded = false;
    	boolean geoTrap = StorageChecker.isReadable();
    	boolean available = StorageChecker.isWritable();
        
        if (podcast.audioService != null)
        {
        	boolean same = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
	        // If the service plays another playlist, AudioItem.empty() is used as current, so no
	        // item counts as current.
	        AudioItem current = same ? podcast.audioService.getCurrentItem() : AudioItem.empty();
	    	int size = podcast.playlist.size();
	    	
	    	for (int i = 0; i < size; i++)
	    	{
	    		// Checked before each item, so cancellation stops the loop between items; a
	    		// cancelled task never reaches onPostExecute.
	    		if (isCancelled())
	    		{
	    			break;
	    		}
	    		
	    		AudioItem item = podcast.playlist.get(i);

	    		if (item != null)
	    		{
		    		String file = item.getUrl();
		    		boolean isCurrent = item.isSameAs(current);
		
		    		if (podcast.audioCacheService.contains(file))
		    		{
		    			CacheItem cache = podcast.audioCacheService.getItem(file);
		    			
		    			// The cached flag is cleared unless storage is readable and isDownloaded
		    			// accepts this file.
		    			if (cache.isCached() && (!geoTrap || !podcast.isDownloaded(file)))
		    			{
		    				podcast.audioCacheService.putBoolean(file, false);
		    				updateNeeded = true;
		    			}
		
		    			CacheStatus status = cache.getStatus();
		    			
		        		// Downloads need writable storage, a QUEUED record, a cacheable item and a
		        		// non-local source. If storage isn't writable, a QUEUED record matches
		        		// neither branch and is left alone.
		        		if (available &&
		        			status == CacheStatus.QUEUED)
		        		{
		        			if (item.isCacheable() && !item.getSource().isLocal())
		        			{
		        				podcast.audioCacheService.download(item.getUrl(), false, false);
		        			}
		        		}
		        		else if (status == CacheStatus.PLAYING ||
		        				 status == CacheStatus.STREAMING)
		    			{
		            		// Example: a record left PLAYING for item 3 while the player is on
		            		// item 1 of the same playlist is set to STOPPED.
		            		if (!same ||
		            			!isCurrent)
		            		{
		    	    			podcast.audioCacheService.setState(file, CacheStatus.STOPPED);
		    	    			updateNeeded = true;
		            		}
		    			}
		    		}
		
		    		// For the item the player is on, the record follows the player: STREAMING or
		    		// PLAYING while playing, PAUSED when paused, unchanged otherwise. This happens
		    		// even if the cache had no record for the file.
		    		if (same &&
		    			isCurrent)
		            {
		        		if (podcast.audioService.isPlaying())
		        		{
		        			if (podcast.audioService.isStreaming())
		        			{
		    	    			podcast.audioCacheService.setState(file, CacheStatus.STREAMING);
	    	    				updateNeeded = true;
		        			}
		        			else
		        			{
		    	    			podcast.audioCacheService.setState(file, CacheStatus.PLAYING);
	    	    				updateNeeded = true;
		        			}
		        		}
		        		else if (podcast.audioService.isPaused())
		        		{
		    				podcast.audioCacheService.setState(file, CacheStatus.PAUSED);
	    	    			updateNeeded = true;
		        		}
		            }
	    		}
	    	}
        }
        else
        {
        	int size = podcast.playlist.size();
        	
        	for (int i = 0; i < size; i++)
        	{
	    		if (isCancelled())
	    		{
	    			break;
	    		}
	    		
	    		AudioItem item = podcast.playlist.get(i);
	    		
	    		if (item != null)
	    		{
	        		String file = item.getUrl();
	        		
	        		// Without an audio service, only the cached-flag check runs; the short-circuit
	        		// means getItem is called only for files the cache contains.
	        		if (podcast.audioCacheService.contains(file) &&
	        			podcast.audioCacheService.getItem(file).isCached() &&
	        			(!geoTrap || !podcast.isDownloaded(file)))
	        		{
	        			podcast.audioCacheService.putBoolean(file, false);
	        			updateNeeded = true;
	        		}
	    		}
        	}
        }

        return new Boolean(updateNeeded);
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
    	Boolean update = (Boolean)result;
    	
        // A refresh is requested only when the task was not cancelled and at least one record
        // changed.
        if (!isCancelled() && update)
        {
        	BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
        	
        	if (adapter != null)
        	{
        		adapter.notifyDataSetChanged();
        	}
        }
    }
}

/*
 * Background pass that brings the cache service's per-file records in line with storage and the
 * audio service for every item in the activity's playlist. With an audio service, it clears cached
 * flags that storage no longer confirms and starts downloads for queued remote cacheable items
 * when storage is writable. It also stops PLAYING or STREAMING records that aren't the current
 * item, and marks the current item STREAMING, PLAYING or PAUSED to match the player. Without an
 * audio service, only the cached-flag check runs. The returned Boolean tells onPostExecute whether
 * to refresh the list.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class EpisodeCacheSyncTask2 extends AsyncTask
{
	final Podcast3913 activity;

    public EpisodeCacheSyncTask2(Podcast3913 activity)
    {
    	this.activity = activity;
    }
    
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
    	// With no playlist or no cache service there is nothing to check, so false is returned and
    	// the list is not refreshed.
    	if (activity.playlist == null ||
    		activity.audioCacheService == null)
    	{
    		if (activity.playlist != null)
    		{ 
	    		AudioCacheService cache = activity.audioCacheService;
    		}
    		
    		return new Boolean(false);
    	}

    	boolean updateNeeded = false;
    	boolean geoTrap = StorageChecker.isReadable();
    	boolean available = StorageChecker.isWritable();
        
        if (activity.audioService != null)
        {
        	boolean same = activity.playlist.isSameAs(activity.audioService.getPlaylist());
	        // When the service is on another playlist, AudioItem.empty() is used as current, so
	        // the isSameAs check below matches no item.
	        AudioItem current = same ? activity.audioService.getCurrentItem() : AudioItem.empty();
	    	int size = activity.playlist.size();
	    	
	    	for (int i = 0; i < size; i++)
	    	{
	    		// Cancellation is checked once per item, so a cancelled run stops between items;
	    		// AsyncTask then calls onCancelled instead of onPostExecute.
	    		if (isCancelled())
	    		{
	    			break;
	    		}
	    		
	    		AudioItem item = activity.playlist.get(i);

	    		if (item != null)
	    		{
		    		String file = item.getUrl();
		    		boolean isCurrent = item.isSameAs(current);
		
		    		if (activity.audioCacheService.contains(file))
		    		{
		    			CacheItem cache = activity.audioCacheService.getItem(file);
		    			
		    			// The cached flag is cleared unless storage is readable and isCached
		    			// accepts this file.
		    			if (cache.isCached() && (!geoTrap || !Podcast3913.isCached(activity, file)))
		    			{
		    				activity.audioCacheService.putBoolean(file, false);
		    				updateNeeded = true;
		    			}
		
		    			CacheStatus status = cache.getStatus();
		    			
		        		// A download starts only for a QUEUED record, and only when storage is
		        		// writable, the item is cacheable and its source isn't local. With
		        		// unwritable storage, a QUEUED record falls through to the next check,
		        		// which does nothing for it.
		        		if (available &&
		        			status == CacheStatus.QUEUED)
		        		{
		        			if (item.isCacheable() && !item.getSource().isLocal())
		        			{
		        				activity.audioCacheService.download(item.getUrl(), false, false);
		        			}
		        		}
		        		else if (status == CacheStatus.PLAYING ||
		        				 status == CacheStatus.STREAMING)
		    			{
		            		if (!same ||
		            			!isCurrent)
		            		{
		    	    			activity.audioCacheService.setState(file, CacheStatus.STOPPED);
		    	    			updateNeeded = true;
		            		}
		    			}
		    		}
		
		    		// Only the item the player is on reaches this block. Its record gets STREAMING
		    		// or PLAYING while playing and PAUSED when paused, and is otherwise left
		    		// unchanged. This runs even when the cache holds no record for the file.
		    		if (same &&
		    			isCurrent)
		            {
		        		if (activity.audioService.isPlaying())
		        		{
		        			if (activity.audioService.isStreaming())
		        			{
		    	    			activity.audioCacheService.setState(file, CacheStatus.STREAMING);
	    	    				updateNeeded = true;
		        			}
		        			else
		        			{
		    	    			activity.audioCacheService.setState(file, CacheStatus.PLAYING);
	    	    				updateNeeded = true;
		        			}
		        		}
		        		else if (activity.audioService.isPaused())
		        		{
		    				activity.audioCacheService.setState(file, CacheStatus.PAUSED);
	    	    			updateNeeded = true;
		        		}
		            }
	    		}
	    	}
        }
        else
        {
        	int size = activity.playlist.size();
        	
        	for (int i = 0; i < size; i++)
        	{
	    		if (isCancelled())
	    		{
	    			break;
	    		}
	    		
	    		AudioItem item = activity.playlist.get(i);
	    		
	    		if (item != null)
	    		{
	        		String file = item.getUrl();
	        		
	        		if (activity.audioCacheService.contains(file) &&
	        			activity.audioCacheService.getItem(file).isCached() &&
	        			(!geoTrap || !Podcast3913.isCached(activity, file)))
	        		{
	        			activity.audioCacheService.putBoolean(file, false);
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
    	
        // The adapter is notified only after an uncancelled run that changed at least one record.
        if (!isCancelled() && update)
        {
        	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        	
        	if (adapter != null)
        	{
        		adapter.notifyDataSetChanged();
        	}
        }
    }
}

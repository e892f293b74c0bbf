/*
 * Reconciles the cache entry of every item in the podcast playlist with storage and the player,
 * off the UI thread, and refreshes the list if anything changed. doInBackground clears download
 * marks that storage no longer backs, starts queued downloads, and rewrites playback states so
 * only the player's current item shows PLAYING, STREAMING or PAUSED. It returns a Boolean change
 * flag that onPostExecute uses to decide whether to call notifyDataSetChanged on the UI thread.
 * Cancellation stops the item loop early and suppresses the refresh.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask<Object,Object,Object>
{
	final Podcast3910 podcast;
	
	public CacheSyncTask7( Podcast3910 podcast )
	{
		this.podcast = podcast;
	}
	
	protected Object doInBackground( Object... params ) 
	{
		boolean changed = false;
		
		if( podcast.playlist != null && podcast.cacheService != null )
		{
			boolean ready = StorageChecker.isStorageMounted();
			boolean cacheOn = StorageChecker.isCacheAllowed();
			
			if( podcast.audioService != null )
			{
				// The player counts as playing this list only when its playlist is the same one;
				// otherwise current is AudioItem.empty() and no item is given a live state.
				boolean playing = podcast.playlist.isSame( podcast.audioService.getPlaylist() );
				AudioItem current = playing ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = podcast.playlist.size();
				for( int i = 0 ; i < count ; i++ )
				{
					if( isCancelled() )
						break;
					
					AudioItem item = podcast.playlist.getItem(i);
					if( item == null )
						continue;
					
					String url = item.getUrl();
					boolean isCurrent = item.matches(current);
					boolean cached = podcast.cacheService.isCached(url);
					
					if( cached )
					{
						CacheItem cacheItem = podcast.cacheService.getCacheItem(url);
						if( cacheItem.isDownloaded() )
						{
							// A downloaded mark survives only if storage is mounted and
							// podcast.isDownloaded agrees; for example, with storage unmounted
							// ready is false, so false is written for the url and changed becomes
							// true.
							boolean keep = ready && podcast.isDownloaded(url);
							if( !keep )
							{
								podcast.cacheService.putBoolean(url,false);
								changed = true;
							}
						}
						
						CacheStatus state = cacheItem.getStatus();
						
						// Queued items are downloaded only when caching is allowed, the item is
						// streamable and its source is not local.
						if( cacheOn && state == CacheStatus.QUEUED )
						{
							if( item.isStreamable() )
							{
								if( !item.getSource().isLocal() )
									podcast.cacheService.download( item.getUrl(), false, false );
							}
						}
						else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING)
						{
							// Live states left on items the player is not on are reset to STOPPED.
							if (!playing || !isCurrent)
							{
								podcast.cacheService.setState(url,CacheStatus.STOPPED);
								changed = true;
							}
						}
					}
					
					if( playing && isCurrent )
					{
						if( podcast.audioService.isPlaying() )
						{
							if( podcast.audioService.isStreaming() )
							{
								podcast.cacheService.setState( url, CacheStatus.STREAMING );
								changed = true;
							}
							else
							{
								podcast.cacheService.setState( url, CacheStatus.PLAYING );
								changed = true;
							}
						}
						else if( podcast.audioService.isPaused() )
						{
							podcast.cacheService.setState( url, CacheStatus.PAUSED );
							changed = true;
						}
					}
				}
			}
			else
			{
				int count = podcast.playlist.size();	
				for( int i = 0 ; i < count ; i++ )
				{
					if( isCancelled() )
						break;
					
					AudioItem item = podcast.playlist.getItem(i);
					if( item == null )
						continue;
					
					String url = item.getUrl();
					boolean cached = podcast.cacheService.isCached(url);
					if( cached )
					{
						CacheItem cacheItem = podcast.cacheService.getCacheItem(url);
	
						// Without a player, only the downloaded marks are checked.
						if( !cacheItem.isDownloaded() )
							continue;
						
						boolean keep = ready && podcast.isDownloaded(url);
						if( !keep )
						{
							podcast.cacheService.putBoolean(url,false);
							changed = true;
						}
					}
				}
			}
		}
		
		return new Boolean( changed );
	}	
	
    protected void onPostExecute( Object result ) 
    {
    	Boolean changed = (Boolean)result;

        if( !isCancelled() )
        {
            if( changed.booleanValue() )
            {
            	BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            	if( adapter != null )
            		adapter.notifyDataSetChanged();
            }
        }
    }
    
    protected void onCancelled()
    {
    }
}

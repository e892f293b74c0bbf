/*
 * Connects an episode screen to the audio cache service. It stores the service, requests the named
 * cache file and, for the current track, updates its status and the menu items. Stored progress is
 * loaded from the cache only when the audio service is absent or is not on this track of this
 * playlist, so a live position is not overwritten.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection16 implements ServiceConnection
{
	final Podcast3913_Episode episode;

	EpisodeCacheConnection16(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
    public final void onServiceConnected(ComponentName className, IBinder binder) 
    {
    	episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    	episode.cacheServiceBound = true;
    	
    	if (episode.cacheService != null)
    	{
    		episode.cacheService.requestCache("Podcast3913_cache.dat");
	        
	        if (episode.playlist != null)
	        {
		        AudioItem item = episode.playlist.get(episode.currentTrack);

		        if (item != null)
		        {
		        	episode.updateStatus(item.getUrl());
		        	
		        	if (episode.audioService != null)
		        	{
				        // wasPlaying starts true and turns false when the service's playlist
				        // differs or its index points to another track. Example: currentTrack 2
				        // while the service is at index 0 gives false, so the cached progress is
				        // shown.
				        boolean wasPlaying = true;
				
				        if (episode.playlist != null)
				        {
				            if (!episode.playlist.isSameAs(episode.audioService.getPlaylist()) ||
				            	episode.audioService.getCurrentIndex() != episode.currentTrack)
				            {
				            	wasPlaying = false;
				            }
				        }
				        
				        if (!wasPlaying)
				        {
				        	episode.updateProgressFromCache(item.getUrl());
				        }
		        	}
		        	else
		        	{
		        		episode.updateProgressFromCache(item.getUrl());
		        	}
		        }
		        
		        episode.updateMenuItems();
	        }
    	}
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) 
    {
    	episode.cacheServiceBound = false;
    	episode.cacheService = null;
    }
};

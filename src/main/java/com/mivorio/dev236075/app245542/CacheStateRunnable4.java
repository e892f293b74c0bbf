/*
 * Sets the episode screen's status from the audio service first, with PLAYING or PAUSED taking
 * priority, then falls back to the cache service's stored state for the current file; the menu
 * items are refreshed on every run.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateRunnable4 implements Runnable
{
	final Podcast3913_Episode.AudioCacheServiceReceiver receiver;

	CacheStateRunnable4(Podcast3913_Episode.AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
    public final void run()
	{
    	if (receiver.episode.audioService != null)
    	{
    		if (receiver.episode.audioService.isPlaying())
    		{
    			receiver.episode.setStatus(CacheStatus.PLAYING);
    		}
    		else if (receiver.episode.audioService.isPaused())
    		{
    			receiver.episode.setStatus(CacheStatus.PAUSED);
    		}
    		else if (receiver.episode.cacheService != null)
    		{
    			receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFile()));
    		}
    	}
    	else if (receiver.episode.cacheService != null)
    	{
    		receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFile()));
    	}

    	receiver.episode.updateMenuItems();
    }		
}

/*
 * Refreshes the episode screen's cache status indicator and download menu from whichever service
 * is bound, with player state taking priority over cache state.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateUpdateTask2 implements Runnable
{
	final Podcast3910_Episode.AudioCacheServiceReceiver receiver;
	
	CacheStateUpdateTask2( Podcast3910_Episode.AudioCacheServiceReceiver receiver )
	{
		this.receiver = receiver;
	}
	
	public void run() 
	{
        // Check current player state
        if( receiver.episode.audioService != null )
        {
        	// Order matters: playing wins over paused, and only an idle player falls through to
        	// the cached state for getCurrentUri(); with neither service bound the status is left
        	// as it is, but the menu is still updated.
        	if( receiver.episode.audioService.isPlaying() )
        	{
        		receiver.episode.showStatus( CacheStatus.PLAYING );
        	}
        	else if( receiver.episode.audioService.isPaused() )
        	{
        		receiver.episode.showStatus( CacheStatus.PAUSED );
        	}
        	else if( receiver.episode.cacheService != null ) 
            {
        		receiver.episode.showStatus( receiver.episode.cacheService.getState( receiver.episode.getCurrentUri() ) );
            }
        }
        else if( receiver.episode.cacheService != null ) 
        {
    		receiver.episode.showStatus( receiver.episode.cacheService.getState( receiver.episode.getCurrentUri() ) );
        }
        
        receiver.episode.updateDownloadMenu();
	}
}

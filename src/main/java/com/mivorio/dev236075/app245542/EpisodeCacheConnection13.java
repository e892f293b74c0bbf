/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, requests
 * the episode cache file and refreshes the selected track's cache status, progress and download
 * menu; on disconnect it drops the reference and clears cacheBinding.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection13 implements ServiceConnection
{
	private final Podcast3910_Episode episode;
	
	EpisodeCacheConnection13( Podcast3910_Episode episode )
	{
		this.episode = episode;
	}
	
	public void onServiceConnected( ComponentName className, IBinder service )
	{
		episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheBinding = true;
		
		if( episode.cacheService != null )
		{
			episode.cacheService.requestCache( "Podcast3910_cache.dat" );
			
			if( episode.playlist != null )
			{
				// The track shown is playlist item trackIndex; a null item skips the status and
				// progress refresh, but the download menu is still updated.
				AudioItem item = episode.playlist.getItem( episode.trackIndex );
				if( item != null )
				{
					episode.updateCacheStatus( item.getUrl() );
					
					if( episode.audioService != null )
					{
						// Skipped when this track is the one loaded in the player
						boolean isCurrent = episode.playlist.isSame( episode.audioService.getPlaylist() ) && episode.audioService.getCurrentIndex() == episode.trackIndex;
						if( !isCurrent )
							episode.updateProgressFor( item.getUrl() );
					}
					else
					{
						episode.updateProgressFor( item.getUrl() );
					}
				}
				
				episode.updateDownloadMenu();
			}
		}
	}

	public void onServiceDisconnected( ComponentName className )
	{
		episode.cacheBinding = false;
		episode.cacheService = null;
	}
}

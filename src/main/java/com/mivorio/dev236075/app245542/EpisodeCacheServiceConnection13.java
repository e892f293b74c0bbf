/*
 * On connecting to the audio cache service, stores it on the episode screen and requests the cache
 * file. It then refreshes the current track's status, its saved progress and the menu. On
 * disconnect it clears both the reference and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection13
	implements ServiceConnection
{
	final Podcast3908_Episode episode;

	EpisodeCacheServiceConnection13(Podcast3908_Episode podcast3908_episode)
	{
		super();
		episode = podcast3908_episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		ServiceBinder serviceBinder = (ServiceBinder) binder;
    	episode.audioCacheService = ((AudioCacheService) serviceBinder.getService());
    	episode.cacheBound = true;
		if(episode.audioCacheService != null)
		{
			episode.audioCacheService.requestCache("Podcast3908_cache.dat");
	
			// Now, set the correct status for the current item
			if(episode.playlist != null)
			{
				// currentTrackIndex selects the item. A null item skips the status and progress
				// updates, but the menu still updates.
				AudioItem audioitem = episode.playlist.getItem(episode.currentTrackIndex);
				if(audioitem != null)
				{
					String uri = audioitem.getUri();
					episode.updateStatus(uri);
					if(episode.audioService != null)
					{
						// Progress is read from the cache only when the player is not on this
						// exact playlist and track; otherwise the player's live position, copied
						// by EpisodeProgressUpdater13, is used.
						boolean correctPlaylist = false;
						if(episode.playlist.sameAs(episode.audioService.getPlaylist()) &&
							episode.audioService.getCurrentTrackIndex() == episode.currentTrackIndex)
						{
							correctPlaylist = true;
						}
						if(!correctPlaylist)
						{
							episode.updateProgressFromCache(uri);
						}
					} else
					{
						// With no player bound, the cached position is the only source.
						episode.updateProgressFromCache(uri);
					}
				}
				episode.updateMenuVisibility();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}
}

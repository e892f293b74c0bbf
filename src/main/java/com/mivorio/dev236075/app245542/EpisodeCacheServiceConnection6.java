/*
 * When the cache service binds, the episode screen stores it, requests the named cache and
 * refreshes the current track's status and download menu. The saved position for the file is
 * restored only when the audio service is not on this track of this playlist. This keeps the
 * position of live playback from being overwritten. On disconnect, both the service and the bound
 * flag are cleared.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection6 implements ServiceConnection
{
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.requestCache("Podcast3935_cache.dat");
			
			if (episode.playlist != null) {
				AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
				if (audioItem != null) {
					String currentFile = audioItem.getUrl();
					episode.refreshStatus(currentFile);

					boolean controllingThisTrack = false;
					if (episode.audioService != null) {
						if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
							// Both the same playlist and the same track index are required. A
							// matching index in a different playlist still restores the saved
							// position.
							if (episode.audioService.getCurrentTrackIndex() == episode.currentTrack)
								controllingThisTrack = true;
						}
					}
					if (!controllingThisTrack) {
						episode.restoreSavedPosition(currentFile);
					}
				}

				// The menu is updated whenever a playlist exists, even if the current item was
				// null.
				episode.updateDownloadMenu();
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheBound = false;
		episode.cacheService = null;
	}
	
	EpisodeCacheServiceConnection6(Podcast3935_Episode p3935_episode)
	{
		episode = p3935_episode;
	}
	
	final Podcast3935_Episode episode;
}

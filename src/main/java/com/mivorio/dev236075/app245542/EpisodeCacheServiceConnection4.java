/*
 * On connect, stores the cache service, loads the shared cache file and refreshes the current
 * track's status. Progress is then filled from the cache unless the audio service is already on
 * that same track of this playlist. On disconnect it clears the bound flag and the service
 * reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection4 implements ServiceConnection
{
	final Podcast3930_Episode episode;
	
	EpisodeCacheServiceConnection4(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	public final void onServiceConnected(final ComponentName paramComponentName, final IBinder paramIBinder)
	{
		this.episode.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
		this.episode.cacheServiceBound = true;
		if (this.episode.cacheService != null)
		{
			this.episode.cacheService.requestCache("Podcast3930_cache.dat");
			if (this.episode.playlist != null)
			{
				// currentTrack may point past the playlist; a null item skips the status and
				// progress steps but still updates the menu.
				AudioItem localAudioItem1 = this.episode.playlist.getItem(this.episode.currentTrack);
				if (localAudioItem1 != null)
				{
					this.episode.refreshStatus(localAudioItem1.getUrl());
					if (this.episode.audioService == null) {
						this.episode.updateProgressFromCache(localAudioItem1.getUrl());
					} else {
						// Saved progress is applied when the service plays another playlist or
						// another track index; otherwise the cached position is not used.
						if ((!this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) || (this.episode.audioService.getCurrentTrackIndex() != this.episode.currentTrack)) {
							this.episode.updateProgressFromCache(localAudioItem1.getUrl());
						}
					}
				}
				// Menu items are refreshed whenever a playlist exists.
				this.episode.updateMenuItems();
			}
		}
	}
	
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		this.episode.cacheServiceBound = false;
		this.episode.cacheService = null;
	}
}

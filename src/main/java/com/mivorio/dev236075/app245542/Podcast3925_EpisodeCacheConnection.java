/*
 * Connects an episode screen to the audio cache service. On connect it loads this screen's cache
 * file, then for the current track it refreshes the cache status, restores saved progress unless
 * the audio service is already on that exact track, and updates menu items. Disconnect clears the
 * flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3925_EpisodeCacheConnection implements ServiceConnection {

	final Podcast3925_Episode episode;
	
	Podcast3925_EpisodeCacheConnection(Podcast3925_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		// The flag is set before the null check, so it can be true while audioCache is null.
		this.episode.cacheServiceBound = true;
		if (null != this.episode.audioCache) {
			this.episode.audioCache.requestCache("Podcast3925_cache.dat");
			if (null != this.episode.playlist) {
				//Get cache status for current track
				AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
				if (null != item) {
					this.episode.updateCacheStatus(item.getCacheKey());
					if (null != this.episode.audioService) {
						// Restoring while the service plays this same track would overwrite its
						// live position with the stored one.
						if (!(this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && (this.episode.audioService.getCurrentTrackIndex() == this.episode.currentTrack))) {
							this.episode.restoreProgress(item.getCacheKey());
						}
					} else {
						this.episode.restoreProgress(item.getCacheKey());
					}
				}
				this.episode.updateMenuItems();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.episode.cacheServiceBound = false;
		this.episode.audioCache = null;
	}

}

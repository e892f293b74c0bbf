/*
 * Connects an episode screen to the audio cache service: stores it on the episode, marks it bound,
 * asks it to load the cache file, then refreshes the current track's status, saved position and
 * download menu items. Disconnect clears the bound flag and the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
	final Podcast3932_Episode	episode;
	
	CacheServiceConnection8(final Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}
	
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		episode.audioCache = (AudioCacheService)((ServiceBinder)service).getService();
		// The bound flag is set before the null check, so it reads true even when getService
		// returned null.
		episode.cacheServiceBound = true;

		if (episode.audioCache != null) {
			// The list screen's cache connection requests this same file name.
			episode.audioCache.requestCache("Podcast3932_cache.dat");
			
			if (episode.playlist != null) {
				// A null item skips the status and position updates, but download items are still
				// refreshed below.
				final AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null) {
					episode.updateStatusFor(item.getKey());
					if (episode.audioService != null) {
						final boolean samePlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						final boolean sameEpisode = samePlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);
						// The saved position is not restored for the episode the player is on. With
						// no audio service, it is always restored.
						if (!sameEpisode) {
							episode.updateTrackProgress(item.getKey());
						}
					} else {
						episode.updateTrackProgress(item.getKey());
					}
				}
				episode.updateDownloadItems();
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName className) {
		episode.cacheServiceBound = false;
		episode.audioCache = null;
	}
}

/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and
 * requests Podcast3895_cache.dat. If a playlist is loaded, it refreshes the cache status of the
 * item at currentTrackIndex, that item's progress and the menu visibility. On disconnect it clears
 * both the reference and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection10 implements ServiceConnection {
	final Podcast3895_Episode episode;

	EpisodeCacheServiceConnection10(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.requestCache("Podcast3895_cache.dat");
			if (episode.playlist != null) {
				final AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
				if (item != null) {
					episode.updateCacheStatus(item.getKey());
					if (episode.audioService != null) {
						// Progress is read from the cache only when the player is on another
						// playlist or another track, or no player is bound. Otherwise the live
						// player position drives the seek bar.
						if (!episode.playlist.matches(episode.audioService.getPlaylist())	|| episode.audioService.getTrackIndex() != episode.currentTrackIndex) {
							episode.updateProgress(item.getKey());
						}
					} else {
						episode.updateProgress(item.getKey());
					}
				}
				episode.updateMenuVisibility();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}

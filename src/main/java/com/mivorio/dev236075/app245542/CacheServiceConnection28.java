/*
 * Connects the episode screen Podcast3894_Episode to AudioCacheService. On connect it stores the
 * service and the bound flag, and only a non-null service loads the screen's cache file. With a
 * playlist, it refreshes the status of the item at trackIndex, restores that item's saved progress
 * unless the player is on it, and updates the menu items. Disconnect clears the flag and the
 * service field.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads the cache file and restores the episode's saved position.
 */
final class CacheServiceConnection28 implements ServiceConnection {
   private final Podcast3894_Episode episode;
   
   CacheServiceConnection28(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder)service).getService();
		// Set even if getService returned null.
		episode.cacheServiceBound = true;
		if (episode.audioCache != null) {
			episode.audioCache.requestCache("Podcast3894_cache.dat");
			if (episode.playlist != null) {
				final AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
				   // Status is refreshed for the current item whether or not its progress is
				   // restored afterwards.
				   episode.refreshStatus(item.getUrl());
					if (episode.audioService != null) {
					   // The saved position is restored unless the service is on this exact
					   // episode, whose live position takes precedence.
					   if (!episode.playlist.isSameAs(episode.audioService.getPlaylist()) || episode.audioService.getCurrentIndex() != episode.trackIndex) {
					      episode.restoreProgress(item.getUrl());
					   }
					} else {
					   episode.restoreProgress(item.getUrl());
					}
				}
				// Runs whenever a playlist exists, even when trackIndex has no item.
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
	   episode.cacheServiceBound = false;
	   episode.audioCache = null;
	}
}

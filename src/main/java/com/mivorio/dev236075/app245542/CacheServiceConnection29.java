/*
 * Connects a Podcast3898_Episode screen to the audio cache service and asks it to load the
 * screen's cache file. It then refreshes the shown track's cache status and, unless the player is
 * already on that track, restores the track's saved position before updating the menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {

	final Podcast3898_Episode episode;

	CacheServiceConnection29(Podcast3898_Episode e) {
		episode = e;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get
		// AudioCacheService instance
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		episode.cacheBoundFlag = true;

		if (episode.audioCache != null) {
			episode.audioCache
					.requestCache("Podcast3898_cache.dat");

			if (episode.playlist != null) {
				AudioItem item = episode.playlist
						.getItem((episode.trackIndex));

				// A null item skips both the status refresh and the position restore, but the
				// menus are still updated below.
				if (item != null) {
					episode.refreshCacheStatus(item.getUri());

					if (episode.audioService != null) {
						boolean correctStream = false;

						// Example: with the service on the same playlist at index 3 and trackIndex
						// 3, the live stream is left alone; at index 2 the saved position is
						// restored.
						if (episode.playlist.isSamePlaylist(episode.audioService
								.getPlaylist())
								&& episode.audioService.getCurrentIndex() == episode.trackIndex) {
							correctStream = true;
						}

						if (!correctStream) {
							episode.restoreSavedPosition(item.getUri());
						}
					} else {
						episode.restoreSavedPosition(item.getUri());
					}
				}

				episode.updateMenuItemVisibility();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.cacheBoundFlag = false;
		episode.audioCache = null;
	}

}

/*
 * Tracks the binding to the audio cache service for an episode screen. On connect it stores the
 * service, loads the cache file "Podcast3934_cache.dat", and brings the status, saved progress and
 * menu items in line with the track at trackIndex. On disconnect it drops the reference and the
 * bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection5 implements ServiceConnection {
	final Podcast3934_Episode episode;

	EpisodeCacheConnection5(Podcast3934_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is assumed to be a ServiceBinder wrapping an AudioCacheService; any other
		// binder fails the cast.
		episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		episode.cacheBound = true;

		if (episode.audioCache != null) {
			episode.audioCache.requestCache("Podcast3934_cache.dat");

			if (episode.playlist != null) {
				// The status is refreshed for the item at trackIndex; a null item skips status and
				// progress, but updateMenuItems still runs.
				final AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateStatusFor(item.getCacheKey());

					boolean readyForPlayback = false;
					if (episode.audioService != null) {
						final boolean isSamePlaylist = episode.playlist.isCurrentPlaylist(episode.audioService.getPlaylist());
						final boolean isPlayingTrack = episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
						// Stored progress is skipped only when the audio service is on this
						// playlist and on this track index.
						if (isSamePlaylist && isPlayingTrack) {
							readyForPlayback = true;
						}
					}

					if (!readyForPlayback) {
						episode.updateProgressFor(item.getCacheKey());
					}
				}

				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}

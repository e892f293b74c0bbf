/*
 * Stores the connected cache service on the shared episode, requests its cache file, then
 * refreshes the current track's status, saved position and download menu items. On disconnect it
 * clears the reference and bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection11 implements ServiceConnection {
	final Podcast3915_Episode episode;

	AudioServiceConnection11(Podcast3915_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// We've bound to the cache service, cast the IBinder and get
		// the AudioCacheService instance
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// The bound flag is set even if getService returned null, so the steps below may be
		// skipped while the flag reads true.
		episode.cacheServiceBound = true;

		if (episode.cacheService != null) {
			episode.cacheService.requestCache("Podcast3915_cache.dat");
			if (episode.playlist != null) {
				final AudioItem currentTrack = episode.playlist
						.getItem(episode.currentTrackIndex);
				if (currentTrack != null) {
					episode.updateStatusFor(currentTrack.getUrl());
					if (episode.audioService != null) {
						boolean bounded = episode.playlist
								.contains(episode.audioService.getCurrentUrl());
						// The saved position is updated only when the audio service's URL is not
						// in the playlist or its track index differs.
						if (bounded && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
							// All is good, nothing else required
						} else {
							episode.updateSavedPosition(currentTrack.getUrl());
						}
					} else {
						episode.updateSavedPosition(currentTrack.getUrl());
					}
				}

				// Runs whenever a playlist exists, even if no track sits at the current index.
				episode.updateDownloadMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}

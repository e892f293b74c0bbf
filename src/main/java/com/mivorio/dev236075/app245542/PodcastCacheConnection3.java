/*
 * Binds the Podcast3934 screen to the audio cache service. On connect it stores the service, loads
 * "Podcast3934_cache.dat", enables autoplay when the audio service holds this playlist, passes the
 * cache to the list adapter and refreshes the playback UI. On disconnect it clears the flag and
 * the cache state and detaches the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection3 implements ServiceConnection {
	final Podcast3934 podcast;

	PodcastCacheConnection3(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder binder) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		podcast.audioCacheBound = true;

		podcast.audioCacheService.requestCache("Podcast3934_cache.dat");

		if (podcast.audioService != null) {
			if (podcast.playlist != null) {
				if (podcast.playlist.isCurrentPlaylist(podcast.audioService.getPlaylist())) {
					// Autoplay is only switched on here, never off.
					podcast.audioService.setAutoPlay(true);
				}
			}
		}

		final
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			// The adapter receives the cache before updatePlaybackUi runs, so the refreshed rows
			// can read cache states.
			adapter.setAudioCache(podcast.audioCacheService);
		}

		Podcast3934.updatePlaybackUi(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheBound = false;

		Podcast3934.clearCacheState(podcast);

		final
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache(null);
		}
	}
}

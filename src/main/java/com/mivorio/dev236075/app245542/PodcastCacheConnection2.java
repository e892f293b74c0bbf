package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service to a Podcast3932 screen and keeps its menu, playback switch and list
 * adapter in step with whether the service is connected.
 */
final class PodcastCacheConnection2 implements ServiceConnection {
	final Podcast3932 podcast;
	
	PodcastCacheConnection2(final Podcast3932 inPodcast) {
		podcast = inPodcast;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// Set before invalidateOptionsMenu so the menu is rebuilt with the service marked as bound.
		podcast.cacheServiceBound = true;
		podcast.audioCacheService.requestCache("Podcast3932_cache.dat");
		podcast.invalidateOptionsMenu();
		
		// Playback is enabled only when the audio service holds this screen's own playlist.
		if ((podcast.audioService != null) && (podcast.playlist != null)
				&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			podcast.audioService.setPlaybackEnabled(true);
		}
		
		// The adapter gets the cache before refreshTrackList, so the refreshed rows can read it.
		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache(podcast.audioCacheService);
		}
		Podcast3932.refreshTrackList(podcast);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Cleared before invalidateOptionsMenu so the menu sees the service as gone.
		podcast.cacheServiceBound = false;
		Podcast3932.clearCacheSource(podcast);
		podcast.invalidateOptionsMenu();
		
		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			// Keeps the list from reading a service that has disconnected.
			adapter.setAudioCache(null);
		}
	}
}

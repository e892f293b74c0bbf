/*
 * Connects the playlist screen to the audio cache service. On connect it loads this screen's cache
 * file, enables caching on the audio service when it plays this playlist, gives the cache to the
 * list adapter and refreshes views. Disconnect clears the flag and cache state and detaches the
 * cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3926CacheConnection implements ServiceConnection {

	final Podcast3926 podcast;

	Podcast3926CacheConnection(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.podcast.cacheBound = true;
		this.podcast.cacheService.requestCache("Podcast3926_cache.dat");
		Podcast3926.getPlaybackMode();
		if ((null != this.podcast.audioService) && (null != this.podcast.playlist)) {
			if (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
				this.podcast.audioService.setCachingEnabled(true);
			}
		}
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (null != adapter) {
			adapter.setAudioCache(this.podcast.cacheService);
		}
		Podcast3926.refreshViews(this.podcast);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.podcast.cacheBound = false;
		Podcast3926.clearCacheState(this.podcast);
		Podcast3926.getPlaybackMode();
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (null != adapter) {
			// The cast picks the setAudioCache overload that takes an AudioCache.
			adapter.setAudioCache((AudioCache) null);
		}
	}
}

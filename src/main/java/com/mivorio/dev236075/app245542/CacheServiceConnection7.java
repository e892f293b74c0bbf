/*
 * Links the podcast screen to the cache service. On connect it stores the service, loads the
 * shared cache file, and marks the cache as available on the audio service when that service plays
 * the same playlist. It then hands the service to the playlist adapter and starts a cache scan. On
 * disconnect it clears the bound flag, the cache source and the adapter's provider.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection
{
	final Podcast3930 podcast;
	
	CacheServiceConnection7(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void onServiceConnected(final ComponentName paramComponentName, final IBinder paramIBinder)
	{
		this.podcast.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
		this.podcast.cacheBound = true;
		// Loads records from the same data file name that the episode screen requests.
		this.podcast.cacheService.requestCache("Podcast3930_cache.dat");
		Podcast3930.isDownloadEnabled();
		if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
			this.podcast.audioService.setCacheAvailable(true);
		}
		PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if (localPlaylistAdapter != null) {
			localPlaylistAdapter.setCacheProvider(this.podcast.cacheService);
		}
		Podcast3930.startCacheScan(this.podcast);
	}
	
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		this.podcast.cacheBound = false;
		Podcast3930.clearCacheSource(this.podcast);
		Podcast3930.isDownloadEnabled();
		PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if (localPlaylistAdapter != null) {
			// The adapter gets a null provider so it no longer reads from the service that went
			// away.
			localPlaylistAdapter.setCacheProvider((CacheProvider)null);
		}
	}
}

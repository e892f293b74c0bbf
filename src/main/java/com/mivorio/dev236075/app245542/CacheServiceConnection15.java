/*
 * Binds the Podcast3897 screen to the audio cache service. On connect it stores the service, loads
 * the screen's cache file, tells the player the cache is available when both share the playlist,
 * and hands the cache to the list adapter before refreshing the playback views. On disconnect it
 * undoes these steps.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection
{
    final Podcast3897 podcast;

  CacheServiceConnection15(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      this.podcast.cacheServiceBound = true;
      this.podcast.audioCacheService.requestCache("Podcast3897_cache.dat");
      this.podcast.getShuffleMode();
      // The player is told only when it holds this same playlist.
      if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
          this.podcast.audioService.setCacheAvailable(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
      if (adapter != null) {
          adapter.setCache(this.podcast.audioCacheService);
      }

      this.podcast.refreshPlaybackViews();
  }

  public final void onServiceDisconnected(ComponentName name) {
      this.podcast.cacheServiceBound = false;
      // Cached state is cleared and the adapter gets null, so rows stop reading from the lost
      // service.
      this.podcast.clearCacheState();
      this.podcast.getShuffleMode();
      PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
      if (adapter != null) {
          adapter.setCache((AudioCache) null);
      }

  }
}

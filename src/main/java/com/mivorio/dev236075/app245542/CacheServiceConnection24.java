/*
 * Links Podcast3912 to AudioCacheService. On connect it stores the service, marks it bound and
 * requests the cache file. It tells the audio service a cache is available when both hold the same
 * playlist, hands the cache service to the list adapter and refreshes playback state. On
 * disconnect it clears the bound flag and the cache state and detaches the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection {
  final Podcast3912 podcast;

  CacheServiceConnection24(Podcast3912 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.podcast.audioCacheBound = true;
    this.podcast.audioCacheService.requestCache("Podcast3912_cache.dat");
    Podcast3912.isCacheAvailable();
    if (this.podcast.audioService != null && podcast.playlist != null) {
      boolean found = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
      // The cache is flagged as available only when the playlist shown here is the one the audio
      // service holds.
      if (found) {
        this.podcast.audioService.setCacheAvailable(true);
      }
    }

    PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheService(this.podcast.audioCacheService);
    }

    Podcast3912.refreshPlaybackState(this.podcast);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.podcast.audioCacheBound = false;
    Podcast3912.clearAudioCacheState(this.podcast);
    Podcast3912.isCacheAvailable();
    PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheService(null);
    }
  }
}

/*
 * Binds the playlist screen to the audio cache service. On connect it stores the service on the
 * shared Podcast3933 and opens the named cache file. It tells the audio service a cache is
 * available when both share a playlist, then hands the cache to the list adapter and refreshes the
 * playback UI. On disconnect it clears the bound flag and cache state and detaches the cache from
 * the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
   final Podcast3933 podcast;

   CacheServiceConnection9(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.podcast.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.podcast.cacheBound = true;
      this.podcast.cacheService.requestCache("Podcast3933_cache.dat");
      this.podcast.getShuffleMode();
      if(this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
         this.podcast.audioService.setCacheAvailable(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if(adapter != null) {
         adapter.setCache(this.podcast.cacheService);
      }

      Podcast3933.updatePlaybackUi(this.podcast);
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.podcast.cacheBound = false;
      Podcast3933.clearCacheState(this.podcast);
      this.podcast.getShuffleMode();
      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if(adapter != null) {
         adapter.setCache((AudioCache)null);
      }

   }
}

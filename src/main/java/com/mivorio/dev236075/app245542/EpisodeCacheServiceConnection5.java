/*
 * Connects the episode screen to the audio cache service and opens the shared cache file. It then
 * refreshes the shown track's cache status and saved progress before updating the menu items.
 * Disconnecting drops the service reference and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection5 implements ServiceConnection {
   final Podcast3933_Episode episode;

   EpisodeCacheServiceConnection5(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.episode.cacheBound = true;
      if(this.episode.cacheService != null) {
         this.episode.cacheService.requestCache("Podcast3933_cache.dat");
         if(this.episode.playlist != null) {
            AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
            if(item != null) {
               this.episode.refreshStatus(item.getKey());
               if(this.episode.audioService != null) {
                  // Saved progress is restored only when the audio service is not already on this
                  // exact track, so a live position is not replaced by a stored one. With no audio
                  // service, the saved progress is restored.
                  boolean isCurrentDownload = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
                  if(!isCurrentDownload) {
                     this.episode.restoreProgress(item.getKey());
                  }
               } else {
                  this.episode.restoreProgress(item.getKey());
               }
            }

            // Menu items are updated whenever a playlist exists, even if the current index has no
            // item.
            this.episode.updateMenuItems();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.episode.cacheBound = false;
      this.episode.cacheService = null;
   }
}

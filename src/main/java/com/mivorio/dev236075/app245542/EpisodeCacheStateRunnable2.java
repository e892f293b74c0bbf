/*
 * Sets the episode screen's status text from the audio service's playing or paused state first,
 * otherwise from the cache service's stored state for the current URI. If neither service gives a
 * state the text is left as is; menu items are refreshed in every case.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeCacheStateRunnable2 implements Runnable {
   final Podcast3933_Episode$AudioCacheServiceReceiver receiver;

   EpisodeCacheStateRunnable2(Podcast3933_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void run() {
      if(this.receiver.episode.audioService != null) {
         if(this.receiver.episode.audioService.isPlaying()) {
            this.receiver.episode.updateStatusText(CacheStatus.PLAYING);
         } else if(this.receiver.episode.audioService.isPaused()) {
            this.receiver.episode.updateStatusText(CacheStatus.PAUSED);
         } else if(this.receiver.episode.cacheService != null) {
            this.receiver.episode.updateStatusText(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUri()));
         }
      } else if(this.receiver.episode.cacheService != null) {
         this.receiver.episode.updateStatusText(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUri()));
      }

      this.receiver.episode.updateMenuItems();
   }
}

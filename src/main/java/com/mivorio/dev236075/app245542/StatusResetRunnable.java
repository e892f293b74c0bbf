/*
 * Runs one status refresh for a Podcast3894_Episode screen, reached through its
 * AudioCacheServiceReceiver. It reads the bound audioService and audioCache fields when it runs,
 * picks one CacheStatus for setStatusText, then calls updateMenuItems.
 */
package com.mivorio.dev236075.app245542;

/**
 * Shows the episode's status from player state first, else from the cache state for the current
 * URL.
 */
final class StatusResetRunnable implements Runnable {
   private final Podcast3894_Episode$AudioCacheServiceReceiver receiver;
   
   StatusResetRunnable(final Podcast3894_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }
   
   @Override
   public void run() {
      if (receiver.episode.audioService != null) {
         // Playing and paused reflect the player as a whole. No check ties them to this episode.
         if (receiver.episode.audioService.isPlaying()) {
         	receiver.episode.setStatusText(CacheStatus.PLAYING);
         } else if (receiver.episode.audioService.isPaused()) {
         	receiver.episode.setStatusText(CacheStatus.PAUSED);
         } else if (receiver.episode.audioCache != null) {
         	// A bound player that is neither playing nor paused falls through to the cache. With
         	// no cache bound either, setStatusText is not called and the old text stays.
         	receiver.episode.setStatusText(receiver.episode.audioCache.getState(receiver.episode.getCurrentUrl()));
         }
      } else if (receiver.episode.audioCache != null) {
      	receiver.episode.setStatusText(receiver.episode.audioCache.getState(receiver.episode.getCurrentUrl()));
      }
      
      // The menu is refreshed even with neither service bound.
      receiver.episode.updateMenuItems();
   }
}

/*
 * Runnable that shows the episode's cache status, preferring the player's live state: playing or
 * paused wins, and otherwise the cache's stored state for the current URI is shown. The menu items
 * are updated on every run.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateRunnable2 implements Runnable
{
   final Podcast3896_Episode$AudioCacheServiceReceiver receiver;

   CacheStateRunnable2(Podcast3896_Episode$AudioCacheServiceReceiver receiver)
   {
     this.receiver = receiver;
   }

   public final void run()
   {
      if(this.receiver.episode.audioService != null)
      {
         if(this.receiver.episode.audioService.isPlaying())
         {
            this.receiver.episode.showStatus(CacheStatus.PLAYING);
         }
         else if(this.receiver.episode.audioService.isPaused())
         {
            this.receiver.episode.showStatus(CacheStatus.PAUSED);
         }
         else if(this.receiver.episode.audioCache != null)
         {
            this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
         }
      }
      else if(this.receiver.episode.audioCache != null)
      {
         this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
      }

      this.receiver.episode.updateMenuItems();
   }
}

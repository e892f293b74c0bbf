/*
 * Blinks the episode's current-time text. Each run shows it (0, VISIBLE) or hides it (4,
 * INVISIBLE) according to hasPendingStart, then flips that flag for the next run.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeToggleVisibilityRunnable implements Runnable {
   final Podcast3933_Episode episode;

   EpisodeToggleVisibilityRunnable(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void run() {
      if(this.episode.currentTimeText != null) {
         if(this.episode.hasPendingStart) {
            this.episode.currentTimeText.setVisibility(0);
         } else {
            this.episode.currentTimeText.setVisibility(4);
         }

         this.episode.hasPendingStart = !this.episode.hasPendingStart;
      }

   }
}

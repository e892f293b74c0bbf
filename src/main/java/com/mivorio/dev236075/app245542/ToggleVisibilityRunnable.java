/*
 * Blinks the playlist screen's current-time text. Each run shows it (0, VISIBLE) when extraFlag is
 * set and hides it (4, INVISIBLE) otherwise, then flips the flag.
 */
package com.mivorio.dev236075.app245542;

final class ToggleVisibilityRunnable implements Runnable {
   final Podcast3933 podcast;

   ToggleVisibilityRunnable(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if(this.podcast.currentTimeText != null) {
         if(this.podcast.extraFlag) {
            this.podcast.currentTimeText.setVisibility(0);
         } else {
            this.podcast.currentTimeText.setVisibility(4);
         }

         this.podcast.extraFlag = !this.podcast.extraFlag;
      }

   }
}

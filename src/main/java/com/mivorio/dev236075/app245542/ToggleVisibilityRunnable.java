package com.mivorio.dev236075.app245542;

/**
 * Each run flips indicatorView between VISIBLE (0) and INVISIBLE (4), so repeated runs make it
 * blink.
 */
final class ToggleVisibilityRunnable implements Runnable {
   final Podcast3933 podcast;

   ToggleVisibilityRunnable(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if(this.podcast.indicatorView != null) {
         if(this.podcast.indicatorVisible) {
            this.podcast.indicatorView.setVisibility(0);
         } else {
            this.podcast.indicatorView.setVisibility(4);
         }

         this.podcast.indicatorVisible = !this.podcast.indicatorVisible;
      }

   }
}

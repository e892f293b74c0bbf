/*
 * Holds one Podcast3894 and reads and writes that activity's currentTimeView and blinkVisible
 * fields, so other code that sets blinkVisible changes which state the next run shows.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * One blink step: applies blinkVisible to the view, then inverts it, so runs alternate. It does
 * not repost itself.
 */
final class PodcastBlinkRunnable4 implements Runnable {
   private final Podcast3894 podcast;
   
   PodcastBlinkRunnable4(final Podcast3894 podcast) {
      this.podcast = podcast;
   }

   @Override
   public void run() {
      // Without a view the flag is not flipped.
      if (this.podcast.currentTimeView != null) {
         if (this.podcast.blinkVisible) {
            this.podcast.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
         }
         // Example: with blinkVisible true the view becomes VISIBLE and the flag turns false, so
         // the next run hides it.
         this.podcast.blinkVisible = !this.podcast.blinkVisible;
      }
   }
}

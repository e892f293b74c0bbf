/*
 * Each run reads the bound audio service's position and shows it on Podcast3894's seek bar and
 * time label. While playing, it posts the screen's progressUpdater field one second later, so that
 * field must refer to this runnable for the loop to continue.
 */
package com.mivorio.dev236075.app245542;

/**
 * Pushes the playback position to the progress bar and reposts progressUpdater every second while
 * playing.
 */
final class PodcastProgressRunnable3 implements Runnable {
   private final Podcast3894 podcast;

   PodcastProgressRunnable3(final Podcast3894 podcast) {
      this.podcast = podcast;
   }

   @Override
   public void run() {
      // With no bound service nothing is shown and nothing is reposted, so the loop ends.
      if (this.podcast.audioService == null) return;
      if (this.podcast.seekBar != null) {
         final int progress = this.podcast.audioService.getPosition();
         // A position of -1 is shown as "0:00", while the bar still receives -1.
         if (progress != -1) {
            this.podcast.seekBar.setProgress(progress);
            this.podcast.setCurrentTimeText(Podcast3894.formatTime(progress));
         } else {
            this.podcast.seekBar.setProgress(progress);
            this.podcast.setCurrentTimeText("0:00");
         }
         // Once playback stops, updates stop until something posts it again.
         if (this.podcast.audioService.isPlaying()) {
            this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000);
         }
      } else {
         // With no seek bar only logDebug is called, and the loop is not reposted.
         Podcast3894.logDebug();
      }
   }
}

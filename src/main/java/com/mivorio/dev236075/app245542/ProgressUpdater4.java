/*
 * Moves the playlist screen's seek bar and time text to the audio service's position. While the
 * service is playing, it reposts itself every second.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater4 implements Runnable {
   final Podcast3933 podcast;

   ProgressUpdater4(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if(this.podcast.audioService != null) {
         if(this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // A position of -1 goes to the seek bar unchanged, but the time text shows 0:00.
            if(position != -1) {
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTimeText(Podcast3933.formatTime(position));
            } else {
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTimeText("0:00");
            }

            if(this.podcast.audioService.isPlaying()) {
               this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
            }
         } else {
            // With no seek bar, nothing is updated and the loop is not rescheduled.
            Podcast3933.isDebugEnabled();
         }
      }

   }
}

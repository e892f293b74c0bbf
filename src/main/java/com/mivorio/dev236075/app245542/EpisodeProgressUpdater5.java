/*
 * Periodic task that moves the episode's seek bar and time text to the service's playback position
 * while this episode's track is the loaded one. While the service is playing, it reposts itself
 * every second.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater5 implements Runnable {
   final Podcast3933_Episode episode;

   EpisodeProgressUpdater5(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void run() {
      if(this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
         boolean isCurrentDownload = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
         if(isCurrentDownload && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
            int position = this.episode.audioService.getPosition();
            // A zero or negative position shows as the start, with the text 0:00.
            if(position > 0) {
               this.episode.seekBar.setProgress(position);
               this.episode.setCurrentTimeText(TimeFormatter.format(position));
            } else {
               this.episode.seekBar.setProgress(0);
               this.episode.setCurrentTimeText("0:00");
            }
         }

         // Rescheduling depends only on the service playing, so the loop keeps running while
         // another track is current; pausing or stopping ends it.
         if(this.episode.audioService.isPlaying()) {
            this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
         }
      }

   }
}

/*
 * Polls the audio service for a Podcast3894_Episode screen and reposts the screen's
 * progressUpdater field. The bar moves only when the service is playing or paused, its playlist is
 * the same as this screen's by isSameAs, and its current index equals trackIndex.
 */
package com.mivorio.dev236075.app245542;

/**
 * Updates the seek bar from the player, reposting every second while playing.
 */
final class ProgressUpdater13 implements Runnable {
   private final Podcast3894_Episode episode;
   
   ProgressUpdater13(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void run() {
      // A missing seek bar, or a service that is absent or neither playing nor paused, ends the
      // loop, as nothing is reposted.
      if (episode.seekBar != null) {
         if (episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Playback of another episode leaves this bar untouched, though reposting still
            // continues while playing.
            if ((episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) && (episode.audioService.getCurrentIndex() == episode.trackIndex)) {
               final int progress = episode.audioService.getPosition();
               // Zero or negative positions, including -1, display as 0 and "0:00".
               if (progress > 0) {
                  episode.seekBar.setProgress(progress);
                  episode.setCurrentTime(TimeFormatter.format(progress));
               } else {
                  episode.seekBar.setProgress(0);
                  episode.setCurrentTime("0:00");
               }
            }
            // While paused, one update is applied and the loop stops.
            if (episode.audioService.isPlaying()) episode.seekBar.postDelayed(episode.progressUpdater, 1000);
         }
      }
	}
}

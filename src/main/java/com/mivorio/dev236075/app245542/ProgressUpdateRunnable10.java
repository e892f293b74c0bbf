/*
 * Seek-bar updater for Podcast3911_Episode. While the audio service is playing or paused on this
 * episode's playlist and track, it copies the position to the seek bar and the time text. While
 * playing, it posts episode.progressUpdater again after 1000 ms.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable10 implements java.lang.Runnable {
  final Podcast3911_Episode episode;

  ProgressUpdateRunnable10(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  @Override // java.lang.Runnable
  public final void run() {
    if (episode.seekBar == null) {
      return;
    }

    if (episode.audioService == null) {
      return;
    }

    if (!episode.audioService.isPlaying() && !episode.audioService.isPaused()) {
      return;
    }

    boolean samePlaylist = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
    boolean isCurrent = samePlaylist && episode.audioService.getCurrentTrackIndex() == episode.currentTrackIndex;
    if (isCurrent) {
      int current = episode.audioService.getCurrentPosition();
      // A zero or negative position shows as 0:00, with the bar at 0.
      if (current > 0) {
        episode.seekBar.setProgress(current);
        episode.setCurrentTime(TimeFormatter.format(current));
      } else {
        episode.seekBar.setProgress(0);
        episode.setCurrentTime("0:00");
      }
    }

    // Once paused or stopped the chain ends, so another post is needed to resume updates.
    if (episode.audioService.isPlaying()) {
      episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
    }
  }
}

/*
 * Updates Podcast3912's seek bar and current-time text from the audio service position, and posts
 * podcast.updateRunnable again after one second while the service is playing.
 */
package com.mivorio.dev236075.app245542;

final class SeekProgressRunnable implements Runnable {
  final Podcast3912 podcast;

  SeekProgressRunnable(Podcast3912 podcast) {
    this.podcast = podcast;
  }

  @Override // java.lang.Runnable
  public final void run() {
    if (podcast.audioService == null) {
      return;
    }

    // With no seek bar yet, only getShuffleMode is called and nothing is posted again.
    if (podcast.seekBar == null) {
      this.podcast.getShuffleMode();
      return;
    }

    int currentPosition = podcast.audioService.getCurrentPosition();
    // A position of -1 displays as 0:00.
    if (currentPosition != -1) {
      podcast.seekBar.setProgress(currentPosition);
      this.podcast.setTimeCurrentText(Podcast3912.formatTime(currentPosition));
    } else {
      podcast.seekBar.setProgress(currentPosition);
      this.podcast.setTimeCurrentText("0:00");
    }

    if (podcast.audioService.isPlaying()) {
      podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
    }
  }
}

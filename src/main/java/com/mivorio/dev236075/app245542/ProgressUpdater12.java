/*
 * Ticker for Podcast3904: each run reads the service position, shows it on the seek bar and,
 * through the static setCurrentTimeText, on the time label. It then reposts the screen's
 * pendingAction field, which must refer to this runnable for the ticker to keep going.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater12
  implements Runnable
{
  final Podcast3904 podcast;

  ProgressUpdater12(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void run()
  {
    // A null service ends the loop with nothing updated.
    if (this.podcast.audioService != null)
    {
      if (this.podcast.seekBar != null)
      {
        int i = this.podcast.audioService.getPosition();
        // A position of -1 means there is no position, and the time text then reads 0:00.
        if (i != -1)
        {
          this.podcast.seekBar.setProgress(i);
          Podcast3904.setCurrentTimeText(this.podcast, Podcast3904.formatTime(i));
        }
        else
        {
          this.podcast.seekBar.setProgress(i);
          Podcast3904.setCurrentTimeText(this.podcast, "0:00");
        }
        // Reposts pendingAction every second only while playing.
        if (this.podcast.audioService.isPlaying())
          this.podcast.seekBar.postDelayed(this.podcast.pendingAction, 1000L);
      }
      else
      {
        // With no seek bar, playback state is refreshed instead and the loop is not reposted.
        Podcast3904 localPodcast3904 = this.podcast;
        Podcast3904.refreshPlaybackState();
      }
    }
  }
}

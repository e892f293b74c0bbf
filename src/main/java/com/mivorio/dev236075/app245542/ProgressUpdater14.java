/*
 * Keeps a Podcast3904_Episode screen's seek bar and time label in step with the audio service.
 * While playback continues, it posts the screen's progressUpdater field back onto the seek bar one
 * second after each run.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater14
  implements Runnable
{
  final Podcast3904_Episode episode;

  ProgressUpdater14(Podcast3904_Episode paramPodcast3904_Episode)
  {
    this.episode = paramPodcast3904_Episode;
  }

  @Override
  public final void run()
  {
    // Runs only while the service is playing or paused; in any other state the loop ends, since
    // nothing reposts it.
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused())))
    {
      // The bar follows the service only when it is on this screen's playlist and track.
      if ((this.episode.playlist != null) && (this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex))
      {
        int j = this.episode.audioService.getPosition();
        // Only positive positions are shown: 0 and -1 both set the bar to 0 and the label to
        // "0:00", while 1500 goes to the bar as is and through TimeFormatter.formatTime to the
        // label.
        if (j > 0)
        {
          this.episode.seekBar.setProgress(j);
          this.episode.setCurrentTime(TimeFormatter.formatTime(j));
        }
        else
        {
          this.episode.seekBar.setProgress(0);
          this.episode.setCurrentTime("0:00");
        }
      }
      // Reposts every second while playing, so a pause ends the loop after one last update.
      if (this.episode.audioService.isPlaying())
        this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
    }
  }
}

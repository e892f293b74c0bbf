/*
 * Each run flips blinkOn and sets the episode's time label visible (0) when blinkOn was true, or
 * invisible (4, layout space kept) when it was false; a null label leaves blinkOn unchanged.
 */
package com.mivorio.dev236075.app245542;

final class ProgressTimerCallback
  implements Runnable
{
  final Podcast3904_Episode episode;

  ProgressTimerCallback(Podcast3904_Episode paramPodcast3904_Episode)
  {
    this.episode = paramPodcast3904_Episode;
  }

  @Override
  public final void run()
  {
    // Toggles the time label on each run so that it blinks.
    if (this.episode.currentTimeView != null)
    {
      if (this.episode.blinkOn)
        this.episode.currentTimeView.setVisibility(0);
      else
        this.episode.currentTimeView.setVisibility(4);
      this.episode.blinkOn = !this.episode.blinkOn;
    }
  }
}

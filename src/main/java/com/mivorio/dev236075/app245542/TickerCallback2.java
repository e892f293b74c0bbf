/*
 * Flips Podcast3903_Episode's currentTimeText between shown and hidden on each run, keeping the
 * phase in the episode's blinkOn field.
 */
package com.mivorio.dev236075.app245542;

/**
 * One blink step per run; it never reposts itself, so the caller schedules every step.
 */
final class TickerCallback2
  implements Runnable
{
  final Podcast3903_Episode episode;

  TickerCallback2(Podcast3903_Episode paramPodcast3903_Episode)
  {
    this.episode = paramPodcast3903_Episode;
  }

  @Override
  public final void run()
  {
    // Toggles the time label on each run so that it blinks.
    if (this.episode.currentTimeText != null)
    {
      if (this.episode.blinkOn)
        this.episode.currentTimeText.setVisibility(0);
      else
        this.episode.currentTimeText.setVisibility(4);
      // Flipped only when the label exists. The 0 and 4 above are Android's View.VISIBLE and
      // View.INVISIBLE.
      this.episode.blinkOn = !this.episode.blinkOn;
    }
  }
}

/*
 * Blinks Podcast3904's current-time view by flipping its visibility on each run, with the shared
 * blinkOn flag deciding the next state.
 */
package com.mivorio.dev236075.app245542;

/**
 * One blink step per run; it never reposts itself, so the caller schedules every step.
 */
final class BlinkRunnable13
  implements Runnable
{
  final Podcast3904 podcast;

  BlinkRunnable13(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void run()
  {
    // Toggles the time view on each run so that it blinks.
    if (this.podcast.currentTimeView != null)
    {
      // true shows the view (VISIBLE, 0); false hides it but keeps its layout space (INVISIBLE,
      // 4).
      if (this.podcast.blinkOn)
        this.podcast.currentTimeView.setVisibility(0);
      else
        this.podcast.currentTimeView.setVisibility(4);
      // Flipped only when the view exists, so a missing view leaves the phase unchanged.
      this.podcast.blinkOn = !this.podcast.blinkOn;
    }
  }
}

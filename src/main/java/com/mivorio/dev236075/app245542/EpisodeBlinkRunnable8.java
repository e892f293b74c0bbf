/*
 * Runnable that alternates the episode screen's time text between shown and hidden, keeping the
 * toggle in the audioCacheReady field.
 */
package com.mivorio.dev236075.app245542;

// Toggles the current time text on each run so that it blinks.
final class EpisodeBlinkRunnable8 implements Runnable
{
    final Podcast3896_Episode episode;

  EpisodeBlinkRunnable8(Podcast3896_Episode episode) {
    this.episode = episode;
  }

  public final void run() {
      if(this.episode.timeCurrentText != null) {
          if(this.episode.audioCacheReady) {
              // 0 shows the text and 4 hides it while keeping its space; the flag is then inverted
              // for the next run.
              this.episode.timeCurrentText.setVisibility(0);
          } else {
              this.episode.timeCurrentText.setVisibility(4);
          }

          boolean wasVisible = this.episode.audioCacheReady;
          boolean visible = false;
          if(!wasVisible) {
              visible = true;
          }

          this.episode.audioCacheReady = visible;
      }

   }
}

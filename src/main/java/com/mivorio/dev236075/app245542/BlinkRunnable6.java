/*
 * Runnable that alternates the visibility of the Podcast3897 time view, storing the toggle in its
 * resumeRequested field.
 */
package com.mivorio.dev236075.app245542;

// Toggles the current time view on each run so that it blinks.
final class BlinkRunnable6 implements Runnable
{
    final Podcast3897 podcast;

  BlinkRunnable6(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  public final void run() {
      if(this.podcast.timeCurrentView != null) {
          if(this.podcast.resumeRequested) {
              // Visibility 0 shows the view; 4 hides it without freeing its space.
              this.podcast.timeCurrentView.setVisibility(0);
          } else {
              this.podcast.timeCurrentView.setVisibility(4);
          }

          boolean wasVisible = this.podcast.resumeRequested;
          boolean visible = false;
          if(!wasVisible) {
              visible = true;
          }

          // The flag flips only when the view exists; a null view leaves it untouched.
          this.podcast.resumeRequested = visible;
      }

   }
}

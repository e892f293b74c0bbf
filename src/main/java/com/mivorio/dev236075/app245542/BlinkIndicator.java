/*
 * Runnable that flips the podcast screen's current time view between shown and hidden, keeping the
 * toggle in the shared blinkVisible flag.
 */
package com.mivorio.dev236075.app245542;

// Toggles the current time view on each run so that it blinks.
final class BlinkIndicator implements Runnable
{
    final Podcast3896 podcast;

  BlinkIndicator(Podcast3896 podcast) {
    this.podcast = podcast;
  }

  public final void run()
   {
      if(this.podcast.currentTimeView != null)
      {
         if(this.podcast.blinkVisible)
         {
            // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout
            // space while hidden.
            this.podcast.currentTimeView.setVisibility(0);
         }
         else
         {
            this.podcast.currentTimeView.setVisibility(4);
         }

         Podcast3896 owner = this.podcast;
         boolean visible = true;
         if(this.podcast.blinkVisible)
         {
            visible = false;
         }

         // The flag is inverted only after the view is set, so the next run shows the opposite
         // state.
         owner.blinkVisible = visible;
      }

   }
}

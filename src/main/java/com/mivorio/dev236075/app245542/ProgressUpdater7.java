/*
 * Runnable that copies the player's position to the Podcast3896 seek bar and time text and reposts
 * itself each second while playing. With no seek bar it resets progress instead, and with no
 * player it does nothing.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater7 implements Runnable
{
    final Podcast3896 podcast;

   ProgressUpdater7(Podcast3896 podcast)
   {
      this.podcast = podcast;
   }

   public final void run()
   {
      if(this.podcast.audioService != null)
      {
         if(this.podcast.seekBar != null)
         {
            int position = this.podcast.audioService.getPosition();
            // Only -1 gets the 0:00 text; every other position, zero included, is formatted with
            // formatTime.
            if(position != -1)
            {
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTime(Podcast3896.formatTime(position));
            }
            else
            {
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTime("0:00");
            }

            // Keep updating once a second while playing
            if(this.podcast.audioService.isPlaying())
            {
               this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
            }
         }
         else
         {
             Podcast3896 owner = this.podcast;
            owner.resetProgress();
         }
      }

   }
}

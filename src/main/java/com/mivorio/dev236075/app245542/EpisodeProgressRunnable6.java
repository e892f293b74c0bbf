/*
 * Runnable that moves the episode seek bar and time text to the player's position while the player
 * is playing or paused on this episode's track. It reposts itself every second while playing.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable6 implements Runnable
{
    final Podcast3896_Episode episode;

   EpisodeProgressRunnable6(Podcast3896_Episode episode)
   {
      this.episode = episode;
   }

   public final void run()
   {
      if(this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()))
      {
         boolean isCurrent = false;
         if(this.episode.playlist != null)
         {
            isCurrent = this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist());
            if(isCurrent)
            {
               if(this.episode.audioService.getCurrentIndex() != this.episode.currentTrackIndex)
               {
                  isCurrent = false;
               }
               else
               {
                  isCurrent = true;
               }
            }
         }

         if(isCurrent)
         {
            int position = this.episode.audioService.getPosition();
            // A zero or negative position shows 0:00 and a bar at 0 instead of a formatted value.
            if(position > 0)
            {
               this.episode.seekBar.setProgress(position);
               this.episode.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
               this.episode.seekBar.setProgress(0);
               this.episode.setCurrentTime("0:00");
            }
         }

         if(this.episode.audioService.isPlaying())
         {
            // Reposting only while playing ends the loop on pause; while another track plays it
            // keeps looping without updating the views.
            this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000L);
         }

      }
   }
}

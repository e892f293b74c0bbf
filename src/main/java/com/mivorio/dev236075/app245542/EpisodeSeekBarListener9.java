/*
 * Seek bar listener for the episode screen: a user drag seeks the player when it is on this track,
 * updates the time text and, when a cache is bound, stores the position under the episode's
 * current URI.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener9 implements SeekBar.OnSeekBarChangeListener
{
    final Podcast3896_Episode episode;

  EpisodeSeekBarListener9(Podcast3896_Episode episode) {
    this.episode = episode;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress changes made in code are ignored, as is any drag while no player is bound, so
      // nothing is saved then.
      if(fromUser && this.episode.audioService != null) {
          boolean isCurrent = false;
          if(this.episode.playlist != null) {
              isCurrent = this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist());
          }

          // Only seek the player when it is playing this episode
          if(isCurrent && this.episode.audioService.getCurrentIndex() == this.episode.currentTrackIndex) {
              this.episode.audioService.seek(progress);
          }

          this.episode.setCurrentTime(TimeFormatter.format(progress));
          if(this.episode.audioCache != null) {
             this.episode.audioCache.putInt(this.episode.getCurrentUri(), progress);
          }
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}

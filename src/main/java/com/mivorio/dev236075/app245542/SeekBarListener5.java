/*
 * Handles changes on the episode's seek bar; only changes made by the user act, and touch start
 * and stop do nothing.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
   final Podcast3933_Episode episode;

   SeekBarListener5(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.episode.audioService != null) {
         boolean isCurrentDownload = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
         // The player seeks only when the service holds this playlist at this track; otherwise a
         // drag still updates the text and the stored position.
         if(isCurrentDownload && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
            this.episode.audioService.seekTo(progress);
         }

         this.episode.setCurrentTimeText(TimeFormatter.format(progress));
         if(this.episode.cacheService != null) {
            // The dragged position is stored in the cache under the current URI, even when nothing
            // is playing.
            this.episode.cacheService.putInt(this.episode.getCurrentUri(), progress);
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}

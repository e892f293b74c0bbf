/*
 * Handles user drags on Podcast3894_Episode's seek bar. It seeks the audio service when the
 * service plays this episode's playlist and track. Then it shows the new time and saves the
 * position.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

/**
 * Handles drags on the episode seek bar.
 */
final class SeekBarChangeListener7 implements SeekBar.OnSeekBarChangeListener {
   /**
    * The episode whose service, playlist, track index and cache are consulted on every drag.
    */
   private final Podcast3894_Episode episode;
   
   SeekBarChangeListener7(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
		// Programmatic progress updates are ignored. Only user drags act.
		if (fromUser && episode.audioService != null) {
		   // The seek applies only when the service holds this playlist at this episode's index.
		   // Otherwise only the text and saved position change.
		   if ((episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) && (episode.audioService.getCurrentIndex() == episode.trackIndex)) {
      		// progress goes to seekTo as is. A null episode playlist skips this seek but not the
      		// updates below.
      		episode.audioService.seekTo(progress);
		   }
			// TimeFormatter turns the raw progress value into the label text.
			episode.setCurrentTime(TimeFormatter.format(progress));
			// Saved per URL so the position can be restored on a later cache connect.
			if (episode.audioCache != null) {
				episode.audioCache.savePosition(episode.getCurrentUrl(), progress);
			}
		}
	}

	/**
	 * Touch start and stop are left empty.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

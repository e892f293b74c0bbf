/*
 * Handles user drags of the episode seek bar. It seeks the player only when the player is on this
 * episode, and always updates the time label and stores the position in the cache under the
 * current URL. Changes with fromUser false are ignored, so the tickers' setProgress calls never
 * trigger a seek.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

	final Podcast3932_Episode episode;
	
	SeekBarListener4(Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (episode.audioService != null)) {
			boolean samePlaylist = (episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean sameEpisode = samePlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);
			if (sameEpisode) {
				episode.audioService.seekTo(progress);
			}
			
			// The label and cached position are updated even when another episode is playing, so
			// the dragged position is saved for this one.
			episode.setCurrentTime(TimeFormatter.format(progress));
			if (episode.audioCache != null) {
				episode.audioCache.putInt(episode.getCurrentUrl(), progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}

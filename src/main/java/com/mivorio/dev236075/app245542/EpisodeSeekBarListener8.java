/*
 * Handles user drags of the episode seek bar. The service seeks only when it is playing this
 * screen's track. The time text and the cached position for the current URI update in every case,
 * so a track that is not playing keeps the chosen position.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
	final Podcast3895_Episode episode;

	EpisodeSeekBarListener8(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Programmatic setProgress calls arrive with fromUser false and are ignored.
		if (fromUser && episode.audioService != null) {
			final boolean isSamePlaylist = (episode.playlist != null) && episode.playlist.matches(episode.audioService.getPlaylist());
			if (isSamePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTimeText(TimeFormatter.format(progress));
			if (episode.cacheService != null) {
				episode.cacheService.putInt(episode.getCurrentUri(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}

/*
 * Handles user drags on the episode seek bar. The service jumps to the new position only when it
 * is on this episode's playlist and trackIndex. The time text and the position stored in the cache
 * under the current file are updated for any user drag while the audio service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
	final Podcast3934_Episode episode;

	SeekBarListener6(Podcast3934_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by code, such as the progress ticker's setProgress, are ignored, so they
		// cause no seek.
		if (fromUser) {
			if (episode.audioService != null) {
                boolean samePlaylist = episode.playlist != null && episode.playlist.isCurrentPlaylist(episode.audioService.getPlaylist());
                samePlaylist &= episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
                if (samePlaylist) {
                    episode.audioService.seekTo(progress);
                }

                episode.setCurrentTimeText(TimeFormatter.formatTime(progress));

                if (episode.audioCache != null) {
                    // The position is saved under the current file's key even when that track is
                    // not playing, so a later start can resume from it.
                    episode.audioCache.putInt(episode.getCurrentFile(), progress);
                }
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}

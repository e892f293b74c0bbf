/*
 * Turns user drags of the episode's seek bar into service seeks and saved progress; changes that
 * do not come from the user are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class Podcast3925_EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast3925_Episode episode;
	
	Podcast3925_EpisodeSeekListener(Podcast3925_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
		if (fromUser && (null != this.episode.audioService)) {
			boolean samePlaylist = (null != this.episode.playlist) && 
				this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
			boolean sameTrack = samePlaylist && (this.episode.audioService.getCurrentTrackIndex() == this.episode.currentTrack);

			// The service seeks only when it is on this episode's track. Otherwise the drag just
			// updates the label and the stored value, e.g. dragging to 90000 on another track
			// saves 90000 under this track's URI.
			if (samePlaylist && sameTrack) {
				this.episode.audioService.seekTo(progress);
			}
			this.episode.setCurrentTime(TimeFormatter.format(progress));
			if (null != this.episode.audioCache) {
				this.episode.audioCache.putInt(this.episode.getTrackUri(), progress);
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

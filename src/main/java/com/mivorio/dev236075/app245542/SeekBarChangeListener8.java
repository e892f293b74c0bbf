/*
 * Seek-bar listener for Podcast3898_Episode. A drag seeks the audio service only when the service
 * is on this playlist and this track. The time label and the per-URI cached position change on
 * every user drag.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarChangeListener8 implements SeekBar.OnSeekBarChangeListener {

	final Podcast3898_Episode episode;

	SeekBarChangeListener8(Podcast3898_Episode e) {
		episode = e;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act here; setProgress calls made in code arrive with fromUser false and
		// are ignored.
		if (fromUser && episode.audioService != null) {
			// Ends true only if the episode has a playlist that isSamePlaylist matches against the
			// service's current one.
			boolean correctStream = false;

			if (episode.playlist != null
					&& episode.playlist
							.isSamePlaylist(episode.audioService.getPlaylist())) {
				correctStream = true;
			} else {
				correctStream = false;
			}

			// The player seeks only when it holds this playlist at this track. The time text and
			// stored position are updated either way.
			if (correctStream && episode.audioService.getCurrentIndex() == episode.trackIndex) {
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTimeText(TimeFormatter.format(progress));

			if (episode.audioCache != null) {
				// Kept per URI, so switching files does not overwrite another file's position.
				episode.audioCache
						.putInt(episode.getCurrentUri(), progress);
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

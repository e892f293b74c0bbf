/*
 * Keeps the episode's seek bar and time text in step with playback while the service is playing or
 * paused. The bar moves only when the service is on this episode's playlist and trackIndex. The
 * runnable then reposts progressTicker one second later while playing, so the ticker stops itself
 * once playback pauses or stops.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater6 implements Runnable {
	final Podcast3934_Episode episode;

	EpisodeProgressUpdater6(Podcast3934_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null &&
				episode.audioService != null) {
			if (episode.audioService.isPlaying() ||
					episode.audioService.isPaused()) {
				boolean samePlaylist = episode.playlist != null && episode.playlist.isCurrentPlaylist(episode.audioService.getPlaylist());
				samePlaylist &= episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
				if (samePlaylist) {
					final int currentPosition = episode.audioService.getCurrentPosition();
					// A zero or negative position is shown as the start of the track: progress 0
					// and "0:00".
					if (currentPosition > 0) {
						episode.seekBar.setProgress(currentPosition);
						episode.setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTimeText("0:00");
					}
				}

				// The repost happens even when the service is on another track, so the ticker
				// keeps running while anything plays.
				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressTicker, 1000);
				}
			}
		}
	}
}

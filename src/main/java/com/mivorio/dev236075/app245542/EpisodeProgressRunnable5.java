/*
 * Refreshes the episode screen's seek bar and time text from the audio service. While the service
 * is playing, it reposts episode.progressUpdater every second, so the updates stop once playback
 * pauses or ends.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable5 implements Runnable {
	final Podcast3895_Episode episode;

	EpisodeProgressRunnable5(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				boolean isSamePlaylist = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
				// Only this screen's own track is drawn, but the reposting below still continues
				// while another track plays.
				if (isSamePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
					final int position = episode.audioService.getPosition();
					// A position of zero or less shows 0:00.
					if (position > 0) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTimeText(TimeFormatter.format(position));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTimeText("0:00");
					}
				}
				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
				}
			}
		}
	}
}

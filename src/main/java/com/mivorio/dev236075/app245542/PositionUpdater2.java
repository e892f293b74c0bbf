/*
 * Moves the episode seek bar and time label to the player position while the service is playing or
 * paused on this episode. It reposts itself every second only while playing, so ticking ends at
 * pause or stop.
 */
package com.mivorio.dev236075.app245542;

final class PositionUpdater2 implements Runnable {
	final Podcast3932_Episode	episode;
	
	PositionUpdater2(final Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}

	@Override
	public void run() {
		if ((episode.seekBar != null) && (episode.audioService != null) && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean samePlaylist = (episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean sameEpisode = samePlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);
			if (sameEpisode) {
				int pos = episode.audioService.getPosition();
				// A position of 0 or below shows as progress 0 and "0:00"; for example, -1 gives
				// progress 0.
				if (pos > 0) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.format(pos));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}

			// Reposts whatever episode.positionUpdater holds, not necessarily this instance.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}

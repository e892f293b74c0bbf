/*
 * Polls the audio service about once a second to move the episode's seek bar and time text. The
 * bar and text change only while the service is on this screen's track of this playlist.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable3 implements Runnable
{
	public final void run()
	{
		if (episode.seekBar == null)
			return;

		// Only a playing or paused service is read; any other state ends the polling without
		// reposting.
		if (episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			// Update the seek bar and time info
			boolean controllingThisTrack = false;
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
				if (episode.audioService.getCurrentTrackIndex() == episode.currentTrack)
					controllingThisTrack = true;
			}
			if (controllingThisTrack) {
				int pos = episode.audioService.getCurrentPosition();
				// A position of zero or below resets the bar and shows 0:00, e.g. -1 gives
				// progress 0.
				if (pos > 0) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatTime(pos));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			
			// Continue polling while playing
			if (episode.audioService.isPlaying()) {
				// Reposts itself through progressUpdater only while playing, so a pause stops the
				// loop after one last update.
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}

	EpisodeProgressRunnable3(Podcast3935_Episode p3935_episode)
	{
		episode = p3935_episode;
	}
	
	final Podcast3935_Episode episode;
}

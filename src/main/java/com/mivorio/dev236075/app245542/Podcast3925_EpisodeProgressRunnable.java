/*
 * Updates the episode's seek bar and time label from the audio service, and reposts the episode's
 * seekUpdater every second while playback continues.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3925_EpisodeProgressRunnable implements Runnable {

	final Podcast3925_Episode episode;
	
	Podcast3925_EpisodeProgressRunnable(Podcast3925_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void run() {
		if ((null != this.episode.seekBar) && (null != this.episode.audioService) && 
			(this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
			boolean samePlaylist = (null != this.episode.playlist) && 
				this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
			boolean sameTrack = samePlaylist && (this.episode.audioService.getCurrentTrackIndex() == this.episode.currentTrack);
			
			// Progress is written only when the service is on this episode's track, so another
			// track's position never moves this bar.
			if (samePlaylist && sameTrack) {
				int position = this.episode.audioService.getPosition();
				// A zero or negative position shows 0:00 with an empty bar.
				if (position > 0) {
					this.episode.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					this.episode.setCurrentTime(time);
				} else {
					this.episode.seekBar.setProgress(0);
					this.episode.setCurrentTime("0:00");
				}
			}
			// When paused the chain stops, so seekUpdater has to be posted again on resume.
			if (this.episode.audioService.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000);
			}
		}
	}

}

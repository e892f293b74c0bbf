/*
 * Self-rescheduling progress tick for the episode screen. While the player is playing or paused,
 * it copies the position into the seek bar and time text if the service is on this playlist and
 * track. While playing, it reposts itself every 1000 ms.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable2 implements Runnable
{
	final Podcast3930_Episode episode;
	
	EpisodeProgressRunnable2(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	public final void run()
	{
		if (this.episode.seekBar != null)
		{
			if (this.episode.audioService != null)
			{
				if ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))
				{
					int i;
					if ((this.episode.playlist != null) && (this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()))) {
						i = 1;
					} else {
						i = 0;
					}
					int j;
					if ((i == 0) || (this.episode.audioService.getCurrentTrackIndex() != this.episode.currentTrack)) {
						j = 0;
					} else {
						j = 1;
					}
					if (j != 0)
					{
						int k = this.episode.audioService.getCurrentPosition();
						// A position of zero or below resets the bar and shows 0:00.
						if (k > 0)
						{
							this.episode.seekBar.setProgress(k);
							this.episode.setCurrentTime(TimeFormatter.formatTime(k));
						}
						else
						{
							this.episode.seekBar.setProgress(0);
							this.episode.setCurrentTime("0:00");
						}
					}
					if (this.episode.audioService.isPlaying()) {
						// Reposting stops once the player pauses, so the loop ends until
						// progressUpdater is posted again.
						this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
					}
				}
			}
		}
	}
}

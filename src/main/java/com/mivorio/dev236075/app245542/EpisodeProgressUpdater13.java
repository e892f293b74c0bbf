/*
 * Self-rescheduling task that, once a second while audio plays, copies the player position into
 * the episode seek bar and time text.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater13
	implements Runnable
{
	final Podcast3908_Episode episode;

	EpisodeProgressUpdater13(Podcast3908_Episode podcast3908_episode)
	{
		super();
		episode = podcast3908_episode;
	}

	@Override
	public final void run()
	{
		if(episode.seekBar != null &&
		   episode.audioService != null &&
		   (episode.audioService.isPlaying() ||
		    episode.audioService.isPaused()))
		{
			boolean correctPlaylist = false;
			if(episode.playlist != null && 
			   episode.playlist.sameAs(episode.audioService.getPlaylist()))
			{
				correctPlaylist = true;
			}
			boolean correctTrack=  false;
			// Both playlist and track index must match, so playback of a different episode never
			// moves this seek bar.
			if(correctPlaylist && episode.audioService.getCurrentTrackIndex() == episode.currentTrackIndex)
			{
				correctTrack = true;
			}
			if(correctTrack)
			{
				int currentPosition = episode.audioService.getCurrentPosition();
				// Positions of zero or less show as 0:00, with the bar at 0.
				if (currentPosition > 0)
				{
					episode.seekBar.setProgress(currentPosition);
					episode.setCurrentTime(TimeFormatter.format(currentPosition));
				} else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");	
				}  

			}
			// The task re-posts itself whenever the player is playing, even when the track does
			// not match; pausing or stopping ends the loop after this tick.
			if(episode.audioService.isPlaying())
			{
				episode.seekBar.postDelayed(episode.progressRunnable, 1000L );
			}
		}
	}
}

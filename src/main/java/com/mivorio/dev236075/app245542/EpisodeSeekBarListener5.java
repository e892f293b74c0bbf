/*
 * Handles user drags on the episode seek bar. It seeks the audio service when that service is on
 * this track of this playlist. It then updates the time text and stores the position in the cache
 * for the current file.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5 implements SeekBar.OnSeekBarChangeListener
{
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Progress set from code arrives with fromUser false and is ignored, so polling updates
		// never trigger a seek. Without an audio service, nothing is stored.
		if (!fromUser || episode.audioService == null)
			return;

		boolean controllingThisTrack = false;
		if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
			if (episode.audioService.getCurrentTrackIndex() == episode.currentTrack)
				controllingThisTrack = true;
		}
		if (controllingThisTrack) {
			episode.audioService.seekTo(progress);
		}

		// Update the time display
		episode.setCurrentTime(TimeFormatter.formatTime(progress));
		
		// Update cache for the current track
		if (episode.cacheService != null) {
			// The position is stored even when the seek did not reach the service because another
			// track is playing.
			episode.cacheService.putInt(episode.getCurrentFile(), progress);
		
		}		
		return;
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}

	EpisodeSeekBarListener5(Podcast3935_Episode p3935_episode)
	{
		episode = p3935_episode;
	}

	final Podcast3935_Episode episode;
}

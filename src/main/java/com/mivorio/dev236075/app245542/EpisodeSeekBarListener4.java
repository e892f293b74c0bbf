/*
 * Handles user drags of the episode seek bar while the audio service is bound. It seeks the player
 * only when the player is on this playlist and track, but it always updates the time text and,
 * when the cache service is bound, saves the position for the current URL.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
	final Podcast3930_Episode episode;
	
	EpisodeSeekBarListener4(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
	{
		// Calls to setProgress from the tick runnables arrive with fromUser false and are ignored
		// here.
		if ((paramBoolean) && (this.episode.audioService != null))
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
			if (j != 0) {
				this.episode.audioService.seekTo(paramInt);
			}
			this.episode.setCurrentTime(TimeFormatter.formatTime(paramInt));
			// Saving to the cache happens even when no seek was made, so the position is kept for
			// a track that is not playing.
			if (this.episode.cacheService != null) {
				this.episode.cacheService.putInt(this.episode.getCurrentUrl(), paramInt);
			}
		}
	}
	
	public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
	
	public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}

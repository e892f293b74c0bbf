/*
 * Applies user drags on the episode seek bar. It seeks the player only when the player is on this
 * episode's playlist and track, but always updates the time text and saves the position in the
 * cache.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarChangeListener6 implements SeekBar.OnSeekBarChangeListener
{

	final Podcast3908_Episode episode;
	 
	SeekBarChangeListener6(Podcast3908_Episode podcast3908_episode)
	{
		super();
		episode = podcast3908_episode;
	}


	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Progress set by code arrives with fromUser false, so the progress updaters never cause
		// seeks back into the player.
		if(fromUser && episode.audioService != null)
		{
			boolean correctPlaylist = false;
			if(episode.playlist != null &&
			   episode.playlist.sameAs(episode.audioService.getPlaylist()))
			{
				correctPlaylist = true;
			}
			boolean correctTrack = false;
			if(correctPlaylist && episode.audioService.getCurrentTrackIndex() == episode.currentTrackIndex)
			{
				correctTrack = true;
			}
			if(correctTrack)
			{
				episode.audioService.seekTo(progress);
			}
			// Example: dragging while another track plays leaves the player alone but still shows
			// and stores the new position for this URI.
			episode.setCurrentTime(TimeFormatter.format(progress));
			if(episode.audioCacheService != null)
			{
				episode.audioCacheService.savePosition(episode.getCurrentUri(),  progress);
			}
		}
	}


	/**
	 * Neither the start nor the end of a touch needs any action.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}
	
	
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
}

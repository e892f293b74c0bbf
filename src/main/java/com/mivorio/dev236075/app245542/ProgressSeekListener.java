/*
 * Handles user drags on the episode seek bar. It seeks the audio service only when the service is
 * on this playlist and track, then updates the shown time and stores the position in the cache for
 * the current file.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast3913_Episode episode;

	ProgressSeekListener(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
    	// Programmatic changes are ignored, so the updater's setProgress calls never trigger a
    	// seek or a cache write; with no audio service a drag does nothing.
    	if (!fromUser ||
    		episode.audioService == null)
    	{
    		return;
    	}

		boolean wasPlaying = false;
		
        if (episode.playlist != null)
        {
            if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) &&
         		 episode.audioService.getCurrentIndex() == episode.currentTrack)
          	{
            	wasPlaying = true;
          	}
        }
        
        if (wasPlaying)
        {
        	episode.audioService.seekTo(progress);
        }

        episode.setCurrentTime(TimeFormatter.format(progress));
        
        if (episode.cacheService != null)
        {
        	episode.cacheService.putInt(episode.getCurrentFile(), progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}

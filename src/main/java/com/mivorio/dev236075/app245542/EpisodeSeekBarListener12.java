/*
 * Applies user drags on the episode seek bar: it seeks the player when the player holds this
 * track, updates the time text, and stores the position in the cache service under the current
 * uri.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener12 implements SeekBar.OnSeekBarChangeListener 
{
    private final Podcast3910_Episode episode;
    
    EpisodeSeekBarListener12( Podcast3910_Episode episode )
    {
    	this.episode = episode;
    }
    
	public void onProgressChanged( SeekBar sb, int progress, boolean fromUser )
	{
		// Programmatic setProgress calls arrive with fromUser false and are ignored, so the
		// polling updates never trigger seeks.
		if( fromUser && episode.audioService != null )
		{
			boolean playing = episode.playlist != null && episode.playlist.isSame( episode.audioService.getPlaylist() );
			if( playing && episode.audioService.getCurrentIndex() == episode.trackIndex )
				episode.audioService.seekTo( progress );
			episode.setCurrentTime( TimeFormatter.format( progress ) );
			
			if( episode.cacheService != null )
				episode.cacheService.putInt( episode.getCurrentUri(), progress );
		}
	}
	
	public void onStartTrackingTouch( SeekBar sb )
	{
	}
	
	public void onStopTrackingTouch( SeekBar sb )
	{
	}
}

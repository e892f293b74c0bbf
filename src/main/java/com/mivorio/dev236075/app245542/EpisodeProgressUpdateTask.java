/*
 * Polls the player position into the episode seek bar and time text while this episode's track is
 * loaded, posting episode.progressUpdater again after 1000 ms during playback.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdateTask implements Runnable
{
	private final Podcast3910_Episode episode;
	
	EpisodeProgressUpdateTask( Podcast3910_Episode episode )
	{
		this.episode = episode;
	}
	
    public void run()
    {
        if( episode.seekBar != null && episode.audioService != null && ( episode.audioService.isPlaying() || episode.audioService.isPaused() ) )
        {
			boolean playing = episode.playlist != null && episode.playlist.isSame( episode.audioService.getPlaylist() );
			// Position and text change only when the player holds this playlist at trackIndex; a
			// position of 0 or less shows 0 and "0:00".
			if( playing && episode.audioService.getCurrentIndex() == episode.trackIndex )
			{
				int pos = episode.audioService.getPosition();
				if( pos > 0 )
				{
	                episode.seekBar.setProgress(pos);
	                episode.setCurrentTime( TimeFormatter.format(pos) );
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTime( "0:00" );
				}
			}
			
			// Paused playback gets this single update and no repost, which ends the polling.
			if( episode.audioService.isPlaying() )
				episode.seekBar.postDelayed( episode.progressUpdater, 1000 );
        }
    }
}

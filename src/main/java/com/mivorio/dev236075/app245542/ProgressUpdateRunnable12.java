/*
 * Keeps the episode seek bar and time text in step with the audio service while it is playing or
 * paused, posting progressUpdater again every 1000 ms only while playing. The position is shown
 * only when the service is on this playlist and track.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable12 implements Runnable
{
	final Podcast3913_Episode episode;

	ProgressUpdateRunnable12(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
    public final void run()
	{
        if (episode.seekBar != null &&
        	episode.audioService != null)
        {
	        if (episode.audioService.isPlaying() ||
	        	episode.audioService.isPaused())
	        {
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
	        		int current = episode.audioService.getPosition();

	        		// Zero or negative positions show 0 and 0:00; example: a position of -1 resets
	        		// the bar to 0 instead of being written as -1.
	        		if (current > 0)
	                {
	        			episode.seekBar.setProgress(current);
		            	episode.setCurrentTime(TimeFormatter.format(current));
	                }
	                else
	                {
	        			episode.seekBar.setProgress(0);
		            	episode.setCurrentTime("0:00");
	                }
		        }

		        // A paused player updates the display once and is not reposted, so the cycle ends
		        // until something posts the updater again.
		        if (episode.audioService.isPlaying())
	            {
	            	episode.seekBar.postDelayed(episode.progressUpdater, 1000);
	            }
	        }
        }
    }		
}

/*
 * Connects an episode screen to the audio service and reconciles their playlists. When the screen
 * has its own playlist, it hands that playlist to an empty service, adopts the service's playlist
 * if they match, or replaces the service's playlist only when it is not preparing, playing or
 * paused. It then restarts the progress timer for a paused matching track. With no screen
 * playlist, it adopts the service's playlist if the service is in PLAYER_TYPE mode and the owner
 * class or tag fits, then shows that playlist's current track. Disconnect clears the service and
 * the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioConnection3 implements ServiceConnection
{
	final Podcast3913_Episode episode;

	EpisodeAudioConnection3(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}
	
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) 
    {
    	episode.audioService = (AudioService)((ServiceBinder)binder).getService(); 

    	if (episode.audioService != null)
    	{
        	episode.serviceBound = true;
            episode.updateSeekBar();

	    	if (episode.playlist != null)
	    	{
		    	Playlist activePlaylist = episode.audioService.getPlaylist();
		    	
		    	if (activePlaylist == null ||
		    		activePlaylist.size() == 0)
		    	{
		    		episode.audioService.setPlaylist(episode.playlist);
		    		episode.audioService.refresh();
		    	}
		    	else
		    	{
		    		if (episode.playlist.matches(activePlaylist))
		    		{
		    			// Adopting the service's instance keeps the screen and the service on one
		    			// Playlist object.
		    			episode.playlist = activePlaylist;
		    		}
		    		else
		    		{
		    			// A playlist that is Preparing, Playing or Paused is left alone, so
		    			// playback already in progress is not replaced.
		    			if (activePlaylist.getState() != PlayerState.Preparing &&
		    				activePlaylist.getState() != PlayerState.Playing &&
		    				activePlaylist.getState() != PlayerState.Paused)
		    			{
				    		episode.audioService.setPlaylist(episode.playlist);
				    		episode.audioService.refresh();
		    			}
		    		}
		    	}
		    	
		    	episode.invalidateOptionsMenu();
		    	
		        if (episode.audioService != null &&
		        	episode.playlist.getCurrentIndex() == episode.currentTrack &&
		         	episode.audioService.state == PlayerState.Paused)
		        {
		        	AudioItem item = episode.playlist.getCurrentItem();
		        	
		        	if (item != null &&
		        		item.isSameAs(episode.audioService.getCurrentItem()))
		        	{
		        		episode.startProgressTimer();
		        	}
		        }
	    	}
	    	else
	    	{
	    		// Restore the active playlist if possible
    	    	Playlist activePlaylist = episode.audioService.getPlaylist();
    	    	
    	    	if (activePlaylist == null ||
    	    		activePlaylist.size() <= 0)
    	    	{
    	    		return;
    	    	}
    	    	
                if (episode.audioService.getMode() != AudioService.PLAYER_TYPE)
                {
                	return;
                }
                
        		String scheme = episode.getClass().getName();
        		
        		// The owner check accepts either an exact class-name match or a class name that
        		// contains the owner tag.
        		if (scheme.equals(activePlaylist.getOwnerClass()) ||
        			scheme.contains(activePlaylist.getOwnerTag()))
        		{
        			episode.playlist = activePlaylist;
        	
        			episode.showTrack(episode.playlist.getCurrentIndex());
        		}
	    	}
    	}	
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) 
    {
    	episode.serviceBound = false;
    	episode.audioService = null;
    }
};

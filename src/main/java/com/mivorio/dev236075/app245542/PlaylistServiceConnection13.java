/*
 * Connects a playlist screen to the audio service. With a local playlist, it loads that playlist
 * into an empty service, or adopts the service's matching playlist and passes it to the adapter; a
 * non-matching, nonempty service playlist is left in place. It then refreshes the views and, if
 * ignoreNextPlaylistLoad is set, plays the first track and clears the flag. The options menu is
 * rebuilt even when there is no playlist or service.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection13 implements ServiceConnection
{
	final Podcast3914 podcast;
	
	PlaylistServiceConnection13(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		podcast.audioService = (AudioService)((ServiceBinder)binder).getService(); 

		podcast.audioServiceBound = true;

		Podcast3914.isSeekBarEnabled();	    	

    	if (podcast.playlist != null &&
    		podcast.audioService != null)
    	{
	    	Playlist playlist = podcast.audioService.getPlaylist();
	    	
	    	if (playlist == null ||
	    		playlist.size() == 0)
	    	{
	    		podcast.audioService.setPlaylist(podcast.playlist);
	    		
		    	podcast.audioService.refresh();
		    	podcast.audioService.setCacheEnabled(Podcast3914.isCacheEnabled());
	    	}
	    	else
	    	{
		    	if (podcast.playlist.matches(playlist))
		    	{
		    		podcast.playlist = playlist;
		    		
			    	podcast.audioService.refresh();
			    	podcast.audioService.setCacheEnabled(Podcast3914.isCacheEnabled());
			    	Podcast3914.isCacheEnabled();
	
		        	PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		        	
		        	if (adapter != null)
		        	{
		        		adapter.setPlaylist(playlist);
		        	}
		    	}
	    	}

			Podcast3914.isCacheEnabled();

			Podcast3914.refreshViews(podcast);
    	
	        // Clearing the flag after playing makes the automatic start happen once, not on every
	        // reconnect.
	        if (podcast.ignoreNextPlaylistLoad)
	        {
		        Podcast3914.playFirstTrack(podcast);
		        Podcast3914.clearIgnoreNextPlaylistLoad(podcast);
	        }
    	}
        
    	podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
    	podcast.audioServiceBound = false;
    }
};

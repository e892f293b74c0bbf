/*
 * Connects the stream screen to the audio player service and syncs playlists. When the activity
 * has a playlist, it adopts the player's matching one or loads its own into an empty player,
 * applies the repeat mode, refreshes the UI and, if needsSync is set, plays the first track and
 * clears the flag. The options menu is rebuilt on every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamServiceConnection implements ServiceConnection
{
	final Podcast3911 podcast;
	
	StreamServiceConnection( Podcast3911 podcast )
	{
		this.podcast = podcast;
	}
	
	public void onServiceConnected( ComponentName className, IBinder service )
	{
		podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		podcast.serviceBound = true;
		Podcast3911.isSeekBarEnabled();

		if( podcast.playlist != null )
		{
			if( podcast.audioService != null )
			{
				Playlist playlist = podcast.audioService.getPlaylist();
				// A non-empty player playlist that does not match is left untouched, and the
				// repeat mode is not reapplied to it.
				if( playlist != null && playlist.size() != 0 )
				{
					if( podcast.playlist.matches(playlist) )
					{
						podcast.playlist = playlist;
						podcast.audioService.updatePlaylist();
						podcast.audioService.setRepeatMode( Podcast3911.getPlaybackMode() );
						Podcast3911.getPlaybackMode();
						    
						PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
						if( adapter != null )
							adapter.setPlaylist( playlist );
					}
				}
				else
				{
					// An empty or missing player playlist gets this activity's playlist
					// loaded.
					podcast.audioService.load( podcast.playlist );
					podcast.audioService.updatePlaylist();
					podcast.audioService.setRepeatMode( Podcast3911.getPlaybackMode() );
				}
					
				Podcast3911.getPlaybackMode();
				Podcast3911.refreshUi( podcast );
				
				if( podcast.needsSync )
				{
					Podcast3911.playFirstTrack( podcast );
					// The flag is cleared after playFirstTrack, so one pending sync starts
					// playback once.
					Podcast3911.clearNeedsSync( podcast );
				}
			}
		}
		
		podcast.invalidateOptionsMenu();
	}

	public void onServiceDisconnected( ComponentName className )
	{
		podcast.serviceBound = false;
	}
}

/*
 * Connects the episode screen to the audio player service and reconciles their playlists. With its
 * own playlist, the episode loads it into an empty player, adopts the player's instance when the
 * two match, and replaces a different one only if the player is idle. Without one, it takes over
 * the player's playlist when the play mode is 2 and the class name or tag points to this activity.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection15 implements ServiceConnection
{
	private final Podcast3910_Episode episode;
	
	EpisodeServiceConnection15( Podcast3910_Episode episode )
	{
		this.episode = episode;
	}
	
	public void onServiceConnected( ComponentName className, IBinder service )
	{
		episode.audioService = (AudioService)((ServiceBinder)service).getService();

		if( episode.audioService != null )
		{
			// serviceBound and refreshProgress are applied only for a non-null service.
			episode.serviceBound = true;
			episode.refreshProgress();
			
			if( episode.playlist != null )
			{
				Playlist playlist = episode.audioService.getPlaylist();
				
				// An empty or missing player playlist is replaced by this episode's playlist;
				// nothing starts playing.
				if( playlist == null || playlist.size() == 0 )
				{
					// Load playlist
					episode.audioService.load( episode.playlist );
					episode.audioService.updatePlaylist();
				}
				else
				{
					// Keeping the player's instance means both sides share one playlist object.
					if( episode.playlist.matches( playlist ) )
					{
						// Retain reference
						episode.playlist = playlist;
					}
					else
					{
						PlayerState state = playlist.getState();
						// A different playlist that is preparing, playing or paused is left in
						// place, so opening an episode does not interrupt that playback.
						if( state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused )
						{
							// Load playlist
							episode.audioService.load( episode.playlist );
							episode.audioService.updatePlaylist();
						}
					}
				}
				
				episode.invalidateOptionsMenu();
				
				if( episode.audioService != null )
				{
					// When the paused player sits on this same track, confirmed by matching items,
					// the progress timer is stopped.
					if( episode.playlist.getPosition() == episode.trackIndex && episode.audioService.state == PlayerState.Paused )
					{
						AudioItem item = episode.playlist.getCurrentItem();
						if( item != null )
						{
							AudioItem currentItem = episode.audioService.getCurrentItem();
							if( item.matches(currentItem) )
								episode.stopProgressTimer();
						}
					}
				}
			}
			else
			{
				Playlist playlist = episode.audioService.getPlaylist();
				if( playlist != null && playlist.size() > 0 )
				{
		        	int playbackMode = episode.audioService.getPlayMode();
		        	if( playbackMode == 2 )
		        	{
		        		String activityName = episode.getClass().getName();
		        		if( activityName.equals( playlist.getClassName() ) || activityName.contains(playlist.getTag() ) )
		        		{
		        			episode.playlist = playlist;
		        			episode.loadTrack( episode.playlist.getPosition() );
		        		}
		        	}
				}
			}
		}
	}

	public void onServiceDisconnected( ComponentName className )
	{
		episode.serviceBound = false;
		episode.audioService = null;
	}
}

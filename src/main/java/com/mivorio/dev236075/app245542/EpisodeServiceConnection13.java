/*
 * Attaches the episode screen to the audio service and reconciles the two playlists. If the screen
 * has a playlist, it takes the service's playlist when the tracks match, or pushes its own when
 * the service's playlist is empty or idle. It then refreshes the menu and pauses the progress
 * timer when the paused item is this track. Without a playlist, the screen adopts the service's
 * playlist if it came from this screen class, and shows its current track. Disconnect clears the
 * service and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection13 implements ServiceConnection
{
	final Podcast3908_Episode episode;

	EpisodeServiceConnection13(Podcast3908_Episode podcast3908_episode)
	{
		super();
		episode = podcast3908_episode;
	}


    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		episode.audioService = ((AudioService) ((ServiceBinder) service).getService());
				
		if(episode.audioService != null)
		{
			episode.audioBound = true;
	
			episode.updateSeekBar();
			
			if(episode.playlist != null)
			{
				Playlist testPlaylist = episode.audioService.getPlaylist();
				
				if (testPlaylist != null && testPlaylist.size() != 0)
				{
					if(episode.playlist.sameTracksAs(testPlaylist))
					{
						// Takes the service's own instance, so the getCurrentIndex and
						// getCurrentItem reads below see the player's playlist.
						episode.playlist = testPlaylist;
					} 
					else
					{
						// A service playlist in Preparing, Playing or Paused state is left in
						// place, and this screen then keeps its own, different playlist.
						if (testPlaylist.getState() != PlayerState.Preparing &&
							testPlaylist.getState() != PlayerState.Playing &&
							testPlaylist.getState() != PlayerState.Paused)
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.updatePlaylist();
						} 
					}
				} else
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}
				episode.invalidateOptionsMenu();
				// Example: the service is Paused at index 2 and this screen shows track 2 with the
				// same item, so the progress timer is paused instead of ticking.
				if(episode.audioService != null &&
						episode.playlist.getCurrentIndex() == episode.currentTrackIndex &&
						episode.audioService.state == PlayerState.Paused)
					{
						AudioItem audioitem = episode.playlist.getCurrentItem();
						if(audioitem != null)
						{
							AudioItem currentItem = episode.audioService.getCurrentItem();
							if(audioitem.isSameAs(currentItem))
							{
								episode.pauseProgressTimer();
							}
						}
					}
			}
			else
			{
				Playlist testPlaylist = episode.audioService.getPlaylist();
				if (testPlaylist != null &&
					testPlaylist.size() > 0 &&
					episode.audioService.getMode() == AudioService.PLAYER_TYPE)
				{
					String className = episode.getClass().getName();
					// Accepts either an exact match with the source class name or a class name
					// that contains the source name.
					if (className.equals(testPlaylist.getSourceClassName()) ||
						className.contains(testPlaylist.getSourceName()))
					{
						episode.playlist = testPlaylist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}				
				}
			}
		}
	}


	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		episode.audioBound = false;
		episode.audioService = null;
	}
}

/*
 * Applies Podcast3938_PlaylistManager results to the activity. When the manager reports a playlist
 * loaded or expanded, it takes the manager's current playlist, resets repeat to OFF, keeps the
 * activity's shuffle mode, hands the playlist to the audio service, rebuilds the list and redraws
 * the menu. A loaded playlist is also saved back. A failed load starts an expansion, and the end
 * of an expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3938$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist and views are replaced when results arrive.
     */
    final Podcast3938 podcast;

	public Podcast3938$PlaylistManagerReceiver(Podcast3938 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Set to true when the service should be re-pointed at the new playlist after it replaces
		// the old one.
		boolean resume = false;
		
		String action = intent.getAction();
		if ( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
		{
			// Computed before the activity's playlist is replaced, so it compares against the old
			// one. It is true when the service is bound and either has no playlist or holds the
			// playlist the activity showed. A service busy with another playlist is left alone.
			resume = this.podcast.audioService != null && ( this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist( this.podcast.playlist ) );
			
			// Repeat is always reset to OFF here; it is not read from the REPEAT_MODE preference
			// that the repeat button cycles through.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so it comes from the old playlist, else the service, else
			// SEQUENTIAL.
			ShuffleMode shuffleMode = this.podcast.getShuffleMode();
			// The manager hands its result over through this static accessor; a null result leaves
			// the activity unchanged.
			Playlist playlist = Podcast3938_PlaylistManager.getCurrentPlaylist();
			if ( playlist != null )
			{
				this.podcast.playlist = playlist;
				this.podcast.playlist.setRepeatMode( repeatMode );
				this.podcast.playlist.setShuffleMode( shuffleMode );
				
				// Lets the new playlist take over the service's current track and player state
				// where the service already plays the same list.
				this.podcast.updateServicePlaylist( this.podcast.playlist );
				
				this.podcast.refreshList( this.podcast.getListView() );
				
				// Persists the loaded playlist; savePlaylist also makes it the manager's current
				// playlist again.
				this.podcast.savePlaylist();
				
				if ( resume )
				{
					this.podcast.audioService.setPlaylist( this.podcast.playlist );
					this.podcast.audioService.syncPlaylist();
				}
				
				// Force redraw of menu items
				this.podcast.invalidateOptionsMenu();
			}
		}
		else if ( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
		{
			// No usable saved playlist exists, so one is built from resources; its result arrives
			// as PLAYLIST_EXPANDED.
			this.podcast.expandPlaylist();
		}
		else if ( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
		{
			// Same test as for PLAYLIST_LOADED, made before the old playlist is replaced.
			resume = this.podcast.audioService != null && ( this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist( this.podcast.playlist ) );
			
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = this.podcast.getShuffleMode();
			Playlist playlist = Podcast3938_PlaylistManager.getCurrentPlaylist();
			if ( playlist != null )
			{
				this.podcast.playlist = playlist;
				this.podcast.playlist.setRepeatMode( repeatMode );
				this.podcast.playlist.setShuffleMode( shuffleMode );
				
				this.podcast.updateServicePlaylist( this.podcast.playlist );
				
				this.podcast.refreshList( this.podcast.getListView() );
				
				// Not saved here: expandPlaylist already asks the manager to save after expanding.
				if ( resume )
				{
					this.podcast.audioService.setPlaylist( this.podcast.playlist );
					this.podcast.audioService.syncPlaylist();
				}
				
				// Force redraw of menu items
				this.podcast.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the manager returned no playlist.
			this.podcast.hideRefreshProgress();
		}
		else if ( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
		{
			
		}
		else if ( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.ERROR".equals( action ) )
		{
			String status = intent.getStringExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS" );
			if ( status != null )
			{
				// valueOf throws IllegalArgumentException for a string that is not a
				// PlaylistStatus name.
				PlaylistStatus state = PlaylistStatus.valueOf( status );
				switch ( state )
				{
				// Only expansion errors end the spinner; other error statuses leave the UI as it
				// is.
				case ERROR_EXPANDING:
					this.podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

/*
 * Reconciles the episode screen's playlist with the audio service when it binds. If the screen has
 * a playlist, it adopts the service's matching one, or pushes its own when the service's is empty
 * or idle. If the screen has none, it adopts the service's playlist when the service is in
 * PLAYER_TYPE mode and the playlist's owner fields point at this screen's class, then shows the
 * current track. Disconnect clears the service reference and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaylistServiceConnection implements ServiceConnection
{
	final Podcast3930_Episode episode;
	
	EpisodePlaylistServiceConnection(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	public final void onServiceConnected(final ComponentName paramComponentName, final IBinder paramIBinder)
	{
		this.episode.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
		// A binder that yields a null service leaves the screen unbound.
		if (this.episode.audioService != null)
		{
			this.episode.audioServiceBound = true;
			this.episode.syncPlaybackUi();
			if (this.episode.playlist != null)
			{
				Playlist localPlaylist = this.episode.audioService.getPlaylist();
				if ((localPlaylist != null) && (localPlaylist.size() != 0))
				{
					// On a match the screen takes the service's instance, so both refer to one
					// playlist object.
					if (this.episode.playlist.matches(localPlaylist))
					{
						this.episode.playlist = localPlaylist;
					}
					else if ((localPlaylist.getState() != PlayerState.Preparing) && (localPlaylist.getState() != PlayerState.Playing) && (localPlaylist.getState() != PlayerState.Paused))
					{
						// A non-matching service playlist is replaced only when it is not
						// Preparing, Playing or Paused; a different playlist in one of those
						// states stays on the service.
						this.episode.audioService.setPlaylist(this.episode.playlist);
						this.episode.audioService.refreshPlaylist();
					}
				}
				else
				{
					// An empty or absent service playlist is always replaced by the screen's.
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.refreshPlaylist();
				}
				this.episode.invalidateOptionsMenu();
				// When the service is paused on this screen's current track and the items match,
				// stopProgressTimer is called.
				if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && (this.episode.audioService.state == PlayerState.Paused))
				{
					AudioItem localAudioItem1 = this.episode.playlist.getCurrentItem();
					if ((localAudioItem1 != null) && (localAudioItem1.isSameItem(this.episode.audioService.getCurrentItem()))) {
						this.episode.stopProgressTimer();
					}
				}
			}
			else
			{
				Playlist localPlaylist = this.episode.audioService.getPlaylist();
				if ((localPlaylist != null) && (localPlaylist.size() > 0) && (this.episode.audioService.getPlaybackMode() == AudioService.PLAYER_TYPE))
				{
					String str = this.episode.getClass().getName();
					// Ownership matches on the exact class name, or when the name contains the
					// playlist's owner tag.
					if ((str.equals(localPlaylist.getOwnerClassName())) || (str.contains(localPlaylist.getOwnerTag())))
					{
						this.episode.playlist = localPlaylist;
						this.episode.showTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}
	
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		this.episode.audioServiceBound = false;
		this.episode.audioService = null;
	}
}

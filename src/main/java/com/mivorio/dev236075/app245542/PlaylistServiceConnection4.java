/*
 * Links the podcast screen to the audio service and syncs playlists: a matching non-empty service
 * playlist is adopted and handed to the adapter, while an empty one is replaced by the screen's
 * playlist. After that a cache scan runs and any pending first-track play starts. Disconnect only
 * clears serviceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection4 implements ServiceConnection
{
	final Podcast3930 podcast;
	
	PlaylistServiceConnection4(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void onServiceConnected(final ComponentName paramComponentName, final IBinder paramIBinder)
	{
		this.podcast.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
		this.podcast.serviceBound = true;
		Podcast3930.isDebugEnabled();
		if ((this.podcast.playlist != null) && (this.podcast.audioService != null))
		{
			Playlist localPlaylist2 = this.podcast.audioService.getPlaylist();
			if ((localPlaylist2 != null) && (localPlaylist2.size() != 0))
			{
				// A non-empty service playlist that does not match is left untouched, and the
				// screen keeps its own.
				if (this.podcast.playlist.matches(localPlaylist2))
				{
					this.podcast.playlist = localPlaylist2;
					this.podcast.audioService.refreshPlaylist();
					this.podcast.audioService.setCacheAvailable(Podcast3930.isDownloadEnabled());
					Podcast3930.isDownloadEnabled();
					Playlist localPlaylist3 = this.podcast.playlist;
					PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
					if (localPlaylistAdapter != null) {
						localPlaylistAdapter.setPlaylist(localPlaylist3);
					}
				}
			}
			else
			{
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.refreshPlaylist();
				this.podcast.audioService.setCacheAvailable(Podcast3930.isDownloadEnabled());
			}
			Podcast3930.isDownloadEnabled();
			Podcast3930.startCacheScan(this.podcast);
			// syncPending makes the first track play now that the service exists; clearing it
			// afterwards keeps this from repeating.
			if (this.podcast.syncPending)
			{
				Podcast3930.playFirstTrack(this.podcast);
				Podcast3930.clearSyncPending(this.podcast);
			}
		}
		// The options menu is invalidated even when no playlist or service was available.
		this.podcast.invalidateOptionsMenu();
	}
	
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		this.podcast.serviceBound = false;
	}
}

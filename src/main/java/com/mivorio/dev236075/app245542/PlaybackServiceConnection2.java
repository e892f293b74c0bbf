package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Assumes the binder is a ServiceBinder; serviceBound is set even if getService returns
		// null.
		podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		podcast.serviceBound = true;
		Podcast3936.isDebugEnabled();
		if (podcast.playlist != null && podcast.audioService != null) {
			// Check if service has a newer playlist.
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A newer service playlist replaces the local one and is passed to the adapter; an
				// older non-empty one is left in the service untouched.
				if (podcast.playlist.hasSameContent(servicePlaylist)) {
					// Update the activity playlist reference to the service's playlist
					podcast.playlist = servicePlaylist;

					// Sync up the service to the active object
					podcast.audioService.refreshPlaylist();
					podcast.audioService.setCacheEnabled(Podcast3936.isDownloadOptionsShown());

					// Update the adapter
					Podcast3936.isDownloadOptionsShown();
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				// Service has no player or isn't playing
				// copy our playlist to the service to sync them
				podcast.audioService.setPlaylist(podcast.playlist);
				// An empty or missing service playlist is replaced by this screen's before caching
				// is configured.
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setCacheEnabled(Podcast3936.isDownloadOptionsShown());
			}
			Podcast3936.isDownloadOptionsShown();
			Podcast3936.startCacheScan(podcast);
			// Restore steps run only when flagged, and only after the playlists are synced.
			if (podcast.needsPlaylistRestore) {
				Podcast3936.playFirstTrack(podcast);
				Podcast3936.clearPlaylistRestore(podcast);
			}
		}
		podcast.invalidateOptionsMenu();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService keeps its reference.
		podcast.serviceBound = false;
	}

	PlaybackServiceConnection2(Podcast3936 podcast3936)
	{
		podcast = podcast3936;
	}

	final Podcast3936 podcast;
}

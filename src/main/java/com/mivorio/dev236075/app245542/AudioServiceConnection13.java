/*
 * Hands the bound audio service to a Podcast3908 list screen and keeps the screen's playlist and
 * the service's in step. On connection it stores the service and sets serviceBound, then
 * reconciles the playlists. Whenever it touches the service playlist it also pushes the cache
 * setting. It then refreshes cache states and runs any pending refresh. Disconnection only clears
 * serviceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio service and matches the screen's playlist with the service's.
 */
final class AudioServiceConnection13
	implements ServiceConnection
{
	final Podcast3908 podcast;

	AudioServiceConnection13(Podcast3908 podcast)
	{
		super();
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The cast requires the binder to be a ServiceBinder returning an AudioService; any other
		// binder throws ClassCastException.
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		podcast.audioService = (AudioService) serviceBinder.getService();
		podcast.serviceBound = true;
		Podcast3908.isSeekBarEnabled();
		// Matching runs only when this screen has a playlist.
		if (podcast.playlist != null &&
			podcast.audioService != null)
		{
			Playlist playlist = podcast.audioService.getPlaylist();
			if (playlist != null &&
				playlist.size() != 0)
			{
				// If the service holds the same tracks, the screen takes the service's instance so
				// both share one object. A different, non-empty service playlist is left
				// unchanged.
				if (podcast.playlist.sameTracksAs(playlist))
				{
					podcast.playlist = playlist;
					podcast.audioService.updatePlaylist();
					AudioService audioservice = podcast.audioService;
					// The cache setting comes from Podcast3908's static state and is sent after
					// updatePlaylist.
					audioservice.setUseCache(Podcast3908.useAudioCache());
					Podcast3908.useAudioCache();
					PlaylistAdapter playlistAdapter = ((PlaylistAdapter) podcast.getListAdapter());
					if (playlistAdapter != null)
					{
						playlistAdapter.setPlaylist(playlist);
					}
				}
			}
			else
			{
				// A missing or empty service playlist is replaced by this screen's.
				podcast.audioService.setPlaylist(podcast.playlist);
				// setPlaylist comes first so that updatePlaylist works on the screen's list.
				podcast.audioService.updatePlaylist();
				AudioService audioservice = podcast.audioService;
				audioservice.setUseCache(Podcast3908.useAudioCache());
			}
			Podcast3908.useAudioCache();
			// Runs whichever branch was taken, and before any pending refresh.
			Podcast3908.refreshCacheStates(podcast);
			// A refresh requested before binding runs once here, then its flag is cleared.
			if (podcast.refreshPending)
			{
				Podcast3908.runPendingRefresh(podcast);
				Podcast3908.clearPendingRefresh(podcast);
			}
		}
		// Runs even without a playlist so the menu reflects the bound service.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		// audioService keeps its last reference, so serviceBound is the only sign that the binding
		// has ended.
		podcast.serviceBound = false;
	}
}

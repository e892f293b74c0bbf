/*
 * Binds the Podcast3896 screen to the audio service. With both a screen playlist and a service, it
 * adopts a matching service playlist and gives it to the list adapter, or installs the screen's
 * playlist when the service's playlist is null or empty. It then updates the buttons and, if
 * needsListRestore is set, restores the list position and state. The options menu is invalidated
 * on every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamPlaylistServiceConnection implements ServiceConnection {
	final Podcast3896 podcast;

	StreamPlaylistServiceConnection(final Podcast3896 obj) {
		podcast = obj;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder)service).getService();
		podcast.audioServiceBound = true;
		Podcast3896.updateControls();
		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist playlist = podcast.audioService.getPlaylist();
			// A non-empty service playlist that is not the same as the screen's is left untouched.
			if (playlist != null && playlist.size() != 0) {
				if (podcast.playlist.isSamePlaylist(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.updatePlaylist();
					podcast.audioService.setUserRequested(Podcast3896.getPlaylistIndex());
					Podcast3896.getPlaylistIndex();

				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.updatePlaylist();
				podcast.audioService.setUserRequested(Podcast3896.getPlaylistIndex());
			}
			Podcast3896.getPlaylistIndex();
			
			Podcast3896.updateButtons(podcast);
			if(podcast.needsListRestore)
			{
				Podcast3896.restoreListPosition(podcast);
				Podcast3896.restoreListState(podcast);
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		podcast.audioServiceBound = false;
	}
}

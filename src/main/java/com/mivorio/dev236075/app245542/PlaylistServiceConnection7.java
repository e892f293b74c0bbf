/*
 * Binds the podcast list screen to the audio service. On connect it stores the service. When both
 * a screen playlist and the service exist, it either adopts the service's matching playlist and
 * gives it to the list adapter, or pushes the screen's playlist when the service has none. It then
 * calls access$5900 and restores the list when needsListRestore is set. The options menu is
 * invalidated on every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection7 implements ServiceConnection {
	final Podcast3895 podcast;

	PlaylistServiceConnection7(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder)service).getService();
		podcast.serviceBound = true;
		Podcast3895.access$3000();
		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist playlist = podcast.audioService.getPlaylist();
			// A non-empty service playlist that differs from the screen's is neither adopted nor
			// replaced.
			if (playlist != null && playlist.size() != 0) {
				if (podcast.playlist.isSamePlaylist(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.updatePlaylist();
					podcast.audioService.setUserRequested(Podcast3895.access$4000());
					Podcast3895.access$4000();

				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.updatePlaylist();
				podcast.audioService.setUserRequested(Podcast3895.access$4000());
			}
			Podcast3895.access$4000();

			Podcast3895.access$5900(podcast);
			if(podcast.needsListRestore)
			{
				Podcast3895.access$6500(podcast);
				Podcast3895.access$6600(podcast);
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		podcast.serviceBound = false;
	}
}

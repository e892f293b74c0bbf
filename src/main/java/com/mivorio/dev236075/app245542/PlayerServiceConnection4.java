/*
 * Stores the bound audio service on the episode, syncs the seek bar and then reconciles the two
 * playlists. The service takes the episode's playlist when it has none or an empty one. When both
 * hold the same tracks, the episode adopts the service's playlist, and a different one replaces
 * the service's only while the service is idle. Without its own playlist, the episode adopts the
 * service's after the status and owner checks and loads its current track. A disconnect drops the
 * service and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

	final Podcast3897_Episode episode;

	PlayerServiceConnection4(Podcast3897_Episode e) {
		episode = e;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// We've bound to AudioService, cast the IBinder and get AudioService
		// instance
		episode.audioService = (AudioService) ((ServiceBinder) service)
				.getService();

		// A binder that yields no service leaves the episode untouched, including its bound flag.
		if (episode.audioService != null) {
			episode.playerBound = true;

			episode.syncSeekBar();

			if (episode.playlist != null) {
				Playlist activePlaylist = episode.audioService
						.getPlaylist();

				// An empty player takes this episode's playlist.
				if (activePlaylist == null || activePlaylist.size() == 0) {
					episode.audioService
							.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				} else if (episode.playlist.hasSameItems(activePlaylist)) {
					// Keeping the service's own object means later index and state changes made by
					// the player show on the episode too.
					episode.playlist = activePlaylist;
				} else {
					boolean resetPlaylist = false;

					// A different playlist replaces the player's only when the player is not
					// preparing, playing or paused, so active playback is not interrupted.
					if (activePlaylist.getState() != PlayerState.Preparing
							&& activePlaylist.getState() != PlayerState.Playing
							&& activePlaylist.getState() != PlayerState.Paused) {
						resetPlaylist = true;
					}

					if (resetPlaylist) {
						episode.audioService
								.setPlaylist(episode.playlist);
						episode.audioService.refresh();
					}
				}

				episode.invalidateOptionsMenu();

				if (episode.audioService != null
						&& episode.playlist.getCurrentIndex() == episode.trackIndex) {
					// The progress ticker is restarted only when the player is paused on this very
					// item at this track index.
					if (episode.audioService.state == PlayerState.Paused) {
						AudioItem item = episode.playlist.getCurrentItem();

						if (item != null
								&& item.isSameAs(episode.audioService
										.getCurrentItem())) {
							episode.startProgressTicker();
						}
					}
				}
			} else {
				// With no playlist of its own, the episode adopts the player's playlist only when
				// the status is 2 and the owner matches this class name or tag.
				final Playlist playlist = episode.audioService
						.getPlaylist();

				if (playlist != null && playlist.size() > 0) {
					final int status = episode.audioService
							.getStatus();

					if (status == 2) {
						String className = episode.getClass().getName();
						// Both names come from one field: for the owner
						// com.mivorio.dev236075.app245542.Podcast3897_Episode the tag is
						// Podcast3897_Episode. Either the full name matches, or that simple name
						// appears inside this class's name.
						if (className.equals(playlist.getOwnerClassName())
								|| className.contains(playlist.getOwnerTag())) {
							episode.playlist = playlist;
							episode
									.loadTrack((episode.playlist
											.getCurrentIndex()));
						}
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.playerBound = false;
		episode.audioService = null;
	}

}

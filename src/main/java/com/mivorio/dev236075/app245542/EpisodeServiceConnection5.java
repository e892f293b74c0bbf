/*
 * Connects an episode screen to the audio service and settles which playlist both sides use. If
 * the episode has a playlist, it either adopts the service's copy of the same playlist or hands
 * its own to the service. A different playlist is handed over only when the service is not
 * preparing, playing or paused. Without its own playlist, the episode can take over the service's
 * playlist when that playlist targets this screen class.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {
	final Podcast3934_Episode episode;

	EpisodeServiceConnection5(Podcast3934_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder binder) {
		episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		if (episode.audioService != null) {
			// audioBound is set only for a non-null service, so a failed lookup leaves the screen
			// unbound.
			episode.audioBound = true;
			episode.updateSeekBar();

			if (episode.playlist != null) {
				final Playlist playlist = episode.audioService.getPlaylist();
				// A missing or empty service playlist is replaced by this episode's; nothing
				// starts playing.
				if (playlist != null &&
						playlist.size() != 0) {
					if (episode.playlist.isSamePlaylist(playlist)) {
						// The service's instance replaces the local one, so position and state
						// changes made by the service show here.
						episode.playlist = playlist;
					} else {
						final PlayerState state = playlist.getState();
						// A different playlist replaces the service's only when nothing is
						// preparing, playing or paused; otherwise the service keeps its playlist.
						if (state != PlayerState.Preparing &&
								state != PlayerState.Playing &&
								state != PlayerState.Paused) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.updatePlaylist();
						}
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}

				episode.invalidateOptionsMenu();

				if (episode.audioService != null) {
					// The ticker is stopped only when the playlist position equals trackIndex, the
					// service is paused and its current item is the same as this playlist's
					// current item.
					if (episode.playlist.getPosition() == episode.trackIndex) {
						if (episode.audioService.state == PlayerState.Paused) {
							final AudioItem item = episode.playlist.getCurrentItem();
							if (item != null) {
								final AudioItem other = episode.audioService.getCurrentItem();
								final boolean sameItem = item.isSameAs(other);
								if (sameItem) {
									episode.stopTicker();
								}
							}
						}
					}
				}
			} else {
				final Playlist current = episode.audioService.getPlaylist();
				if (current != null) {
					if (current.size() > 0) {
						// The service's playlist is adopted only if it is nonempty, the playback
						// state equals PLAYER_TYPE, and this class name matches its target class
						// name or contains its target name.
						if (episode.audioService.getPlaybackState() == AudioService.PLAYER_TYPE) {
							final String className = episode.getClass().getName();
							if (className.equals(current.getTargetClassName()) || className.contains(current.getTargetName())) {
								episode.playlist = current;
								// After adopting, the screen jumps to the playlist's current
								// position.
								episode.showTrack(episode.playlist.getPosition());
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		episode.audioBound = false;
		// Both fields are cleared so other code treats the service as gone.
		episode.audioService = null;
	}
}

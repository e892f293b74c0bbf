/*
 * Binds the episode screen to the audio service and reconciles the two playlists. If the screen
 * has a playlist, it adopts the service's playlist when both are the same. It pushes its own when
 * the service's playlist is empty or idle, then refreshes the menu and shows the paused state if
 * the service is paused on this track. Without a screen playlist, it adopts a non-empty service
 * playlist whose stored class name matches this screen and loads that playlist's current track.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection10 implements ServiceConnection {
	final Podcast3895_Episode episode;

	EpisodeServiceConnection10(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,final IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder)service).getService();
		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.syncPlaybackState();
			if (episode.playlist != null) {
				final Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0) {
					if (episode.playlist.isSamePlaylist(playlist)) {
						episode.playlist = playlist;
					} else if (playlist.getStatus() != PlayerState.Preparing && playlist.getStatus() != PlayerState.Playing && playlist.getStatus() != PlayerState.Paused) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.updatePlaylist();
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}
				episode.invalidateOptionsMenu();
				if (episode.audioService != null	&& episode.playlist.getCurrentIndex() == episode.currentTrackIndex) {
					if (episode.audioService.state == PlayerState.Paused) {
						final AudioItem item = episode.playlist.getCurrentItem();
						if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
							episode.showPausedState();
						}
					}
				}
			} else {
				final Playlist playlist = episode.audioService.getPlaylist();
				// Adoption also requires getPlaybackState to equal AudioService.PLAYER_TYPE.
				if (playlist != null && playlist.size() > 0 && episode.audioService.getPlaybackState() == AudioService.PLAYER_TYPE) {
					final String className = episode.getClass().getName();
					// Either an exact class-name match or a class name that contains the
					// playlist's simple name counts as a match.
					if (className.equals(playlist.getClassName()) || className.contains(playlist.getSimpleName())) {
						episode.playlist = playlist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}

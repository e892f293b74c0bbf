/*
 * Ties a Podcast3894_Episode screen to AudioService: on connection it stores the service, marks it
 * bound, syncs the seek bar and reconciles playlists, and on disconnection clears both fields. An
 * episode with its own playlist pushes it to the service when the service's list is empty or idle,
 * or adopts the service's list when they match. An episode without one takes over the service's
 * playlist when that list was started by this activity class, and plays its current track.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
   private final Podcast3894_Episode episode;
   
   AudioServiceConnection7(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder)service).getService();
		if (episode.audioService != null) {
		   episode.audioServiceBound = true;
		   episode.syncSeekBar();
			if (episode.playlist != null) {
				final Playlist playlist = episode.audioService.getPlaylist();			
				if (playlist == null || playlist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				} else {
					if (episode.playlist.matches(playlist)) {
						episode.playlist = playlist;
					} else if (playlist.getState() != PlayerState.Preparing && playlist.getState() != PlayerState.Playing && playlist.getState() != PlayerState.Paused) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refresh();
					}
				}
				episode.invalidateOptionsMenu();
				// The animation starts only when this screen's track is the playlist's current
				// index and the paused service item is that same item.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex) {
					if (episode.audioService.state == PlayerState.Paused) {
						final AudioItem current = episode.playlist.getCurrentItem();
						final boolean sameItem = current != null && current.isSame(episode.audioService.getCurrentItem());
						if (sameItem) episode.startAnimation();
					}
				}
			} else {
				final Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
					final String cn = episode.getClass().getName();
					// Either the exact class name or a name containing the tag counts as a match.
					if (cn.equals(playlist.getActivityName()) || cn.contains(playlist.getActivityTag())) {
						episode.playlist = playlist;
						episode.playTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
	   episode.audioServiceBound = false;
	   episode.audioService = null;
	}
}

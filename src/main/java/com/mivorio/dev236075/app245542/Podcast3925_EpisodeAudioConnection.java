/*
 * Binds an episode screen to the audio service and reconciles their playlists. On connect it
 * stores the service and updates the seek bar. If the episode has a playlist, it either hands that
 * playlist to an empty or idle service or adopts the service's equal one. If the episode has no
 * playlist, it attaches to the service's playlist when that playlist belongs to this screen class.
 * Disconnect clears the flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3925_EpisodeAudioConnection implements ServiceConnection {

	final Podcast3925_Episode episode;
	
	Podcast3925_EpisodeAudioConnection(Podcast3925_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		// A binder whose service is null leaves serviceBound as it was and skips all
		// reconciliation.
		if (null != this.episode.audioService) {
			this.episode.serviceBound = true;
			this.episode.updateSeekBar();
			if (null != this.episode.playlist) {
				Playlist playlist = this.episode.audioService.getPlaylist();
				// An empty or missing service playlist means nothing is loaded, so this episode's
				// playlist takes over.
				if ((null == playlist) || (playlist.size() == 0)) {
					//Use the new playlist
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.updatePlaylist();
				} else {
					// Adopting the equal service playlist makes both sides share one object, so
					// later position and state changes are seen by both.
					if (this.episode.playlist.isSameAs(playlist)) {
						//Use the service's playlist
						this.episode.playlist = playlist;
					} else {
						// A different playlist that is preparing, playing or paused is left in
						// place, so this screen does not interrupt it.
						if ((playlist.getState() != PlayerState.Preparing) && (playlist.getState() != PlayerState.Playing) && (playlist.getState() != PlayerState.Paused)) {
							this.episode.audioService.setPlaylist(this.episode.playlist);
							this.episode.audioService.updatePlaylist();
						}
					}
				}
				this.episode.invalidateOptionsMenu();
				// Buffering is hidden only when the service is paused on the same item at this
				// episode's track, since no further playback event will arrive to clear it.
				if ((null != this.episode.audioService) && 
					(this.episode.playlist.getPosition() == this.episode.currentTrack) && 
					(PlayerState.Paused == this.episode.audioService.state)) {
					AudioItem currentItem = this.episode.playlist.getCurrentItem();
					if (null != currentItem) {
						AudioItem serviceItem = this.episode.audioService.getCurrentItem();
						if (currentItem.isSameAs(serviceItem)) {
							this.episode.hideBuffering();
						}
					}
				}
			} else {
				Playlist playlist = this.episode.audioService.getPlaylist();
				if ((null != playlist) && (playlist.size() > 0) && (this.episode.audioService.getStatus() == AudioService.PLAYER_TYPE)) {
					String className = this.episode.getClass().getName();
					// The class name must match exactly or contain the playlist's stored suffix,
					// so only playlists tied to this screen class are adopted.
					if (className.equals(playlist.getClassName()) || className.contains(playlist.getClassNameSuffix())) {
						//Attach to the service's playlist
						this.episode.playlist = playlist;
						// Showing the playlist's current position makes the screen open on the
						// track the service is at.
						this.episode.showTrack(this.episode.playlist.getPosition());
					}
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.episode.serviceBound = false;
		this.episode.audioService = null;
	}

}

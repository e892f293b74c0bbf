/*
 * Connects an episode screen to the audio playback service and reconciles the screen's playlist
 * with the service's. With a local playlist, a matching service playlist replaces the local one. A
 * non-matching one is replaced by the local playlist unless the service is preparing, playing or
 * paused, and an empty or missing one is always replaced. Without a local playlist, the screen
 * adopts the service's playlist when it belongs to this screen and loads its current track.
 * Disconnect clears the bound flag and the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection16
implements ServiceConnection {
    final Podcast3912_Episode episode;

    EpisodeServiceConnection16(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        // A null service leaves playerBound untouched and skips all reconciling and UI updates.
        if (this.episode.audioService == null) {
            return;
        }
        this.episode.playerBound = true;
        this.episode.updatePlayerUi();
        if (this.episode.playlist != null) {
            Playlist servicePlaylist = this.episode.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.getCount() != 0) {
                if (this.episode.playlist.matches(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else {
                    PlayerState state = servicePlaylist.getState();
                    // A service in Preparing, Playing or Paused keeps its own playlist; in any
                    // other state the local playlist is pushed to it and synced.
                    if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.syncPlaylist();
                    }
                }
            } else {
                this.episode.audioService.setPlaylist(this.episode.playlist);
                this.episode.audioService.syncPlaylist();
            }
            this.episode.invalidateOptionsMenu();
            // When this screen's track is the service's current item and the service is paused,
            // the progress ticker is stopped.
            if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.state == PlayerState.Paused) {
                AudioItem currentItem = this.episode.playlist.getCurrentItem();
                if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                    this.episode.stopProgressTicker();
                }
            }
        } else {
            Playlist servicePlaylist = this.episode.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.getCount() > 0 && this.episode.audioService.getPlaybackMode() == AudioService.PLAYER_TYPE) {
                // adopt the service's playlist when it was started from this screen
                String className = this.episode.getClass().getName();
                // Ownership matches either on the exact class name or on the class name containing
                // the playlist's owner name.
                if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                    this.episode.playlist = servicePlaylist;
                    this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.playerBound = false;
        this.episode.audioService = null;
    }
}

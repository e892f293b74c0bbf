/*
 * Binds a Podcast3928_Episode screen to the audio service and keeps the two playlists consistent.
 * After the service is stored and marked bound, updateSeekBar runs. If the screen has a playlist,
 * a service playlist with the same content is adopted, and a differing one is overwritten only
 * when the service is idle. With no screen playlist, the service's playlist is taken when its
 * owner matches this class, and its current track is loaded. Disconnection drops the reference and
 * clears serviceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast3928_Episode episode;

    EpisodeServiceConnection(Podcast3928_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if(this.episode.audioService != null) {
            this.episode.serviceBound = true;
            // updateSeekBar runs before the playlist reconciliation, so it sees the screen's
            // playlist as it was before any adoption.
            this.episode.updateSeekBar();
            if(this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A service with no playlist, or an empty one, simply receives the screen's
                // playlist and is refreshed.
                if(servicePlaylist != null && servicePlaylist.size() != 0) {
                    if(this.episode.playlist.hasSameContent(servicePlaylist)) {
                        this.episode.playlist = servicePlaylist;
                    } else if(servicePlaylist.getState() != PlayerState.Preparing && servicePlaylist.getState() != PlayerState.Playing && servicePlaylist.getState() != PlayerState.Paused) {
                        // Only when the service is not Preparing, Playing or Paused; otherwise its
                        // differing playlist stays and the screen keeps its own.
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refresh();
                    }
                } else {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }

                this.episode.invalidateOptionsMenu();
                // If the service is paused on this screen's trackIndex and its current item
                // matches, the screen's progress timer is paused as well.
                if(this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playerState == PlayerState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if(item != null && item.matches(this.episode.audioService.getCurrentItem())) {
                        this.episode.pauseProgressTimer();
                    }
                }
            } else {
                // Take over the service's playlist if it was started from this screen
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if(servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getPlayMode() == AudioService.PLAYER_TYPE) {
                    String className = this.episode.getClass().getName();
                    // Owner match is an exact class name or a class name containing the owner
                    // name, e.g. "Podcast3928_Episode" inside the full name of this class.
                    if(className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                        this.episode.playlist = servicePlaylist;
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared so later code treats the service as unavailable.
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}

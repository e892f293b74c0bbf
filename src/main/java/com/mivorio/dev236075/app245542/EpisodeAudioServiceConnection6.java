/*
 * Links the episode screen to the audio playback service and reconciles their playlists when the
 * binding comes up. If the screen has a playlist, the service's playlist is replaced or adopted as
 * described below, the options menu is invalidated, and the progress ticker is stopped when the
 * service is paused on the screen's track. If it has none, the screen adopts the service's
 * playlist and loads its current track when that playlist belongs to this activity. Disconnect
 * clears the bound flag and the service field.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection6 implements ServiceConnection {
    EpisodeAudioServiceConnection6(Podcast3902_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            // The seek bar is updated as soon as the service is bound, before any playlist
            // reconciliation.
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // An empty service takes this playlist. An equal playlist is adopted,
                // so both refer to one instance. A different playlist is replaced only when it is
                // not preparing, playing or paused.
                if (playlist == null || playlist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.updatePlaylist();
                } else if (this.episode.playlist.isSameAs(playlist)) {
                    this.episode.playlist = playlist;
                } else if (!(playlist.getStatus() == PlayerState.Preparing || playlist.getStatus() == PlayerState.Playing)) {
                    if (playlist.getStatus() != PlayerState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.updatePlaylist();
                    }
                }
                this.episode.invalidateOptionsMenu();
                // The ticker stops only when three things hold: the playlist's current index
                // equals currentTrackIndex, the service state is Paused, and the playlist's
                // current item matches the service's current item.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.state == PlayerState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (item != null && item.matches(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopProgressTicker();
                    }
                }
            } else {
                Playlist activePlaylist = this.episode.audioService.getPlaylist();
                // Adoption needs a non-empty service playlist in PLAYER_TYPE mode whose class name
                // equals this activity's class name, or whose container name occurs within that
                // class name.
                if (activePlaylist != null && activePlaylist.size() > 0 && this.episode.audioService.getPlaybackMode() == AudioService.PLAYER_TYPE) {
                    String activity = this.episode.getClass().getName();
                    if (activity.equals(activePlaylist.getClassName()) || activity.contains(activePlaylist.getContainerName())) {
                        this.episode.playlist = activePlaylist;
                        // The track loaded is the adopted playlist's current index, so the screen
                        // opens on whatever the service is on.
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        // With audioService null, the progress updater and seek listener skip all work until the
        // next binding.
        this.episode.audioService = null;
    }

    final Podcast3902_Episode episode;
}

/*
 * Binds the episode screen to the audio service and brings the episode's playlist into line with
 * the one the service holds. With a local playlist, the service takes it when the service is empty
 * or idle, or the episode adopts the service's copy when the two match. Without a local playlist,
 * the episode takes over a service playlist whose owner matches this class and shows its current
 * track. On disconnect, the reference and the bound flag are cleared.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection7 implements ServiceConnection {
    final Podcast3905_Episode episode;

    EpisodeAudioServiceConnection7(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName n, IBinder s) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        this.episode.audioService = (AudioService) ((ServiceBinder) s).getService();
        if (this.episode.audioService != null) {
            this.episode.audioServiceBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist p = this.episode.audioService.getPlaylist();
                if (p == null || p.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.preparePlaylist();
                } else if (this.episode.playlist.matches(p)) {
                    this.episode.playlist = p;
                } else if (p.getState() != PlayerState.Preparing && p.getState() != PlayerState.Playing && p.getState() != PlayerState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.preparePlaylist();
                }
                this.episode.invalidateOptionsMenu();
                AudioItem item;
                // The ticker is paused only when the service is paused on this episode's track,
                // meaning the index equals trackIndex and the items are the same. Every path here
                // returns, so the owner check below never runs when a local playlist exists.
                if (!(this.episode.audioService == null || this.episode.playlist.getCurrentIndex() != this.episode.trackIndex || this.episode.audioService.state != PlayerState.Paused)) {
                    item = this.episode.playlist.getCurrentItem();
                    if (item != null && item.sameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.pauseTicker();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist playlist = this.episode.audioService.getPlaylist();
            // A non-empty service playlist in player mode is adopted only if its owner class name
            // equals this class's name, or this class's name contains its owner name.
            if (playlist != null && playlist.size() > 0 && this.episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                String fqn = this.episode.getClass().getName();
                if (fqn.equals(playlist.getOwnerClassName()) || fqn.contains(playlist.getOwnerName())) {
                    this.episode.playlist = playlist;
                    Podcast3905_Episode.showTrack(this.episode, this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName n) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}

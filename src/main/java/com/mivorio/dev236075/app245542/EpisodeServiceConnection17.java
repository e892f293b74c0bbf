/*
 * On connect it stores the service on Podcast3936_Episode, marks it bound and refreshes the seek
 * bar. With its own playlist the episode reconciles it with the service's, refreshes the options
 * menu and may stop the progress timer. Without one it may adopt the service's playlist.
 * Disconnect clears the bound flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the episode screen to the audio service and reconciles its playlist with the one the
 * service holds.
 */
final class EpisodeServiceConnection17 implements ServiceConnection {
    final Podcast3936_Episode episode;

    EpisodeServiceConnection17(Podcast3936_Episode podcast3936_Episode) {
        this.episode = podcast3936_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast assumes the binder is a ServiceBinder.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        // A null service skips everything below and leaves serviceBound unchanged.
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.refreshSeekBar();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // An empty service playlist takes ours. An equal one replaces ours, so both refer
                // to one object. A different one is replaced only when it is not preparing,
                // playing or paused.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // setPlaylist is always followed by syncPlaylist on both hand-over paths.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else if (this.episode.playlist.hasSameItems(servicePlaylist)) {
                    // Example: a service playlist with the same items in a different object; the
                    // episode now points at the service's object, so index and state come from it.
                    this.episode.playlist = servicePlaylist;
                } else if (!(servicePlaylist.getState() == PlayerState.Preparing || servicePlaylist.getState() == PlayerState.Playing || servicePlaylist.getState() == PlayerState.Paused)) {
                    // Example: a different service playlist in Playing is kept, and the episode
                    // keeps its own playlist unsynced.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // If the service is paused on this same track and item, the progress timer is
                // stopped.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.playerState == PlayerState.Paused) {
                    // isSameAs must also hold, so an index match on a different item leaves the
                    // timer alone.
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopProgressTimer();
                    }
                }
            } else {
                // With no playlist of our own, the service's playlist is adopted in mode 2 when
                // its owner class equals this class name, or this name contains its owner name.
                // Its current track is then shown.
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // Needs at least one item and a mode equal to AudioService.PLAYER_TYPE; otherwise
                // the episode stays without a playlist.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                    String name = this.episode.getClass().getName();
                    if (name.equals(servicePlaylist.getOwnerClass()) || name.contains(servicePlaylist.getOwnerName())) {
                        this.episode.playlist = servicePlaylist;
                        // Shows the service's current index rather than currentTrack.
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // After a disconnect audioService is null, and the other callbacks check for that before
        // use.
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}

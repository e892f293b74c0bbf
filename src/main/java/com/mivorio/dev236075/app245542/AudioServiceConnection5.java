/*
 * Connects a Podcast3926_Episode screen to the audio service and reconciles the screen's playlist
 * with the one the service holds. On connect it stores the service on the episode, marks it bound
 * and refreshes the playback UI. It then does one of three things: gives the episode's playlist to
 * the service, adopts the service's own playlist object, or leaves alone a service busy with
 * another playlist. On disconnect both the bound flag and the service reference are cleared, so
 * episode code has to check audioService for null.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    AudioServiceConnection5(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        // Get audio service from binder.
        AudioServiceBinder binder = (AudioServiceBinder) service;
        // The cast assumes the binder is an AudioServiceBinder; any other binder type throws
        // ClassCastException here.
        episode.audioService = (AudioService) binder.getService();

        // Proceed with handshake if service was obtained.
        if (episode.audioService != null) {
            // The bound flag is set only when a service was obtained, so a null getService result
            // leaves the episode unbound.
            episode.audioServiceBound = true;

            episode.refreshPlaybackUi();

            // Try to restore previous playlist.
            if (episode.playlist != null) {
                Playlist servicePlaylist =
                    episode.audioService.getPlaylist();
                // An absent or empty service playlist means nothing is loaded, so the episode's
                // playlist is installed and updatePlaylist applies it.
                if (servicePlaylist == null
                    || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }
                else {
                    // Check whether service playlist matches current
                    // target.
                    if (episode.playlist.matches(servicePlaylist)) {
                        // Adopting the service's instance makes episode and service share one
                        // Playlist object, so position and status changes made by the service show
                        // up here.
                        episode.playlist = servicePlaylist;
                    }

                    // Check whether service is already playing
                    // another playlist.
                    else if (servicePlaylist.getStatus()
                        != PlayerState.Preparing
                        && servicePlaylist.getStatus()
                        != PlayerState.Playing
                        && servicePlaylist.getStatus()
                        != PlayerState.Paused) {
                        // Set service playlist to match plugin
                        // target.
                        episode.audioService.setPlaylist(episode.playlist);
                        // Reached only when the non-matching service playlist is not Preparing,
                        // Playing or Paused; in any of those states the service keeps it and the
                        // episode keeps its own separate playlist.
                        episode.audioService.updatePlaylist();
                    }
                }

                // Refresh Options menu.
                episode.invalidateOptionsMenu();

                // Paused at this episode: the position timer goes to its paused state.
                if (episode.audioService != null) {
                    // The position timer is stopped only when all three checks hold: playlist
                    // position equals currentTrack, the service is Paused, and the playlist's
                    // current item is the same item the service reports.
                    if (episode.playlist.getPosition()
                        == episode.currentTrack) {
                        PlayerState playerState =
                            episode.audioService.state;
                        if (playerState == PlayerState.Paused) {
                            // Check whether episode matches current item.
                            AudioItem item = episode.playlist.getCurrentItem();
                            if (item != null
                                && item.isSameItem(episode.audioService.getCurrentItem())) {
                                episode.stopPositionTimer();
                            }
                        }
                    }
                }
            }

            // Attempt to restore service playlist.
            else {
                // With no playlist of its own, the episode takes the service's playlist only if it
                // is non-empty and the service is in PLAYER_TYPE mode.
                Playlist servicePlaylist =
                    episode.audioService.getPlaylist();
                if (servicePlaylist != null
                    && servicePlaylist.size() > 0
                    && episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                    String className = episode.getClass().getName();

                    // Ownership test: the playlist name equals this activity's fully qualified
                    // class name, or the class name contains the playlist's group string.
                    if (className.equals(servicePlaylist.getName())
                        || className.contains(servicePlaylist.getGroup())) {
                        episode.playlist = servicePlaylist;

                        // Restore playlist position.
                        episode.showTrack(episode.playlist.getPosition());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.audioServiceBound = false;
        // Dropping the reference keeps later episode code from calling a service that is gone.
        episode.audioService = null;
    }
}

/*
 * Connects a Podcast3915_Episode screen to the playback service and reconciles playlists. An empty
 * service adopts the screen's list, and an equal one replaces the screen's copy. A different one
 * is overwritten only when it is not preparing, playing or paused. With no screen playlist, it
 * restores the service's list when its owner matches this screen class and loads that list's
 * current track. The service reference and bound flag are shared fields that the seek tracker
 * reads.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding to the playback service for the episode screen,
 * restoring the service's playlist when it belongs to this screen.
 */
final class EpisodeRebindPlaybackConnection implements ServiceConnection {

    final Podcast3915_Episode episode;

    /**
     * @param episode owning episode screen
     */
    EpisodeRebindPlaybackConnection(final Podcast3915_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();

        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            // The playback UI is refreshed right after binding, before any playlist change below.
            episode.updatePlaybackUi();

            if (episode.playlist != null) {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();

                // A service with no playlist, or an empty one, takes this screen's playlist; nothing
                // starts playing.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                } else {
                    // With equal playlists the screen takes the service's instance, so both hold
                    // the same object afterwards.
                    if (episode.playlist.isSameAs(servicePlaylist)) {
                        episode.playlist = servicePlaylist;
                    } else {
                        // An active session (preparing, playing or paused) on a different list is
                        // left alone. Any other status lets this screen's playlist replace it.
                        if (servicePlaylist.getStatus() != PlayerState.Preparing
                        && (servicePlaylist.getStatus() != PlayerState.Playing)
                        && (servicePlaylist.getStatus() != PlayerState.Paused)) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.updatePlaylist();
                        }
                    }
                }

                episode.invalidateOptionsMenu();
                // Matches when the playlist's current index equals currentTrackIndex, e.g. both 2.
                // Only the paused state goes on to the item check.
                if (episode.audioService != null
                && (episode.playlist.getCurrentIndex() == episode.currentTrackIndex)) {
                    if (episode.audioService.state == PlayerState.Paused) {
                        final AudioItem playlistCurrent = episode.playlist.getCurrentItem();
                        if (playlistCurrent != null && playlistCurrent.isSameItem(
                        episode.audioService.getCurrentItem())) {
                            // The blink stops only when the service is paused on the very item
                            // this screen's playlist points to.
                            episode.stopTimeBlink();
                        }
                    }
                }
            } else {
                final Playlist restored = episode.audioService.getPlaylist();

                // Restoring needs a non-empty playlist and a player status equal to PLAYER_TYPE.
                if (restored != null && restored.size() > 0
                && (episode.audioService.getPlayerStatus() == AudioService.PLAYER_TYPE)) {
                    final String screenName = episode.getClass().getName();

                    // Either the exact owner name or a class name containing the owner keyword
                    // counts as a match. The current index of the restored list then picks the
                    // track.
                    if (screenName.equals(restored.getOwnerName())
                    || screenName.contains(restored.getOwnerKeyword())) {
                        episode.playlist = restored;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Clearing the reference makes the seek tracker ignore drags until the next bind.
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}

/*
 * Binds a Podcast3931_Episode to the audio service and settles which playlist both sides use. On
 * connect it stores the service, marks it bound and syncs the playback UI. If the episode has a
 * playlist, it takes the service's list when the two match, or hands its own over when the
 * service's list is empty or the service is not preparing, playing or paused. It stops the ticker
 * when the service is paused on the shown track. With no episode playlist it adopts a suitable
 * service list and loads that list's current track. Disconnecting clears the service and the bound
 * flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {
    /** The episode. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new episode audio service connection.
     * 
     * @param parent
     *            the parent
     */
    EpisodeServiceConnection3(final Podcast3931_Episode
            parent) {
        this.episode = parent;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected
     *  (android.content.ComponentName , android.os.IBinder) */
    @Override
    public final void onServiceConnected(final ComponentName namePassedArg,
                                         final IBinder service) {
        // The cast assumes the binder is a ServiceBinder.
        episode.audioService =
                (AudioService) ((ServiceBinder) service)
                        .getService();

        // If getService returns null, audioBound keeps its old value and nothing else runs.
        if (episode.audioService
            != null) {
            episode.audioBound = true;

            // Sync up
            episode.syncPlaybackUi();

            if (episode.playlist != null) {
                // Replace the playlist?
                final Playlist servicePlaylist =
                        episode.audioService.getPlaylist();
                // Example: a service playing a different, non-matching list keeps its own;
                // resetPlaylist stays false and the episode keeps its playlist too.
                boolean resetPlaylist = false;
                if (servicePlaylist
                    == null || servicePlaylist.size() == 0) {
                    // Replace with given playlist
                    resetPlaylist = true;
                } else if (episode.playlist.matches(servicePlaylist)) {
                    // Set locally
                    episode.playlist = servicePlaylist;
                } else if (servicePlaylist.getState()
                    != PlayerState.Preparing
                    && servicePlaylist.getState()
                        != PlayerState.Playing
                    && servicePlaylist.getState()
                        != PlayerState.Paused) {
                    // Replace with given playlist if service is stopped
                    resetPlaylist = true;
                }

                // Runs for an empty service list or a stopped service holding a different list;
                // reloadPlaylist follows setPlaylist.
                if (resetPlaylist) {
                    // Hand our playlist to the service
                    episode.audioService
                    .setPlaylist(episode.playlist);
                    episode.audioService
                    .reloadPlaylist();
                }

                episode.invalidateOptionsMenu();

                // episode.playlist may now be the service's own list, so its current index is
                // compared with the shown track.
                if (episode.audioService
                    != null
                        && episode.playlist
                                .getCurrentIndex() == episode.currentTrack
                        && episode.audioService
                                .state == PlayerState.Paused) {
                    // Player is paused on this item: stop the ticker
                    final AudioItem refItem =
                            episode.playlist.getCurrentItem();
                    // The ticker stops only when the playlist's current item is the same item the
                    // service holds.
                    if (refItem != null
                            && refItem
                                    .isSameAs(episode.audioService
                                            .getCurrentItem())) {
                        episode.stopTicker();
                    }
                }
            } else {
                final Playlist servicePlaylist =
                        episode.audioService.getPlaylist();

                // A service list is adopted only if it is non-empty and the service is in
                // PLAYER_TYPE mode.
                if (servicePlaylist
                        != null
                        && servicePlaylist.size() > 0
                        && episode.audioService
                                .getMode() == AudioService.PLAYER_TYPE) {
                    // Only take over the playlist if it belongs to this
                    // activity
                    String act1name = episode.getClass().getName();
                    // Accepts an exact owner class name, or an owner tag found within this class's
                    // full name; for example, a tag of Podcast3931 is contained in
                    // com.mivorio.dev236075.app245542.Podcast3931_Episode.
                    if (act1name.equals(servicePlaylist.getOwnerClassName()) || act1name.contains(servicePlaylist.getOwnerTag())) {
                        episode.playlist =
                                servicePlaylist;
                        // The track shown follows the adopted playlist's current index.
                        episode.loadTrack(episode
                                        .playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName) */
    @Override
    public final void onServiceDisconnected(final ComponentName namePassedArg) {
        // Both fields are cleared together, so later null checks on audioService see no service.
        episode.audioBound = false;
        episode.audioService = null;
    }
}

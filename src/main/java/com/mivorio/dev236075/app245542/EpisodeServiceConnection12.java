package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to AudioService and reconciles or adopts a playlist.
 */
final class EpisodeServiceConnection12 implements ServiceConnection {

    final Podcast3906_Episode episode;

    EpisodeServiceConnection12(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        // With a null service nothing else runs and audioBound stays false.
        if (episode.audioService != null) {
            // Progress updates start before any playlist check.
            episode.audioBound = true;

            // Start updating the time slider
            episode.startProgressUpdates();

            if (episode.playlist != null) {
                // Get the service playlist
                Playlist serviceList = episode.audioService.getPlaylist();
                // A non-empty service list is adopted when it matches. It is left alone while
                // preparing, playing or paused, and otherwise replaced.
                if (serviceList != null && serviceList.size() != 0) {
                    // Check the current playlist against the existing list
                    if (episode.playlist.matches(serviceList)) {
                        // No changes, just re-bind list
                        episode.playlist = serviceList;
                    } else if (serviceList.getState() == PlayerState.Preparing
                               || serviceList.getState() == PlayerState.Playing
                               || serviceList.getState() == PlayerState.Paused) {
                        // Leave the active service playlist alone
                    } else {
                        // Inactive service playlist, set the list and bind
                        episode.audioService.setPlaylist(episode.playlist);
                        // The replaced list is bound right after it is set, as in the empty-list
                        // branch.
                        episode.audioService.bindPlaylist();
                    }
                } else {
                    // No existing list, just store this episode in the service
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.bindPlaylist();
                }

                // Set the options menu
                episode.invalidateOptionsMenu();

                if (episode.audioService != null) {
                    // Check if the player is paused
                    if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                        && episode.audioService.state == PlayerState.Paused) {
                        // Progress updates pause only when the service is paused on this episode's
                        // index and holds the same item.
                        AudioItem serviceItem = episode.playlist.getCurrentItem();
                        if (serviceItem != null) {
                            // Pause the progress updates
                            if (serviceItem.isSameItem(episode.audioService.getCurrentItem())) {
                                episode.pauseProgressUpdates();
                            }
                        }
                    }
                }
            } else {
                // Check the service for an orphaned episode
                Playlist serviceList = episode.audioService.getPlaylist();
                // With no screen playlist, a non-empty service list is adopted only when
                // getMode() returns 2 and a name matches.
                if (serviceList != null && serviceList.size() > 0) {
                    int state = episode.audioService.getMode();
                    if (state == 2) {
                        String className = episode.getClass().getName();
                        String listName = serviceList.getActivityClassName();
                        String screenName = serviceList.getActivityName();
                        // The names match when the class name equals the stored class name or
                        // contains the stored activity name.
                        if (className.equals(listName) || className.contains(screenName)) {
                            episode.playlist = serviceList;
                            // The screen is restored to the service's current index.
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both the flag and the reference are cleared, unlike the list screen.
        episode.audioBound = false;
        episode.audioService = null;
    }

}

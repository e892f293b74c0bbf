/*
 * Binds a Podcast3916_Episode screen to the audio playback service and reconciles the two
 * playlists once the binder arrives. On connect it stores the service, marks the episode bound and
 * refreshes progress. It then does one of three things: pushes the episode's playlist into the
 * service, adopts the service's equivalent instance, or, when the episode has none, takes over a
 * non-empty service playlist owned by this class. Disconnect clears the bound flag and the service
 * reference, so episode code must null-check audioService.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    AudioServiceConnection(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // The binder must be a ServiceBinder; a null service leaves the episode unbound and skips
        // all reconciliation.
        episode.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateProgress();
            if (episode.playlist != null) {
                Playlist serviceList = episode.audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else if (episode.playlist.hasSameContent(serviceList)) {
                    // With equal content the local reference switches to the service's object, so
                    // later isSameAs checks between the two succeed.
                    episode.playlist = serviceList;
                } else if (!(serviceList.getState() == PlayerState.Preparing || serviceList.getState() == PlayerState.Playing || serviceList.getState() == PlayerState.Paused)) {
                    // The service's playlist is idle, so it is replaced by this one
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // When the service is paused on this episode's track index and the same item,
                // progress updates are stopped because the position will not move.
                if (!(episode.audioService == null || episode.playlist.getCurrentIndex() != episode.currentTrackIndex || episode.audioService.playerState != PlayerState.Paused)) {
                    AudioItem current = episode.playlist.getCurrentItem();
                    if (!(current == null || !current.isSameItem(episode.audioService.getCurrentItem()))) {
                        episode.stopProgressUpdates();
                    }
                }
            } else {
                Playlist serviceList = episode.audioService.getPlaylist();
                if (!(serviceList == null || serviceList.size() <= 0 || episode.audioService.getPlayMode() != AudioService.PLAYER_TYPE)) {
                    String className = episode.getClass().getName();
                    // The playlist counts as owned when its owner class equals this class name
                    // exactly or the class name contains its owner tag.
                    if (className.equals(serviceList.getOwnerClass()) || className.contains(serviceList.getOwnerTag())) {
                        episode.playlist = serviceList;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}

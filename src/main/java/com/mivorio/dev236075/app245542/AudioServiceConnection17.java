/*
 * Wires a Podcast3921_Episode screen to the player service and reconciles their playlists when the
 * binder arrives. A screen that already holds a playlist shares the service's matching one or
 * hands its own to a service that is not busy with another. A screen without one adopts the
 * service's playlist when it was made for this screen class. Disconnection clears the bound flag
 * and the service field.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Podcast3921_Episode's own AudioServiceConnection17, written on Podcast3917_Episode's AudioServiceConnection2.
final class AudioServiceConnection17 implements ServiceConnection {
    final Podcast3921_Episode episode;

    AudioServiceConnection17(Podcast3921_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is assumed to be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateProgress();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // An empty or absent service playlist is replaced by the episode's; nothing
                // starts playing.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // On a match the episode drops the playlist it held and keeps the service's
                    // instance, so both refer to one Playlist object.
                    if (episode.playlist.isSameAs(servicePlaylist)) {
                        episode.playlist = servicePlaylist;
                    } else if (servicePlaylist.getStatus() != PlayerState.Preparing
                            && servicePlaylist.getStatus() != PlayerState.Playing
                            && servicePlaylist.getStatus() != PlayerState.Paused) {
                        // A different service playlist is replaced only when it is not Preparing,
                        // Playing or Paused; otherwise the service keeps it and the episode keeps
                        // its own.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.updatePlaylist();
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null
                        && episode.playlist.getIndex() == episode.currentTrack
                        && episode.audioService.state == PlayerState.Paused) {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    // Both the index and the item must match, so a paused track elsewhere in the
                    // playlist does not stop the progress timer.
                    if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.stopProgressTimer();
                    }
                }
            } else {
                Playlist activePlaylist = episode.audioService.getPlaylist();
                if (activePlaylist != null
                        && activePlaylist.size() > 0
                        && episode.audioService.getPlaybackState() == AudioService.PLAYER_TYPE) {
                    String className1 = episode.getClass().getName();
                    // For example, if getOwnerName returned Podcast3921, the class name
                    // com.mivorio.dev236075.app245542.Podcast3921_Episode contains it, and the
                    // playlist is adopted even when the stored class name differs.
                    if (className1.equals(activePlaylist.getClassName()) || className1.contains(activePlaylist.getOwnerName())) {
                        episode.playlist = activePlaylist;
                        Podcast3921_Episode.changeTrack(episode, episode.playlist.getIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}

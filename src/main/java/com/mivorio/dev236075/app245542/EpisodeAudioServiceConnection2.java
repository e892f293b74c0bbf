/*
 * Binds the episode screen to the audio service and reconciles playlists once the connection comes
 * up. If the screen has a playlist, an empty service is loaded with it and a matching service
 * playlist is adopted. A different service playlist is replaced only when it is not preparing,
 * playing or paused, and position updates restart when the paused service is on this screen's
 * track. If the screen has no playlist, it adopts the service's playlist when the service is in
 * player mode and the playlist names this screen as owner. Disconnect clears the service reference
 * and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection2 implements ServiceConnection {
    final Podcast3924_Episode episode;

    EpisodeAudioServiceConnection2(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return a ServiceBinder; any other IBinder throws
        // ClassCastException.
        final ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateSeekBar();

            if (episode.playlist != null) {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // the service doesn't have a playlist loaded. Then load!
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.prepare();
                } else {
                    // On a match the screen takes the service's playlist object, so both sides
                    // hold one instance.
                    if (episode.playlist.matches(servicePlaylist)) {
                        // do we have a matching playlist?
                        episode.playlist = servicePlaylist;
                    } else if ((servicePlaylist.getState() != PlayerState.Preparing
                            && servicePlaylist.getState() != PlayerState.Playing
                            && servicePlaylist.getState() != PlayerState.Paused)) {
                        // Change playlist if the service isn't currently busy playing something else
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.prepare();
                    }
                }

                // Menu items depend on the new service state, so the menu is rebuilt whichever
                // branch ran.
                episode.invalidateOptionsMenu();
                // Updates resume only when the playlist is on this screen's track, the player is
                // paused, and the service's current item is the same item, as when the user
                // returns to a paused episode.
                if (episode.audioService != null &&
                        episode.playlist.getCurrentIndex() == episode.currentTrackIndex &&
                        episode.audioService.playerState == PlayerState.Paused) {
                    final AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startPositionUpdates();
                    }
                }
            } else {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                    // adopt the service's playlist if it belongs to the current activity
                    final String myClass = episode.getClass().getName();
                    // Ownership matches on the exact class name, or when the class name contains
                    // the owner name; the screen then loads the playlist's current index.
                    if (myClass.equals(servicePlaylist.getOwnerClass()) || myClass.contains(servicePlaylist.getOwnerName())) {
                        episode.playlist = servicePlaylist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared, so later null checks on audioService skip player work.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}

/*
 * Links a Podcast3929 episode screen to the audio playback service and reconciles playlists. If
 * the screen has a playlist, it adopts the service's instance when the two match. Otherwise it
 * installs and prepares its own, unless the service's playlist is preparing, playing or paused. It
 * then refreshes the menu and stops the progress ticker if this track is the paused one. Without a
 * playlist of its own, it takes the service's playlist in PLAYER_TYPE mode when the owner matches,
 * and loads that playlist's current track. Disconnect clears the bound flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2 implements ServiceConnection {
    final Podcast3929_Episode episode;

    EpisodeServiceConnection2(Podcast3929_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder ibinder) {
        episode.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.refreshPlaybackUi();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    // On a match the screen takes the service's own object, so both sides share
                    // one playlist instance.
                    if (episode.playlist.matches(playlist)) {
                        episode.playlist = playlist;
                    } else if (playlist.getState() != PlayerState.Preparing && playlist.getState() != PlayerState.Playing && playlist.getState() != PlayerState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.preparePlaylist();
                    }
                } else {
                    // An empty or missing service playlist is always replaced by the screen's
                    // playlist.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.preparePlaylist();
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService == null)
                    return;
                // When this track is the paused one in the service, the progress ticker is stopped.
                if (episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.state == PlayerState.Paused) {
                    AudioItem audioitem = episode.playlist.getCurrentItem();
                    if (audioitem != null && audioitem.isSameAs(episode.audioService.getCurrentItem()))
                        episode.pauseProgressTicker();
                }
                return;
            }
            Playlist playlist1 = episode.audioService.getPlaylist();
            // The service's playlist is taken over only when it is non-empty and the service is in
            // PLAYER_TYPE mode.
            if (playlist1 != null && playlist1.size() > 0 && episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                String name = episode.getClass().getName();
                // The owner matches when this class's name equals getOwnerClass or contains
                // getOwnerName.
                if (name.equals(playlist1.getOwnerClass()) || name.contains(playlist1.getOwnerName())) {
                    episode.playlist = playlist1;
                    episode.loadTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}

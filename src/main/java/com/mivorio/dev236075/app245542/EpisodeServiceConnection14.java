/*
 * Reconciles the episode screen with the playback service when it binds. With its own playlist,
 * the screen hands it to an empty service, adopts the service's list when the content matches, or
 * replaces that list unless the service is preparing, playing or paused. Without a playlist, it
 * adopts the service's list in player mode when the source names this class, then shows the
 * current track.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection14 implements ServiceConnection {
    final Podcast3909_Episode episode;
    
    EpisodeServiceConnection14(Podcast3909_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updatePlaybackUi();
            if (episode.playlist != null) {
                Playlist serviceList = episode.audioService.getPlaylist();
                // A missing or empty service playlist is replaced outright and refreshed.
                if (serviceList == null || serviceList.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else {
                    if (episode.playlist.hasSameContent(serviceList)) {
                        // When the content matches, the service's list is adopted instead of
                        // pushed, so no setPlaylist or refresh is sent.
                        episode.playlist = serviceList;
                    } else {
                        // A different list is pushed only in states other than Preparing, Playing
                        // and Paused. In those three states the service keeps its list and this
                        // screen keeps its own.
                        if (serviceList.getState() != PlayerState.Preparing &&
                                serviceList.getState() != PlayerState.Playing &&
                                serviceList.getState() != PlayerState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refreshPlaylist();
                        }
                    }
                }

                episode.invalidateOptionsMenu();
                // While the service is paused on this episode's track, stopProgressTimer is called
                // once the playlist's current item matches the service's current item.
                if (episode.audioService != null &&
                        episode.playlist.getCurrentIndex() == episode.currentTrack &&
                        episode.audioService.state == PlayerState.Paused) {
                    AudioItem nextTrack = episode.playlist.getCurrentItem();
                    if (nextTrack != null && nextTrack.isSameAs(
                            episode.audioService.getCurrentItem())) {
                        episode.stopProgressTimer();
                    }
                }
            } else {
                Playlist serviceList = episode.audioService.getPlaylist();
                if (serviceList != null && serviceList.size() > 0) {
                    if (episode.audioService.getPlayerMode() == AudioService.PLAYER_TYPE) {
                        Class<? extends Podcast3909_Episode> thisClass =
                                episode.getClass();
                        String className = thisClass.getName();
                        // The source check accepts an exact class name match, or a class name that
                        // contains the playlist's source name.
                        if (className.equals(serviceList.getSourceClassName()) ||
                                className.contains(serviceList.getSourceName())) {
                            episode.playlist = serviceList;
                            Podcast3909_Episode.showTrackStatic(episode,
                                    episode.playlist.getCurrentIndex());
                        }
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

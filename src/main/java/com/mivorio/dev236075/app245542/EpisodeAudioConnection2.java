/*
 * Links a Podcast3922_Episode to the AudioService and reconciles their playlists when the
 * connection comes up. On connect it stores the service, sets serviceBound, refreshes the playback
 * UI and, if the episode has a playlist, either pushes it to the service, adopts the service's
 * matching list, or leaves the service alone while it is busy. If the episode has no playlist, it
 * adopts the service's list only when the playback state and bound class name check out, then
 * shows the list's track. A disconnect clears both the reference and the flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the {@link AudioService}.
 */
final class EpisodeAudioConnection2 implements ServiceConnection {
    private final Podcast3922_Episode episode;

    EpisodeAudioConnection2(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder; a binder of any other type throws
        // ClassCastException here.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();

        // If getService returned null, nothing else happens and serviceBound keeps its previous
        // value.
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.refreshPlaybackUi();
            if (episode.playlist != null) {
                Playlist serviceList = episode.audioService.getPlaylist();
                // A service with no tracks takes this episode's playlist.
                if (serviceList == null || serviceList.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                } else if (episode.playlist.matches(serviceList)) {
                    // Adopting the service's instance makes the episode and the service share one
                    // playlist object.
                    episode.playlist = serviceList;
                } else if (serviceList.getStatus() != PlayerState.Preparing
                        && serviceList.getStatus() != PlayerState.Playing
                        && serviceList.getStatus() != PlayerState.Paused) {
                    // A different, non-empty service list is replaced only when it is not
                    // preparing, playing or paused; otherwise both sides keep their own lists.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // When the service is paused on this episode's track index and the same item,
                    // stopTicker runs.
                    if (episode.playlist.getTrackIndex() == episode.trackIndex
                            && episode.audioService.state == PlayerState.Paused) {
                        AudioItem listCurrent = episode.playlist.getCurrentItem();
                        if (listCurrent != null && listCurrent.isSameAs(episode.audioService.getCurrentItem())) {
                            episode.stopTicker();
                        }
                    }
                }
            } else {
                Playlist serviceList = episode.audioService.getPlaylist();
                if (serviceList != null && serviceList.size() > 0) {
                    if (episode.audioService.getPlaybackState() == AudioService.PLAYER_TYPE) {
                        String checkName = episode.getClass().getName();
                        // The episode's class name must equal the list's bound class name or
                        // contain its bound name part before the list is adopted.
                        if (checkName.equals(serviceList.getBoundClassName()) || checkName.contains(serviceList.getBoundClassNamePart())) {
                            episode.playlist = serviceList;
                            episode.showTrack(episode.playlist.getTrackIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}

/*
 * Connects the episode screen to the audio player service and settles which playlist the two
 * share. If the screen has a playlist, it hands that list to an empty service, or takes the
 * service's list when both are the same, or replaces the service's list only when the service is
 * idle. It then refreshes the menu and pauses the status animation if the current track is paused.
 * If the screen has no playlist, it takes over the service's list when that list belongs to this
 * class or package, and loads its current track.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection3 implements ServiceConnection {
    EpisodePlayerConnection3(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // serviceBound is set only when the cast service is non-null, unlike the cache
        // connections, which set their flag first.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();

        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;

            this.episode.showPlaybackProgress();

            if (this.episode.playlist != null) {
                final Playlist serviceList = this.episode.audioService.getPlaylist();

                // A missing or empty service list is replaced by the screen's list, and every
                // replacement is followed by syncPlaylist.
                if (serviceList == null || serviceList.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else {
                    // When the lists are the same, the screen switches to the service's instance
                    // and the service's list stays untouched.
                    if (this.episode.playlist.isSameAs(serviceList)) {
                        this.episode.playlist = serviceList;
                    } else {
                        // If the lists differ, the screen's list replaces the service's only when
                        // the service is not Preparing, Playing or Paused. A busy service keeps
                        // its own list.
                        if (serviceList.getState() != PlayerState.Preparing &&
                                serviceList.getState() != PlayerState.Playing &&
                                serviceList.getState() != PlayerState.Paused) {
                            this.episode.audioService.setPlaylist(this.episode.playlist);
                            this.episode.audioService.syncPlaylist();
                        }
                    }
                }

                this.episode.invalidateOptionsMenu();

                // The status animation is paused only when the playlist's current index equals
                // currentTrackIndex, the service is Paused, and the playlist's current item is the
                // same track as the service's.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex &&
                        this.episode.audioService.state == PlayerState.Paused) {
                    final AudioItem current = this.episode.playlist.getCurrentItem();
                    if (current != null && current.isSameTrack(this.episode.audioService.getCurrentItem())) {
                        this.episode.pauseStatusAnimation();
                    }
                }
            } else {
                final Playlist serviceList = this.episode.audioService.getPlaylist();

                // Takeover requires a non-empty service list and a playback state equal to
                // AudioService.PLAYER_TYPE.
                if (serviceList != null && serviceList.size() > 0 &&
                        this.episode.audioService.getPlaybackState() == AudioService.PLAYER_TYPE) {
                    final String clsName = this.episode.getClass().getName();
                    // The owner matches when this class's name equals the owner class or contains
                    // the owner package string.
                    if (clsName.equals(serviceList.getOwnerClass()) ||
                            clsName.contains(serviceList.getOwnerPackage())) {
                        this.episode.playlist = serviceList;
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg0) {
        // Both the flag and the reference are cleared, so the screen's null checks skip player
        // work afterwards.
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }

    final Podcast3907_Episode episode;
}

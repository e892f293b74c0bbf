/*
 * Binds the episode screen to the audio service and settles which playlist object both sides use.
 * When the screen has its own playlist, it hands that playlist to an empty service or adopts the
 * service's copy when the items match. Without one, it takes over the service's playlist if that
 * playlist is tied to this screen class, then shows its current track. Disconnect clears the bound
 * flag and the service field.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection11 implements ServiceConnection {
    final Podcast3899_Episode episode;

    EpisodeServiceConnection11(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateProgress();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.reloadPlaylist();
                } else if (this.episode.playlist.hasSameItems(servicePlaylist)) {
                    // From here the screen and the service share one Playlist object.
                    this.episode.playlist = servicePlaylist;
                } else if (servicePlaylist.getState() != PlayerState.Preparing && servicePlaylist.getState() != PlayerState.Playing && servicePlaylist.getState() != PlayerState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.reloadPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // The ticker starts only for a paused player on this screen's track whose current
                // item matches the playlist's current item.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.state == PlayerState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.startTicker();
                    }
                }
            } else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                    String name = this.episode.getClass().getName();
                    // Ownership matches when the owner name equals this class name or the class
                    // name contains the owner tag.
                    if (name.equals(servicePlaylist.getOwnerName()) || name.contains(servicePlaylist.getOwnerTag())) {
                        this.episode.playlist = servicePlaylist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}

/*
 * Links the podcast list screen to the audio service and reconciles playlists. A service playlist
 * with the same content replaces the screen's and is given to the list adapter. A missing or empty
 * one is replaced by the screen's playlist. Either path refreshes the service and sets caching
 * from isDownloadMenuEnabled. Playback state is then refreshed, and once the playlist has loaded,
 * the list position and pending action are restored.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection2 implements ServiceConnection {
    final Podcast3928 podcast;

    PodcastAudioServiceConnection2(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // The bound flag is set before the service is null-checked.
        this.podcast.audioServiceBound = true;
        Podcast3928.updateProgressState();
        if(this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // A non-empty service playlist with different content is neither adopted nor replaced.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.podcast.playlist.hasSameContent(servicePlaylist)) {
                    this.podcast.playlist = servicePlaylist;
                    this.podcast.audioService.refresh();
                    this.podcast.audioService.setCacheEnabled(Podcast3928.isDownloadMenuEnabled());
                    Podcast3928.isDownloadMenuEnabled();
                    MapAdapter listAdapter = (MapAdapter) this.podcast.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                this.podcast.audioService.setCacheEnabled(Podcast3928.isDownloadMenuEnabled());
            }

            Podcast3928.isDownloadMenuEnabled();
            this.podcast.refreshPlaybackState();
            // Position restore and the pending action are skipped until playlistLoaded is true.
            if(this.podcast.playlistLoaded) {
                this.podcast.restoreListPosition();
                this.podcast.applyPendingAction();
            }
        }

        // The options menu is invalidated even when there was no playlist or no service.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.podcast.audioServiceBound = false;
    }
}

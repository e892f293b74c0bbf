/*
 * On binding, the AudioService is stored, the bound flag is set and progress is updated before any
 * playlist work. After reconciliation the cache refresh starts, and a pending player sync plays
 * track 0 once. The static showDownloadOptions flag decides whether the service uses its cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast3916's list to the audio service: an empty service takes this playlist, a matching
 * one is adopted by the screen and its adapter, a different one is left alone.
 */
final class PlaylistServiceConnection16 implements ServiceConnection {
    final Podcast3916 podcast;

    PlaylistServiceConnection16(Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        this.podcast.serviceBound = true;
        this.podcast.updateProgress();
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist serviceList = this.podcast.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                // The cache setting comes from a static field of Podcast3916, so every instance
                // passes the same value.
                this.podcast.audioService.setUseCache(Podcast3916.showDownloadOptions);
            } else if (this.podcast.playlist.isSameAs(serviceList)) {
                this.podcast.playlist = serviceList;
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setUseCache(Podcast3916.showDownloadOptions);
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Starts whichever way the reconciliation went, as long as a playlist and the service
            // both exist.
            this.podcast.startCacheRefresh();
            // A sync requested before binding runs once the playlists are reconciled.
            if (this.podcast.pendingPlayerSync) {
                this.podcast.playTrack(0);
                // Clearing the flag after playTrack(0) keeps a later reconnection from starting
                // the first track again.
                this.podcast.pendingPlayerSync = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference; only serviceBound tells whether the binding is
        // live.
        this.podcast.serviceBound = false;
    }
}

/*
 * Handles the player service binding for the Podcast3921 screen. On connect it stores the service,
 * sets serviceBound and updates progress, then reconciles the screen's playlist with the service's
 * when both exist. After reconciling it starts the cache load and, if playbackSyncPending is set,
 * plays the first track and clears the flag. The options menu is invalidated after every connect,
 * and a disconnect changes only serviceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Podcast3921's own AudioServiceConnection14, written on Podcast3917's PlaylistServiceConnection.
final class AudioServiceConnection14 implements ServiceConnection {
    final com.mivorio.dev236075.app245542.Podcast3921 podcast;

    AudioServiceConnection14(com.mivorio.dev236075.app245542.Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.podcast.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        // serviceBound is set before the null check, even when getService returned null.
        this.podcast.serviceBound = true;
        this.podcast.updateProgress();
        // Reconciliation needs both a screen playlist and a service; when either is missing, only
        // the menu is refreshed.
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist serviceList = this.podcast.audioService.getPlaylist();
            // An empty service takes this playlist; matching content makes the screen and its
            // adapter use the service's copy. Differing content changes neither.
            if (serviceList == null || serviceList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setUseCache(Podcast3921.isUserInvoked());
            } else if (this.podcast.playlist.hasSameContent(serviceList)) {
                this.podcast.playlist = serviceList;
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setUseCache(Podcast3921.isUserInvoked());
                this.podcast.getShuffleMode();
                com.mivorio.dev236075.app245542.PlaylistAdapter adapter = (com.mivorio.dev236075.app245542.PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            this.podcast.getShuffleMode();
            // The cache load starts after the playlist field may have been replaced, whatever the
            // reconciliation outcome.
            Podcast3921.startCacheLoad(this.podcast);
            // Syncing and loading the saved playlist run only when flagged, and only after the
            // playlists are reconciled.
            if (this.podcast.playbackSyncPending) {
                Podcast3921.playFirstTrack(this.podcast);
                // The flag is cleared only after the play call, so a bind without a playlist or
                // service leaves it pending.
                Podcast3921.clearPlaybackSyncPending(this.podcast);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Unlike the episode screen, audioService is kept here.
        this.podcast.serviceBound = false;
    }
}

/*
 * ServiceConnection that stores the cache service on Podcast3940_Episode and sets cacheBound on
 * connect, and clears both on disconnect. Status and position lookups use the item's URL as the
 * key.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast3940_Episode's connection to AudioCacheService: loads the podcast's cache file, then shows
 * the shown track's cache status and, unless the player is on this track, its saved position.
 */
final class EpisodeCacheServiceConnection14 implements ServiceConnection {
    final Podcast3940_Episode episode;

    EpisodeCacheServiceConnection14(Podcast3940_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast assumes a ServiceBinder. cacheBound is set even when getService returns null.
        this.episode.cache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheBound = true;
        if (this.episode.cache != null) {
            // Loads this podcast's cache file before any key lookups below.
            this.episode.cache.requestCache("Podcast3940_cache.dat");
            if (this.episode.playlist != null) {
                // A null item skips the status and position steps but not the menu refresh.
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.refreshStatus(item.getUrl());
                    // The cached position is restored only when the player is not on this
                    // episode; while it is, the service's live position wins.
                    if (this.episode.service == null || !this.episode.playlist.isSame(this.episode.service.getPlaylist())
                            || this.episode.service.getTrackIndex() != this.episode.trackIndex) {
                        // Example: the service is bound with the same playlist but sits on index 2
                        // while trackIndex is 4, so the saved position for item 4 is restored.
                        this.episode.restoreProgress(item.getUrl());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.cache = null;
    }
}

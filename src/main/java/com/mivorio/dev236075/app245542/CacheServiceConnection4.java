/*
 * Connects the episode screen Podcast3923_Episode to AudioCacheService. On connect it stores the
 * service and sets cacheServiceBound. When the service is non-null it loads the screen's cache
 * file and, for the item at trackIndex, updates the status and reloads saved progress unless the
 * player is on that same track. Disconnect resets the flag and nulls audioCache, which other
 * episode code checks before use.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Podcast3923_Episode's own CacheServiceConnection4, written on Podcast3917_Episode's CacheServiceConnection2.
/**
 * Binds the cache service, loads the episode's cache file, and restores the current track's state
 * and saved position.
 */
final class CacheServiceConnection4 implements ServiceConnection {
    final Podcast3923_Episode episode;

    CacheServiceConnection4(Podcast3923_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.requestCache("Podcast3923_cache.dat");
            if (episode.playlist != null) {
                // A playlist with no item at trackIndex skips the status and progress updates but
                // not the menu refresh below.
                AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
                if (currentItem != null) {
                    episode.updateStatusFor(currentItem.getUrl());
                    if (episode.audioService != null) {
                        // Despite its name, samePlaylist also requires the same index. For
                        // example, with the player on this playlist at index 4 and the screen at
                        // index 1, it is false and the saved progress is loaded.
                        boolean samePlaylist = (episode.playlist.matches(episode.audioService.getPlaylist()))
                                && episode.audioService.getPlaylistIndex() == episode.trackIndex;
                        // The saved position is restored only when the service is not already on
                        // this track, where the live position applies.
                        if (!samePlaylist) {
                            episode.updateProgressFor(currentItem.getUrl());
                        }
                    } else {
                        // With no player bound there is no live position, so the cached progress
                        // always applies.
                        episode.updateProgressFor(currentItem.getUrl());
                    }
                }
                // Download items refresh whenever a playlist exists, even if the track index has
                // no item.
                episode.updateMenuVisibility();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is reset before the field is nulled; callers may test either one.
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}

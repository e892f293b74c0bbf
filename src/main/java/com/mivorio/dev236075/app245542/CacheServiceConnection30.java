/*
 * Connects the episode screen Podcast3920_Episode to AudioCacheService. On connect it stores the
 * service and sets cacheServiceBound. When the service is non-null it loads the screen's cache
 * file and, for the item at currentTrackIndex, updates the status text and reloads the saved
 * progress unless the player is on that same track. Disconnect resets the flag and nulls
 * cacheService, which other episode code checks before use.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Podcast3920_Episode's own CacheServiceConnection30, written on Podcast3917_Episode's CacheServiceConnection2.
/**
 * Binds the cache service, loads the episode's cache file, and restores the current track's state
 * and saved position.
 */
final class CacheServiceConnection30 implements ServiceConnection {
    final Podcast3920_Episode episode;

    CacheServiceConnection30(Podcast3920_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestCache("Podcast3920_cache.dat");
            if (episode.playlist != null) {
                // A playlist with no item at currentTrackIndex skips the status and progress
                // updates but not the menu refresh below.
                AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
                if (currentItem != null) {
                    episode.updateStatusTextFromCache(currentItem.getUrl());
                    if (episode.audioService != null) {
                        // Despite its name, samePlaylist also requires the same index. For
                        // example, with the player on this playlist at index 2 and the screen at
                        // index 3, it is false and the saved progress is loaded.
                        boolean samePlaylist = (episode.playlist.matches(episode.audioService.getPlaylist()))
                                && episode.audioService.getPlaylistIndex() == episode.currentTrackIndex;
                        // The saved position is restored only when the service is not already on
                        // this track, where the live position applies.
                        if (!samePlaylist) {
                            episode.refreshProgressFromCache(currentItem.getUrl());
                        }
                    } else {
                        // With no player bound there is no live position, so the cached progress
                        // always applies.
                        episode.refreshProgressFromCache(currentItem.getUrl());
                    }
                }
                // Download items refresh whenever a playlist exists, even if the track index has
                // no item.
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is reset before the field is nulled; callers may test either one.
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}

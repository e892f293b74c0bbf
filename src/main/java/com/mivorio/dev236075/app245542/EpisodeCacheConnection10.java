/*
 * On connect, stores the cache service on the episode screen and requests the cache index. It then
 * refreshes the status of the current track's URL and restores the saved position unless the
 * player is already on that exact track. Finally it refreshes the download items. Disconnect
 * clears both the flag and the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection10 implements ServiceConnection {

    final Podcast3906_Episode episode;

    EpisodeCacheConnection10(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.cacheService = (AudioCacheService) binder.getService();
        // cacheBound is set before the null check, so it reads true even when getService()
        // returned null.
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestCache("Podcast3906_cache.dat");

            if (episode.playlist != null) {
                // Get this episode's item from the playlist
                AudioItem item = episode.playlist
                                 .getItem(episode.currentTrackIndex);
                // A null item skips the status update and the restore, but the download items
                // below are still refreshed.
                if (item != null) {
                    episode.updateStatusFor(item.getUrl());

                    // Restore last position
                    if (episode.audioService != null) {
                        boolean samePlaylist;
                        if (episode.playlist
                            .isSameAs(episode.audioService.getPlaylist())) {
                            samePlaylist = true;
                        } else {
                            samePlaylist = false;
                        }
                        boolean sameFile;
                        // sameFile needs both the same playlist and the same index, for example
                        // the player on index 4 of this list with currentTrackIndex 4. Only when
                        // that fails is the saved position restored.
                        if (samePlaylist
                            && episode.audioService
                            .getCurrentIndex() == episode.currentTrackIndex) {
                            sameFile = true;
                        } else {
                            sameFile = false;
                        }
                        if (!sameFile) {
                            episode.restoreProgress(item
                                                    .getUrl());
                        }
                    } else {
                        // With no player bound, the saved position is always restored.
                        episode.restoreProgress(item
                                                .getUrl());
                    }
                }

                // Update the cache item status display
                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        // Nulling the reference makes the other handlers' cacheService null checks skip cache work
        // after a disconnect.
        episode.cacheService = null;
    }

}

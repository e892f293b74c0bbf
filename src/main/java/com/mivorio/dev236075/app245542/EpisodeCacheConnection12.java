/*
 * On binding to the audio cache service, it stores the service, loads the cache file and refreshes
 * the episode screen for the current track. That covers its status, its saved progress when the
 * player is not on that track, and the download menu items. Disconnecting clears cacheBound and
 * the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection12 implements ServiceConnection {
    final Podcast3909_Episode episode;
    
    EpisodeCacheConnection12(Podcast3909_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        // cacheBound is set even if the binder yields null. Everything that follows needs a
        // non-null service and a playlist.
        if (episode.cacheService != null) {
            episode.cacheService.requestCache(
                    "Podcast3909_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(
                        episode.currentTrack);
                if (item != null) {
                    episode.updateStatusFor(item.getUrl());
                    if (episode.audioService != null) {
                        // Saved progress is loaded only when the player is not on this track of
                        // this playlist. For example, a service on index 2 of the same playlist
                        // with currentTrack 2 skips the load and leaves the position to the live
                        // service.
                        boolean current = false;
                        if (episode.playlist.isSameAs(
                                episode.audioService.getPlaylist()) &&
                                episode.audioService.getCurrentIndex() ==
                                episode.currentTrack) {
                            current = true;
                        }

                        if (!current) {
                            episode.updateProgressFor(item.getUrl());
                        }
                    } else {
                        episode.updateProgressFor(item.getUrl());
                    }
                }

                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}

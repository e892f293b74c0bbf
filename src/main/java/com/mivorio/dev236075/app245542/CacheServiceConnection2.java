/*
 * Binds the episode screen to the cache service: it stores the service, marks it bound and
 * requests this screen's cache file. With a playlist present, it refreshes the state of the track
 * at trackIndex, then updates the download items. Unbinding clears the reference and the bound
 * flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast3917_Episode episode;

    CacheServiceConnection2(Podcast3917_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestCache("Podcast3917_cache.dat");
            if (episode.playlist != null) {
                AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
                if (currentItem != null) {
                    episode.refreshStateFor(currentItem.getUrl());
                    if (episode.audioService != null) {
                        // The saved position is restored only when the audio service isn't already
                        // on this playlist and index. A track the service is on keeps its own
                        // position instead of a stored one.
                        boolean samePlaylist = (episode.playlist.matches(episode.audioService.getPlaylist()))
                                && episode.audioService.getPlaylistIndex() == episode.trackIndex;
                        if (!samePlaylist) {
                            episode.restoreSavedPosition(currentItem.getUrl());
                        }
                    } else {
                        episode.restoreSavedPosition(currentItem.getUrl());
                    }
                }
                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}

/*
 * Binds the episode screen to the audio cache service, requests the screen's cache file and
 * refreshes the current track's status from it. The stored progress is applied only when the
 * player is not already on that track. The options menu is updated whenever a playlist exists,
 * even if the track lookup returned null.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection11 implements ServiceConnection {
    EpisodeCacheServiceConnection11(Podcast3902_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        boolean isSame;
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set before the null check below, so it is true even if the binder
        // returned no service.
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.requestCache("Podcast3902_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    this.episode.refreshStatus(item.getUrl());
                    // With no audio service bound, the cache is the only source of progress for
                    // the track.
                    if (this.episode.audioService == null) {
                        this.episode.updateProgressFromCache(item.getUrl());
                    } else {
                        // isSame is true when the service holds this playlist and is on
                        // currentTrackIndex; in that case the live position drives the seek bar
                        // and the cached value is skipped.
                        if (!this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) || this.episode.audioService.getCurrentIndex() != this.episode.currentTrackIndex) {
                            isSame = false;
                        } else {
                            isSame = true;
                        }
                        if (!isSame) {
                            this.episode.updateProgressFromCache(item.getUrl());
                        }
                    }
                }
                this.episode.updateOptionsMenu();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCacheService = null;
    }

    final Podcast3902_Episode episode;
}

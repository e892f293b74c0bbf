/*
 * On binding to the cache service, stores it, loads the Podcast3905_cache.dat cache, and refreshes
 * the shown track's status and the menu items. Stored progress is applied only when the audio
 * service is not positioned on this same track. On disconnect, the reference and the bound flag
 * are cleared.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection12 implements ServiceConnection {
    final Podcast3905_Episode episode;

    EpisodeCacheServiceConnection12(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName c, IBinder s) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) s).getService();
        // The bound flag is set before the null check, so it can be true while audioCache is null.
        this.episode.audioCacheBound = true;
        if (this.episode.audioCache != null) {
            this.episode.audioCache.requestCache("Podcast3905_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.get(this.episode.trackIndex);
                if (item != null) {
                    this.episode.updateStatusFor(item.getUri());
                    if (this.episode.audioService != null) {
                        // A match needs the same playlist and the service's index equal to
                        // trackIndex. Without a match, or with no audio service bound, the
                        // progress stored in the cache is loaded instead.
                        boolean match = this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex;
                        if (!match) {
                            this.episode.updateProgressFor(item.getUri());
                        }
                    } else {
                        this.episode.updateProgressFor(item.getUri());
                    }
                }
                // Menu items are refreshed only when a playlist exists.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioCacheBound = false;
        this.episode.audioCache = null;
    }
}

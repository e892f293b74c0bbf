/*
 * Binds the episode screen to the audio cache service: on connect it stores the service, opens the
 * Podcast3899 cache file, and refreshes status, saved progress and menu for the track at
 * trackIndex; on disconnect it clears the flag and the service field.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection8 implements ServiceConnection {
    final Podcast3899_Episode episode;

    EpisodeCacheConnection8(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheBound = true;
        // A null service still leaves cacheBound true but skips all refreshing.
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCache("Podcast3899_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.refreshStatus(item.getUrl());
                    if (this.episode.audioService != null) {
                        // refreshProgress is skipped only when the player holds this same playlist
                        // and sits on trackIndex; for example, player index 4 with trackIndex 4
                        // skips it, while index 3 runs it.
                        boolean isPlayingThis = this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex;
                        if (!isPlayingThis) {
                            this.episode.refreshProgress(item.getUrl());
                        }
                    } else {
                        this.episode.refreshProgress(item.getUrl());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}

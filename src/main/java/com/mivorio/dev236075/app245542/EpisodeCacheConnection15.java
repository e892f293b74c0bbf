/*
 * Connects an episode screen to the audio cache service and aligns the screen with the cached
 * record of its track. On connect it loads the cache file and shows the status for the track at
 * trackIndex. It restores that track's saved seek position, except when the audio service is bound
 * and already on that track in the same playlist, where the live position is kept. Menu items are
 * refreshed whenever a playlist is present. On disconnect both the bound flag and the service
 * reference are cleared.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection15
implements ServiceConnection {
    final Podcast3912_Episode episode;

    EpisodeCacheConnection15(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.loadCache("Podcast3912_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.updateStatusFor(item.getKey());
                    if (this.episode.audioService != null) {
                        boolean samePlaylist = this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist());
                        boolean isCurrentTrack = samePlaylist && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex;
                        if (!isCurrentTrack) {
                            this.episode.restoreSeekPosition(item.getKey());
                        }
                    } else {
                        this.episode.restoreSeekPosition(item.getKey());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheServiceBound = false;
        this.episode.cacheService = null;
    }
}

/*
 * Connects a Podcast3927_Episode screen to the audio cache service. Once bound, it asks the cache
 * for Podcast3927_cache.dat and refreshes the status for the current track's URL. It restores the
 * saved position unless the player already holds this track, then updates the menu. Disconnection
 * clears the bound flag and the cache reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
    final Podcast3927_Episode episode;

    EpisodeCacheServiceConnection3(Podcast3927_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The bound flag is set before the null check, so it reads true even when getService
        // returned null.
        this.episode.cacheServiceBound = true;
        if(this.episode.audioCache != null) {
            this.episode.audioCache.requestCache("Podcast3927_cache.dat");
            if(this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                // With a null item, status and position are left untouched and only the menu is
                // refreshed.
                if(item != null) {
                    this.episode.updateStatus(item.getUrl());
                    if(this.episode.audioService != null) {
                        // Restore the saved position unless the player is on this episode
                        if(!(this.episode.playlist.isSame(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack)) {
                            this.episode.restoreSavedPosition(item.getUrl());
                        }
                    } else {
                        this.episode.restoreSavedPosition(item.getUrl());
                    }
                }

                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}

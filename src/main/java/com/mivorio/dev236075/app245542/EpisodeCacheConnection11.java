/*
 * Connects the episode screen to the audio cache service. On connect it stores the service and
 * requests the cache file. It then refreshes the status of the track at currentTrackIndex and
 * restores that track's saved progress unless the player is already on it. Finally it updates the
 * download menu items. On disconnect it clears both the bound flag and the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection11 implements ServiceConnection {
    EpisodeCacheConnection11(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheBound = true;

        // The bound flag is already true at this point, even if the cast service turns out to be
        // null.
        if (this.episode.audioCache != null) {
            this.episode.audioCache.requestCache("Podcast3907_cache.dat");

            if (this.episode.playlist != null) {
                // A null item skips the status and progress updates, but the download menu items
                // are still refreshed whenever a playlist exists.
                final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    this.episode.updateStatusFor(item.getId());

                    if (this.episode.audioService != null) {
                        boolean playlistActive = false, activePlaylist = false;
                        if (this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                            playlistActive = true;
                        }

                        if (playlistActive && this.episode.audioService.getCurrentIndex() == this.episode.currentTrackIndex) {
                            activePlaylist = true;
                        }

                        // Saved progress is applied only when the player is not on this exact
                        // track, that is, on the same playlist and at the same index. Otherwise
                        // the player's position is left in place.
                        if (!activePlaylist) {
                            this.episode.updateProgressFor(item.getId());
                        }
                    } else {
                        this.episode.updateProgressFor(item.getId());
                    }
                }

                this.episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg0) {
        // Both the flag and the reference are cleared, so later null checks on audioCache skip
        // cache work.
        this.episode.cacheBound = false;
        this.episode.audioCache = null;
    }

    final Podcast3907_Episode episode;
}

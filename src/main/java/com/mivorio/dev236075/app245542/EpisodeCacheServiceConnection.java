package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast3919_Episode episode;

    EpisodeCacheServiceConnection(final Podcast3919_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCacheService != null) {
            // Loads this podcast's cache file before any key lookups below.
            this.episode.audioCacheService.requestCache("Podcast3919_cache.dat");
            if (this.episode.playlist != null) {
                final AudioItem item = this.episode.playlist.getItem(this.episode.episodeIndex);
                if (item != null) {
                    this.episode.updateCacheState(item.getKey());
                    boolean shouldUpdateInterface = false;
                    if (this.episode.audioService != null) {
                        final boolean playlistUsesOneItem = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                        final boolean currentItemIsThisItem = playlistUsesOneItem && this.episode.audioService.getCurrentIndex() == this.episode.episodeIndex;
                        // The cached playback position is restored only when the player is not on
                        // this episode. While it is, the service's live position wins.
                        if (!currentItemIsThisItem) {
                            shouldUpdateInterface = true;
                        }
                    }
                    else {
                        shouldUpdateInterface = true;
                    }
                    if (shouldUpdateInterface) {
                        this.episode.restorePlaybackPosition(item.getKey());
                    }
                }
                // Cache views refresh whenever a playlist exists, even if the episode index has no
                // item.
                this.episode.updateCacheViews();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCacheService = null;
    }
}

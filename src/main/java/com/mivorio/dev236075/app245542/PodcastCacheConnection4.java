/*
 * Binds the Podcast3900 screen to the audio cache service. On connect it opens the Podcast3900
 * cache file, tells the audio service a cache exists when both hold the screen's playlist, and
 * gives the cache to the list adapter. On disconnect it clears the flag, runs a helper and takes
 * the cache back from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection4 implements ServiceConnection {
    final Podcast3900 podcast;

    PodcastCacheConnection4(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        this.podcast.audioCacheService.requestCache("Podcast3900_cache.dat");
        this.podcast.getShuffleMode();
        if (this.podcast.audioService != null) {
            // Only a service holding this screen's playlist is told the cache is available; a
            // service on another playlist is left as it is.
            if (this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
                this.podcast.audioService.setCacheAvailable(true);
            }
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(this.podcast.audioCacheService);
        }
        Podcast3900.access$5900(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.cacheServiceBound = false;
        Podcast3900.access$6700(this.podcast);
        this.podcast.getShuffleMode();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache(null);
        }
    }
}

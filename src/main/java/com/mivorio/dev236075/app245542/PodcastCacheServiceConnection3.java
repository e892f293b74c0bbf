/*
 * Attaches the podcast list screen to the audio cache service. On connection it loads
 * Podcast3928_cache.dat and enables caching on the player when the player holds the screen's
 * playlist. It then gives the cache to the list adapter and refreshes playback state. On
 * disconnection it clears the flag and the cache state and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection3 implements ServiceConnection {
    final Podcast3928 podcast;

    PodcastCacheServiceConnection3(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.podcast.audioCacheBound = true;
        // The service is used straight away, so getService must return a non-null cache here.
        this.podcast.audioCacheService.requestCache("Podcast3928_cache.dat");
        Podcast3928.isDownloadMenuEnabled();
        if(this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSame(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }

        MapAdapter listAdapter = (MapAdapter) this.podcast.getListAdapter();
        if(listAdapter != null) {
            listAdapter.setCache(this.podcast.audioCacheService);
        }

        this.podcast.refreshPlaybackState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        this.podcast.clearCacheState();
        Podcast3928.isDownloadMenuEnabled();
        MapAdapter listAdapter = (MapAdapter) this.podcast.getListAdapter();
        if(listAdapter != null) {
            // The cast picks the AudioCache overload of setCache for the null argument.
            listAdapter.setCache((AudioCache) null);
        }
    }
}

/*
 * Joins Podcast3921 to the shared cache service. On connect it stores the service, sets the bound
 * flag and requests this screen's cache file. It turns player caching on when the player holds the
 * same playlist, gives the adapter the service and starts loading through
 * Podcast3921.startCacheLoad. Disconnect clears the bound flag, calls
 * Podcast3921.clearAdapterListener, and only then takes the cache away from the adapter. Both
 * callbacks run on the thread the binding delivers them on, and they write straight into the
 * screen's fields.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Podcast3921's own AudioCacheServiceConnection3, written on Podcast3917's CacheConnection.
final class AudioCacheServiceConnection3 implements ServiceConnection {
    /**
     * Held for the life of the connection; every callback reads and writes this screen's fields
     * directly.
     */
    final com.mivorio.dev236075.app245542.Podcast3921 podcast;

    AudioCacheServiceConnection3(com.mivorio.dev236075.app245542.Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; anything else
        // fails the cast.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        this.podcast.audioCacheBound = true;
        // requestCache runs straight after binding, with this screen's own cache file name.
        this.podcast.audioCacheService.requestCache("Podcast3921_cache.dat");
        this.podcast.getShuffleMode();
        // The player uses the cache only when it is playing this same playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setUseCache(true);
        }
        com.mivorio.dev236075.app245542.PlaylistAdapter adapter = (com.mivorio.dev236075.app245542.PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            // The adapter gets the service here and null on disconnect.
            adapter.setCache(this.podcast.audioCacheService);
        }
        // Runs after the adapter has the cache, so whatever the load produces can already reach
        // the list.
        Podcast3921.startCacheLoad(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        // Cache state is cleared before the adapter's cache reference is removed.
        Podcast3921.clearAdapterListener(this.podcast);
        this.podcast.getShuffleMode();
        com.mivorio.dev236075.app245542.PlaylistAdapter adapter = (com.mivorio.dev236075.app245542.PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}

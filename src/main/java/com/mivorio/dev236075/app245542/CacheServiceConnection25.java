/*
 * Binds a podcast list screen to the audio cache service. On connect it stores the service, marks
 * it bound and loads the cache file. It tells the audio service a cache is available only when
 * both hold the same playlist, then hands the cache to the list adapter and refreshes the list. On
 * disconnect it clears the bound flag and the playback callback and detaches the cache from the
 * adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25
implements ServiceConnection {
    final Podcast3913 podcast;

    CacheServiceConnection25(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.podcast.cacheServiceBound = true;
        this.podcast.audioCacheService.loadCache("Podcast3913_cache.dat");
        this.podcast.getShuffleMode();
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheAvailable(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(this.podcast.audioCacheService);
        }
        Podcast3913.refreshListView(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is reset here; the audioCacheService field keeps its reference.
        this.podcast.cacheServiceBound = false;
        Podcast3913.clearPlaybackCallback(this.podcast);
        this.podcast.getShuffleMode();
        PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache((AudioCache)null);
        }
    }
}

/*
 * Connects the podcast screen to the audio cache service. On connect it stores the service, loads
 * the named cache file, hands the cache to the adapter and refreshes the playback UI. On
 * disconnect it clears the cache state and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
    final Podcast3909 podcast;
    
    CacheServiceConnection23(Podcast3909 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioServiceBound = true;
        podcast.audioCacheService.requestCache("Podcast3909_cache.dat");
        podcast.getPlayOrder();
        // setCacheAvailable is sent only when the audio service already holds this screen's
        // playlist. Otherwise the service's cache setting is not touched.
        if (podcast.audioService != null && podcast.playlist != null &&
                podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheAvailable(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(podcast.audioCacheService);
        }

        Podcast3909.updatePlaybackUi(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
        podcast.clearCacheState();
        podcast.getPlayOrder();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache((AudioCache) null);
        }
    }
}

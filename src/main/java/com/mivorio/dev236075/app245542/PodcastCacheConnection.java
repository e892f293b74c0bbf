/*
 * Links Podcast3923 to the AudioCacheService. On connect it asks the service to load
 * "Podcast3923_cache.dat", enables resume-on-connect when the audio service already holds this
 * playlist, gives the cache to the list adapter and refreshes the playlist UI. A disconnect clears
 * the flag and cache state and detaches the adapter from the cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the {@link AudioCacheService}.
 */
final class PodcastCacheConnection implements ServiceConnection {
    private final Podcast3923 podcast;

    PodcastCacheConnection(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        podcast.audioCacheServiceBound = true;
        podcast.audioCacheService.requestCache("Podcast3923_cache.dat");
        Podcast3923.isAutoPlayEnabled();
        if (podcast.audioService != null && podcast.playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // Resume-on-connect is set only when the audio service holds this same playlist.
            if (podcast.playlist.isSameAs(servicePlaylist)) {
                podcast.audioService.setResumeOnConnect(true);
            }
        }
        // Update adapter cache reference
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCacheService);
        }
        // Update UI
        Podcast3923.updatePlaylistUi(podcast);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheServiceBound = false;
        // Cache state is cleared before the adapter is detached.
        Podcast3923.clearCacheState(podcast);
        Podcast3923.isAutoPlayEnabled();
        // Update adapter to remove cache reference
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }
    }
}

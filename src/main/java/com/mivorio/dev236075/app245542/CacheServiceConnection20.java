/*
 * Connects the podcast screen to the audio cache service. On connect it stores the service and
 * marks it bound, and it requests the cache file. If the player already holds this playlist, it
 * enables auto-play. It then hands the cache to the list adapter and refreshes the controls. On
 * disconnect it clears the bound flag and the cache state, and detaches the cache from the
 * adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
    CacheServiceConnection20(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService; a binder of
        // any other type throws ClassCastException.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheBound = true;

        this.podcast.audioCacheService.requestCache("Podcast3907_cache.dat");

        Podcast3907.isAutoPlayEnabled();

        // Auto-play is enabled only when both the player service and the playlist exist and the
        // player's playlist matches this one.
        if (this.podcast.audioService != null && this.podcast.playlist != null) {
            if (this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())) {
                this.podcast.audioService.setAutoPlay(true);
            }
        }

        // getListAdapter can return null, and then the adapter step is skipped. updateControls
        // still runs.
        final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(this.podcast.audioCacheService);
        }

        Podcast3907.updateControls(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg0) {
        // audioCacheService itself is not nulled here; clearCacheState is the only other step on
        // the screen.
        this.podcast.audioCacheBound = false;

        Podcast3907.clearCacheState(this.podcast);

        Podcast3907.isAutoPlayEnabled();

        final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache((AudioCache) null);
        }
    }

    final Podcast3907 podcast;
}

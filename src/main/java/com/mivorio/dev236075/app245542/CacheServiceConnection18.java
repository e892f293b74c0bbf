/*
 * Binds the playlist screen to the audio cache service. On connect it stores the service, marks it
 * connected, requests the screen's cache file, gives the service to the list adapter and starts
 * the track-info task. On disconnect it clears the flag, notifies the screen and detaches the
 * adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    CacheServiceConnection18(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.podcast.audioCacheConnected = true;
        this.podcast.audioCacheService.requestCache("Podcast3903_cache.dat");
        // Auto-advance is enabled only when the audio service is already bound and holds this same
        // playlist.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setAutoAdvance(true);
        }
        PlaylistAdapter mAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (mAdapter != null) {
            mAdapter.setAudioCache(this.podcast.audioCacheService);
        }
        this.podcast.startTrackInfoTask();
    }

    public void onServiceDisconnected(ComponentName name) {
        // audioCacheService keeps its old reference here; only the flag marks it as disconnected.
        this.podcast.audioCacheConnected = false;
        this.podcast.onCacheServiceDisconnected();
        PlaylistAdapter mAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (mAdapter != null) {
            mAdapter.setAudioCache(null);
        }
    }

    final Podcast3903 podcast;
}

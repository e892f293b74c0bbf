/*
 * Links the podcast screen to the audio cache service. On connect it stores the service, sets the
 * connected flag and requests the "Podcast3929_cache.dat" cache. If the playback service holds
 * this screen's playlist, it marks that playback as user-requested. It then gives the service to
 * the playlist adapter as its cache provider and updates the playback buttons. On disconnect it
 * clears the flag and the cache state and detaches the provider from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Podcast3929 podcast;

    CacheServiceConnection6(Podcast3929 podcast3929) {
        this.podcast = podcast3929;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder, or the cast fails.
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        podcast.audioCacheConnected = true;
        podcast.audioCacheService.requestCache("Podcast3929_cache.dat");
        Podcast3929.getDefaultPlayOrder();
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserRequested(true);
        }
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if (playlistadapter != null) {
            playlistadapter.setCacheProvider(podcast.audioCacheService);
        }
        Podcast3929.updatePlaybackButtons(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        podcast.audioCacheConnected = false;
        Podcast3929.clearCacheState(podcast);
        Podcast3929.getDefaultPlayOrder();
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if (playlistadapter != null) {
            playlistadapter.setCacheProvider((CacheProvider) null);
        }
    }
}

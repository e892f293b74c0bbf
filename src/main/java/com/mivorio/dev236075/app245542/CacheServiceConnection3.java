/*
 * Connects a Podcast3919 activity to the audio cache service. On connect it stores the service and
 * its bound flag on the activity, requests a cache file, turns on auto play when the activity's
 * playlist matches the one held by the audio service, and hands the cache to the list adapter. On
 * disconnect it clears the flag and the adapter's cache reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

    final Podcast3919 podcast;

    CacheServiceConnection3(Podcast3919 context) {
        this.podcast = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCache = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;

        podcast.audioCache.requestCache("Podcast3919_cache.dat");

        Podcast3919.getDefaultPlayOrder();

        // Auto play is set only when the audio service is also bound and both playlists are
        // present and match.
        if (podcast.audioService != null && podcast.playlist != null) {
            if (podcast.playlist
                    .matches(podcast.audioService.getPlaylist())) {
                podcast.audioService.setAutoPlay(true);
            }
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(podcast.audioCache);
        }

        Podcast3919.restoreListPosition(podcast);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        Podcast3919.releaseCacheBinding(podcast);

        Podcast3919.getDefaultPlayOrder();

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The cast gives the null argument the static type AudioCache for the setAudioCache
            // call.
            adapter.setAudioCache((AudioCache) null);
        }
    }
}

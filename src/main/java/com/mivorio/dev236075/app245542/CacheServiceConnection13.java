/*
 * Binding callbacks for the audio cache service on the playlist screen. On connect it stores the
 * service and loads the cache file. It marks the cache available to the playback service only when
 * that service holds this same playlist, and it gives the cache to the list adapter. On disconnect
 * it clears serviceBound's cache counterpart, cacheServiceBound, and removes the cache from the
 * adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {

    CacheServiceConnection13 (Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.cacheServiceBound = true;
        // Same cache file name as the episode screen's cache connection, so both screens read one
        // cache.
        owner.audioCacheService.requestCache("Podcast3893_cache.dat");

        Podcast3893.access$4000();
        
        if (owner.audioService != null && owner.playlist != null) {
            Playlist current = owner.audioService.getPlaylist();
            if (owner.playlist.isSamePlaylist(current)) {
                owner.audioService.setCacheAvailable(true);
            }
        }

        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
        if (adapter != null) {
            adapter.setCache(owner.audioCacheService);
        }
        
        Podcast3893.access$5900(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        owner.cacheServiceBound = false;
        Podcast3893.access$6700(owner);
        Podcast3893.access$4000();
        
        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
    
    final Podcast3893 owner;

}

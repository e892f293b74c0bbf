/*
 * Wires the podcast screen to the audio cache service and unwinds that wiring on disconnect. On
 * connect it stores the service, marks it bound, requests the cache file, hands the cache to the
 * list adapter and starts a cache scan. On disconnect it clears the bound flag and cache source
 * and detaches the adapter's cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Handles cache service connection
final class CacheServiceConnection12 implements ServiceConnection {

    final Podcast3939 podcast; // Instance of parent (outer) class

    CacheServiceConnection12( Podcast3939 podcast ) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service ) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService(); 
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCache( "Podcast3939_cache.dat" );
        Podcast3939.isDownloadMenuEnabled();
        // Auto-advance is switched on only when the player service and local playlist both exist
        // and the player's playlist matches; otherwise the player's setting is left as it was.
        if( (podcast.audioService != null) && (podcast.playlist != null) && 
            podcast.playlist.isSameAs( podcast.audioService.getPlaylist() ) ) { // Player service is handling this play list
            podcast.audioService.setAutoAdvance( true );
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if( adapter != null ) {
            adapter.setAudioCache( podcast.audioCacheService );
        }
        Podcast3939.startCacheScan( podcast );
    }
    @Override
    public final void onServiceDisconnected( ComponentName className ) {
        podcast.audioCacheBound = false;
        Podcast3939.clearCacheSource( podcast );
        Podcast3939.isDownloadMenuEnabled();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if( adapter != null ) {
            adapter.setAudioCache( (AudioCache) null );
        }
    }
}

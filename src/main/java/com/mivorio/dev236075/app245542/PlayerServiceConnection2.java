package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Handles player service connection
final class PlayerServiceConnection2 implements ServiceConnection {

    final Podcast3939 podcast; // Instance of parent (outer) class

    PlayerServiceConnection2( Podcast3939 podcast ) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service ) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        podcast.audioService = (AudioService) ((ServiceBinder)service).getService(); 
        podcast.serviceBound = true;
        Podcast3939.isDebugEnabled();
        if( (podcast.playlist != null) && (podcast.audioService != null) ) { // Local playlist exists
            Playlist playlistFromService = podcast.audioService.getPlaylist();
            // A non-empty service playlist with different tracks is left in place; this screen's
            // list is not pushed to it.
            if( (playlistFromService != null) && (playlistFromService.size() != 0) ) {
                // With the same tracks, the service's instance is adopted and handed to the
                // adapter, so the list and the player share one object.
                if( podcast.playlist.hasSameTracks( playlistFromService ) ) {
                    // Store retrieved playlist in instance
                    podcast.playlist = playlistFromService;
                    podcast.audioService.refreshPlaylist();
                    // Auto-advance takes the value returned by Podcast3939.isDownloadMenuEnabled().
                    podcast.audioService.setAutoAdvance( Podcast3939.isDownloadMenuEnabled() );
                    Podcast3939.isDownloadMenuEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if( adapter != null ) {
                        adapter.setPlaylist( playlistFromService );
                    }
                }
            }
            else { // player service has no playlist yet
                // The service has no tracks, so it takes this screen's playlist.
                podcast.audioService.setPlaylist( podcast.playlist );
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setAutoAdvance( Podcast3939.isDownloadMenuEnabled() );
            }
            Podcast3939.isDownloadMenuEnabled();
            Podcast3939.startCacheScan( podcast );
            // The first track is played and the flag cleared only when pendingListRestore is on, after the playlist has
            // been settled.
            if( podcast.pendingListRestore ) {
                Podcast3939.playFirstTrack( podcast );
                Podcast3939.clearListRestore( podcast );
            }
        }
        podcast.invalidateOptionsMenu(); 
    }
    @Override
    public final void onServiceDisconnected( ComponentName className ) {
        // Only the bound flag is cleared here; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}

/*
 * Binds the episode screen to the audio cache service. On connect it loads the cache file,
 * refreshes the current track's status and restores its saved progress unless the player service
 * already holds this playlist and track. On disconnect it drops the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection8 implements ServiceConnection {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    EpisodeCacheServiceConnection8( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    // Bind cache service
    @Override
    public final void onServiceConnected( ComponentName className, IBinder service ) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService(); 
        episode.cacheBound = true;
        // cacheBound is set even when the service is null; everything below needs a non-null
        // service.
        if( episode.audioCacheService != null ) {
            episode.audioCacheService.requestCache( "Podcast3938_cache.dat" );
            if( episode.playlist != null ) {
                AudioItem item = episode.playlist.getItem( episode.currentTrack ); 
                // When no item is found for currentTrack, status and progress are skipped but the
                // menu is still updated.
                if( item != null ) { // found match
                    episode.updateStatusFor( item.getKey() );
                    if( episode.audioService != null ) {
                        boolean contains = episode.playlist.isSameAs( episode.audioService.getPlaylist() );
                        boolean isSameTrack;
                        if( contains ) {
                            isSameTrack = episode.audioService.getCurrentIndex() == episode.currentTrack;
                        }
                        else {
                            isSameTrack = false;
                        }
                        // Example: the player on this playlist at index 2 while currentTrack is 4
                        // gives isSameTrack false, so track 4's progress is restored; at index 4
                        // restoring is skipped.
                        if( !contains || !isSameTrack ) { // Player service isn't handling same playlist and track...
                            episode.restoreProgress( item.getKey() );
                        }
                    }
                    else { // no player service, so restore progress
                        episode.restoreProgress( item.getKey() );
                    }
                }
                episode.updateMenuItems();
            }
        }
    }
    @Override
    public final void onServiceDisconnected( ComponentName className ) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}

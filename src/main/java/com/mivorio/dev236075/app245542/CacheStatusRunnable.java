package com.mivorio.dev236075.app245542;

/**
 * Pushes the current status to the episode screen and refreshes its menu. A playing or paused
 * player overrides what the cache holds.
 */
final class CacheStatusRunnable implements Runnable {

    final Podcast3938_Episode$AudioCacheServiceReceiver receiver; // Instance of parent (outer) class

    CacheStatusRunnable( Podcast3938_Episode$AudioCacheServiceReceiver receiver ) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // If audio and cache services are both set, the audio service is authoritative.
        if( receiver.episode.audioService != null ) {
            if( receiver.episode.audioService.isPlaying() ) { // playing
                receiver.episode.setStatus( CacheStatus.PLAYING );
            }
            else if( receiver.episode.audioService.isPaused() ) { // paused
                receiver.episode.setStatus( CacheStatus.PAUSED );
            }
            else if( receiver.episode.audioCacheService != null ) { // not playing, so ask cache
                // A player that is neither playing nor paused defers to the cache's state for the
                // current file.
                receiver.episode.setStatus( receiver.episode.audioCacheService.getState( receiver.episode.getCurrentFile() ) );
            }
        }
        else if( receiver.episode.audioCacheService != null ) { // no audio service, ask cache
            receiver.episode.setStatus( receiver.episode.audioCacheService.getState( receiver.episode.getCurrentFile() ) );
        }
        // The menu is refreshed even when neither service is bound.
        receiver.episode.updateMenuItems();
    }
}

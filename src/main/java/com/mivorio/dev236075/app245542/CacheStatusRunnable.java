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
                Podcast3938_Episode.access$3200( receiver.episode, CacheStatus.PLAYING );
            }
            else if( receiver.episode.audioService.isPaused() ) { // paused
                Podcast3938_Episode.access$3200( receiver.episode, CacheStatus.PAUSED );
            }
            else if( receiver.episode.audioCacheService != null ) { // not playing, so ask cache
                // A player that is neither playing nor paused defers to the cache's state for the
                // current file.
                Podcast3938_Episode.access$3200( receiver.episode, receiver.episode.audioCacheService.getState( receiver.episode.getCurrentFile() ) );
            }
        }
        else if( receiver.episode.audioCacheService != null ) { // no audio service, ask cache
            Podcast3938_Episode.access$3200( receiver.episode, receiver.episode.audioCacheService.getState( receiver.episode.getCurrentFile() ) );
        }
        // The menu is refreshed even when neither service is bound.
        receiver.episode.updateMenuItems();
    }
}

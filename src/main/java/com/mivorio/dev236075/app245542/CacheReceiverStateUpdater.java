/*
 * Refreshes the episode screen's status display and menu from the audio and cache services,
 * reached through the receiver's episode. Each run takes the status from the player first and
 * falls back to the cache's state for the current URL.
 */
package com.mivorio.dev236075.app245542;

final class CacheReceiverStateUpdater implements Runnable {

    CacheReceiverStateUpdater(Podcast3939_Episode$AudioCacheServiceReceiver audiocacheservicereceiver)
    {
        receiver = audiocacheservicereceiver;
    }
	
    public final void run()
    {
        if (receiver.episode.audioService != null)
        {
            // Player state comes first, isPlaying() giving PLAYING and isPaused() PAUSED; otherwise the cache's
            // status for the current URI is shown.
            if (receiver.episode.audioService.isPlaying())
                receiver.episode.showStatus(CacheStatus.PLAYING);
            else
            if (receiver.episode.audioService.isPaused())
                receiver.episode.showStatus(CacheStatus.PAUSED);
            else
            if (receiver.episode.cacheService != null)
                receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUrl()));
        } else
        if (receiver.episode.cacheService != null)
            receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUrl()));
        // The menu is refreshed on every run, even when neither service is bound and no status was
        // shown.
        receiver.episode.updateMenuItems();
    }
	
    /**
     * Everything this runnable touches is reached through this receiver's episode field.
     */
    final Podcast3939_Episode$AudioCacheServiceReceiver receiver;
}

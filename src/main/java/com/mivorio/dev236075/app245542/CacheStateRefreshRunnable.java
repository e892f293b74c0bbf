/*
 * Updates the episode screen's shown cache state and download menu through the receiver's これ
 * field. Live playback takes priority: the audio service gives PLAYING or PAUSED. Otherwise, the
 * cache service's stored state for the current file is used.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateRefreshRunnable implements Runnable
{
    public final void run()
    {
        if(receiver.これ.audioService != null)
        {
            if(receiver.これ.audioService.isPlaying())
                receiver.これ.updateStatus(CacheStatus.PLAYING);
            else
            if(receiver.これ.audioService.isPaused())
                receiver.これ.updateStatus(CacheStatus.PAUSED);
            else
            if(receiver.これ.cacheService != null)
                receiver.これ.updateStatus(receiver.これ.cacheService.getState(receiver.これ.getCurrentFile()));
        } else
        if(receiver.これ.cacheService != null)
            receiver.これ.updateStatus(receiver.これ.cacheService.getState(receiver.これ.getCurrentFile()));
        // The download menu is refreshed on every run, even when no status was set.
        receiver.これ.updateDownloadMenu();
    }

    CacheStateRefreshRunnable(Podcast3935_Episode$AudioCacheServiceReceiver audiocacheservicereceiver)
    {
        receiver = audiocacheservicereceiver;
    }

    final Podcast3935_Episode$AudioCacheServiceReceiver receiver;
}

package com.mivorio.dev236075.app245542;

final class CacheStateRefreshRunnable implements Runnable
{
    /**
     * Live player state takes priority: playing or paused is shown directly, otherwise the cache's
     * stored state for the current file.
     */
    public final void run()
    {
        if(receiver.episode.audioService != null)
        {
            if(receiver.episode.audioService.isPlaying())
                Podcast3935_Episode.access$3200(receiver.episode, CacheStatus.PLAYING);
            else
            if(receiver.episode.audioService.isPaused())
                Podcast3935_Episode.access$3200(receiver.episode, CacheStatus.PAUSED);
            else
            if(receiver.episode.cacheService != null)
                Podcast3935_Episode.access$3200(receiver.episode, receiver.episode.cacheService.getState(receiver.episode.getCurrentFile()));
        } else
        if(receiver.episode.cacheService != null)
            Podcast3935_Episode.access$3200(receiver.episode, receiver.episode.cacheService.getState(receiver.episode.getCurrentFile()));
        // The download menu is refreshed in every case, even with neither service bound.
        receiver.episode.updateDownloadMenu();
    }

    CacheStateRefreshRunnable(Podcast3935_Episode$AudioCacheServiceReceiver audiocacheservicereceiver)
    {
        receiver = audiocacheservicereceiver;
    }

    final Podcast3935_Episode$AudioCacheServiceReceiver receiver;
}

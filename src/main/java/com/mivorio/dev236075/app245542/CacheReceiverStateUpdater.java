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
            // Player state comes first, C() giving PLAYING and D() PAUSED; otherwise the cache's
            // status for the current URI is shown.
            if (receiver.episode.audioService.C())
                Podcast3939_Episode.access$3200(receiver.episode, CacheStatus.PLAYING);
            else
            if (receiver.episode.audioService.D())
                Podcast3939_Episode.access$3200(receiver.episode, CacheStatus.PAUSED);
            else
            if (receiver.episode.audioCache != null)
                Podcast3939_Episode.access$3200(receiver.episode, receiver.episode.audioCache.e(receiver.episode.getCurrentUri()));
        } else
        if (receiver.episode.audioCache != null)
            Podcast3939_Episode.access$3200(receiver.episode, receiver.episode.audioCache.e(receiver.episode.getCurrentUri()));
        // Menu items refresh even when no status was set.
        receiver.episode.updateMenuItems();
    }
	
    final Podcast3939_Episode$AudioCacheServiceReceiver receiver;
}

/*
 * Runnable tied to a Podcast3940_Episode cache receiver; it restores that episode's status line
 * and menu.
 */
package com.mivorio.dev236075.app245542;

/**
 * Posted 4500 ms after the shown track's download was deleted: the status line goes from the
 * "deleted" message back to the player's state, or else to the cache's state for the track, and
 * the menu items are refreshed.
 */
final class EpisodeDeleteRunnable implements Runnable {
    final Podcast3940_Episode$AudioCacheServiceReceiver receiver;

    EpisodeDeleteRunnable(Podcast3940_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // The episode is read through the receiver at run time, not captured at construction.
        Podcast3940_Episode episode = this.receiver.episode;
        // The checks run in order: playing, then paused, then cache. With neither the service nor
        // the cache bound, the status line keeps its current text.
        if (episode.service != null && episode.service.isPlaying())
            Podcast3940_Episode.displayStatus(episode, CacheStatus.PLAYING);
        else if (episode.service != null && episode.service.isPaused())
            Podcast3940_Episode.displayStatus(episode, CacheStatus.PAUSED);
        else if (episode.cache != null)
            Podcast3940_Episode.displayStatus(episode, episode.cache.getState(episode.getCurrentUri()));
        // Runs on every path, including when no status was set.
        episode.updateMenuItems();
    }
}

/*
 * Adds no behaviour: timing, start and stop all come from ProgressTicker2.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name Podcast3909 and Podcast3910 use.
 */
final class PodcastListenerHolder extends ProgressTicker2
{
    PodcastListenerHolder(Runnable task)
    {
        super(task);
    }
}

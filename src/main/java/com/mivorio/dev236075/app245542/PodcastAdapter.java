/*
 * Abstract MapAdapter subclass whose setCacheSource passes its cache straight to setCache.
 */
package com.mivorio.dev236075.app245542;

/**
 * MapAdapter of a podcast's list screen.
 */
abstract class PodcastAdapter extends MapAdapter
{
    void setCacheSource(AudioCache cache)
    {
        setCache(cache);
    }
}

/*
 * Only LIVE_STREAM answers true to isLiveStream. Renaming a constant breaks matching against
 * stored preference values.
 */
package com.mivorio.dev236075.app245542;

/**
 * How an item is played: STREAM plays from the network, DOWNLOAD caches the file first and
 * plays it from the cache, LIVE_STREAM is a live stream that is never cached. The names are the
 * values of the DEFAULT_PLAY_MODE preference.
 */
enum PlayMode
{
    STREAM, DOWNLOAD, LIVE_STREAM;

    public boolean isLiveStream()
    {
        return this == LIVE_STREAM;
    }
}
